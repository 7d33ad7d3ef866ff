/*
 * Loads JSON subtitle scripts from a directory into memory, keyed by file name without the .json
 * suffix. When the directory or its .json files are missing, it writes a sample script and loads
 * that instead. loadSubtitleFile turns each file's global config, entries, localized texts, pauses
 * and runCommand values into a SubtitleFile. playSubtitleFile starts an ActiveSubtitleSequence for
 * one player, keyed by the UUID from method_5667, and the server must call tick() every tick to
 * advance it. Each non-pause entry reaches the client through sendSubtitleToPlayer, which first
 * runs that entry's runCommand. A player holds at most one sequence; starting another, showing a
 * one-off subtitle, cancelling, running out of entries or the player going missing each drop it.
 */
package Solbelix.subtitles;

import Solbelix.MCCore;
import Solbelix.network.SubtitleMessage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Gestor de subtítulos que maneja la carga y reproducción de archivos de subtítulos
 */
public class SubtitleManager {
    
    /**
     * Directory scanned by loadAllSubtitleFiles; when it does not exist it is created and only the
     * sample script is written and loaded into it.
     */
    private final File subtitlesDir;
    /**
     * Loaded scripts keyed by file name minus a trailing .json, so ejemplo.json is stored and
     * played as ejemplo; loading the same name again replaces the value, and nothing in this class
     * ever removes a key.
     */
    private final Map<String, SubtitleFile> loadedSubtitleFiles;
    /**
     * At most one running sequence per player UUID: every start path removes or overwrites the
     * previous value before a new one is put.
     */
    private final Map<UUID, ActiveSubtitleSequence> activeSequences;
    /**
     * Used only to write the sample file with pretty printing; reading goes through JsonParser
     * with its own lenient JsonReader instead.
     */
    private final Gson gson;
    
    /**
     * Secuencia de subtítulos activa para un jugador
     */
    private static class ActiveSubtitleSequence {
        /**
         * Playback cursor over one SubtitleFile for one player; the sequence holds its own file
         * reference, so reloading a file under the same name does not change a sequence already
         * running.
         */
        private final SubtitleFile file;
        /**
         * -1 means nothing started yet; startNextSubtitle increments before reading, so its first
         * call shows entry 0.
         */
        private int currentEntryIndex = -1;
        /**
         * Timer of the entry currently on screen or of the running pause; its tick() result
         * decides when the next entry starts.
         */
        private Subtitle currentSubtitle = null;
        /**
         * Back reference used to send subtitles and run their commands through the owning manager.
         */
        private final SubtitleManager subtitleManager;
        
        public ActiveSubtitleSequence(SubtitleFile file, SubtitleManager subtitleManager) {
            this.file = file;
            this.subtitleManager = subtitleManager;
        }
        
        /**
         * Inicia el siguiente subtítulo en la secuencia
         */
        public boolean startNextSubtitle(class_3222 player) {
            // Incremented before the bounds check, so after the last entry the index sits at size
            // and any further call keeps returning false.
            currentEntryIndex++;
            
            List<SubtitleFile.SubtitleEntry> entries = file.getEntries();
            // An empty file fails on the very first call (index 0 >= size 0), which
            // playSubtitleFile treats as a failure to start.
            if (currentEntryIndex >= entries.size()) {
                return false; // Secuencia terminada
            }
            
            SubtitleFile.SubtitleEntry entry = entries.get(currentEntryIndex);
            
            // Si es una pausa, solo esperamos
            if (entry.isPause()) {
                // A pause keeps a blank local timer with the entry's duration and sends nothing,
                // so no message and no runCommand go out; the next entry starts when this timer
                // reports it has ended.
                currentSubtitle = new Subtitle("", entry.getDurationTicks());
                return true;
            }
            
            // Crear subtítulo con configuración combinada
            Subtitle subtitle = entry.toSubtitle();
            
            // Aplicar configuración global
            for (Map.Entry<String, Object> configEntry : file.getAllConfig().entrySet()) {
                // Global config is copied into the subtitle's metadata first, so every non-pause
                // entry carries the file-wide defaults.
                subtitle.setMetadata(configEntry.getKey(), configEntry.getValue());
            }
            
            // Aplicar configuración específica del entry (sobrescribe la global)
            for (Map.Entry<String, Object> entryConfig : entry.getAllConfig().entrySet()) {
                // Written second so matching keys win: in the sample file, global textScale 1.0
                // plus the welcome entry's 1.7 gives 1.7, while an entry with no config keeps 1.0,
                // position mid and the global background.
                subtitle.setMetadata(entryConfig.getKey(), entryConfig.getValue());
            }
            
            currentSubtitle = subtitle;
            // Sent during the call itself, so playSubtitleFile shows the first entry at once
            // rather than on the next server tick.
            subtitleManager.sendSubtitleToPlayer(player, currentSubtitle);
            return true;
        }
        
        /**
         * Actualiza la secuencia, retornando true si ha terminado
         */
        public boolean tick(class_3222 player) {
            // Returns true only when the current subtitle's tick() reports false and no entry
            // follows. Trace with two entries: entry 0 ends, startNextSubtitle moves to index 1
            // and returns true, so tick returns false; entry 1 ends, index 2 >= 2 gives false, so
            // tick returns true and the manager drops the sequence.
            if (currentSubtitle != null) {
                // Si el subtítulo actual terminó, pasar al siguiente
                if (!currentSubtitle.tick()) {
                    // Starting the next entry happens on the same tick the previous one ends, so
                    // there is no gap between consecutive entries.
                    return !startNextSubtitle(player);
                }
            } else {
                // Sin subtítulo actual: tomar la entrada actual
                SubtitleFile.SubtitleEntry entry = file.getEntries().get(currentEntryIndex);
                
                // Si aún no se ha empezado, iniciar la primera entrada
                if (currentEntryIndex == -1) {
                    startNextSubtitle(player);
                    return false;
                }
                
                // Crear un temporizador con la duración de la entrada actual
                currentSubtitle = new Subtitle("", entry.getDurationTicks());
            }
            
            // Every other case keeps the sequence alive in activeSequences.
            return false;
        }
    }
    
    public SubtitleManager(File subtitlesDir) {
        this.subtitlesDir = subtitlesDir;
        this.loadedSubtitleFiles = new HashMap<>();
        this.activeSequences = new HashMap<>();
        // Lenient and pretty-printed; since this instance only writes, the lenient setting has no
        // effect on how files are read.
        this.gson = new GsonBuilder()
            .setPrettyPrinting()
            .setLenient() // Permitir parsing más flexible
            .create();
    }
    
    /**
     * Carga todos los archivos de subtítulos en el directorio
     */
    public void loadAllSubtitleFiles() {
        // A missing directory is created and filled with the sample only; the method returns right
        // after, because the sample is loaded inside createExampleSubtitleFile and there is
        // nothing else to scan.
        if (!subtitlesDir.exists()) {
            subtitlesDir.mkdirs();
            MCCore.LOGGER.info("Created subtitles directory at: " + subtitlesDir.getAbsolutePath());
            
            // Crear un archivo de ejemplo
            createExampleSubtitleFile();
            return;
        }
        
        // endsWith is case-sensitive, so a file named X.JSON is not picked up; listFiles returns
        // null on an I/O error, which the next check treats like an empty directory.
        File[] jsonFiles = subtitlesDir.listFiles((dir, name) -> name.endsWith(".json"));
        
        // With no .json files the sample is written and loaded, so at least one script is
        // available after startup unless writing fails.
        if (jsonFiles == null || jsonFiles.length == 0) {
            MCCore.LOGGER.info("No subtitle files found. Creating an example file.");
            createExampleSubtitleFile();
            return;
        }
        
        for (File file : jsonFiles) {
            try {
                // Each file has its own catch for any Exception, including runtime errors from
                // malformed content such as a missing entries array or duration, so one bad file
                // is logged and the rest still load.
                loadSubtitleFile(file);
            } catch (Exception e) {
                MCCore.LOGGER.error("Failed to load subtitle file: " + file.getName(), e);
            }
        }
        
        // The count is the map's size, which also includes files loaded by earlier calls because
        // the map is never cleared here.
        MCCore.LOGGER.info("Loaded " + loadedSubtitleFiles.size() + " subtitle files");
    }
    
    /**
     * Crea un archivo de ejemplo con todas las opciones
     */
    private void createExampleSubtitleFile() {
        // Registered as ejemplo once loaded, the same name the last sample entry tells players to
        // run; FileWriter truncates any existing file of that name.
        File exampleFile = new File(subtitlesDir, "ejemplo.json");
        
        try {
            // The layout matches what loadSubtitleFile reads: a config object of primitives and an
            // entries array of objects with text (string or language object), duration in ticks,
            // optional config, pause and runCommand.
            JsonObject root = new JsonObject();
            
            // Configuración global
            JsonObject config = new JsonObject();
            // File-wide defaults applied to every non-pause entry unless that entry's own config
            // sets the same key.
            config.addProperty("backgroundColor", "rgba(0, 0, 30, 0.5)");
            config.addProperty("position", "mid");
            config.addProperty("textScale", 1.0f);
            root.add("config", config);
            
            // Entradas
            JsonArray entries = new JsonArray();
            
            // Entrada 1: texto simple
            JsonObject entryWelcome = new JsonObject();
            entryWelcome.addProperty("text", "[gold]¡BIENVENIDO AL SISTEMA DE SUBTÍTULOS![/]");
            // Durations are game ticks; the inline comments assume 20 ticks per second, so 100
            // ticks is 5 seconds.
            entryWelcome.addProperty("duration", 100); // 5 segundos
            
            // Configuración para esta entrada
            JsonObject entryWelcomeConfig = new JsonObject();
            entryWelcomeConfig.addProperty("textScale", 1.7f); // Texto más grande
            entryWelcomeConfig.addProperty("backgroundColor", "rgba(0, 0, 0, 0.7)");
            entryWelcome.add("config", entryWelcomeConfig);
            entries.add(entryWelcome);
            
            // Entrada 2: textos localizados
            JsonObject entryIntro = new JsonObject();
            JsonObject text = new JsonObject();
            text.addProperty("es", "Este sistema te permite crear [yellow]diálogos[/] y [green]narraciones[/] increíbles");
            text.addProperty("en", "This system allows you to create amazing [yellow]dialogues[/] and [green]narrations[/]");
            text.addProperty("default", "Este sistema te permite crear [yellow]diálogos[/] y [green]narraciones[/] increíbles");
            // A text object holds language keys plus default; the loader also registers en_us and
            // es_es copies of the en and es texts.
            entryIntro.add("text", text);
            entryIntro.addProperty("duration", 120); // 6 segundos
            
            // Configuración para esta entrada
            JsonObject entryIntroConfig = new JsonObject();
            entryIntroConfig.addProperty("position", "top");
            entryIntroConfig.addProperty("textScale", 1.2f);
            entryIntroConfig.addProperty("backgroundColor", "rgba(0, 50, 50, 0.7)");
            entryIntro.add("config", entryIntroConfig);
            entries.add(entryIntro);
            
            // Entrada 3: título de sección
            JsonObject sectionTitle1 = new JsonObject();
            sectionTitle1.addProperty("text", "[yellow]== COLORES Y FORMATOS ==[/]");
            sectionTitle1.addProperty("duration", 80); // 4 segundos
            
            // Configuración para sección
            JsonObject sectionTitle1Config = new JsonObject();
            sectionTitle1Config.addProperty("textScale", 1.3f);
            sectionTitle1.add("config", sectionTitle1Config);
            entries.add(sectionTitle1);
            
            // Entrada 4: colores básicos
            JsonObject entryBasicColors = new JsonObject();
            entryBasicColors.addProperty("text", "Colores básicos: [red]rojo[/], [blue]azul[/], [green]verde[/], [yellow]amarillo[/], [aqua]cian[/]");
            entryBasicColors.addProperty("duration", 100); // 5 segundos
            entries.add(entryBasicColors);
            
            // Entrada 5: más colores
            JsonObject entryMoreColors = new JsonObject();
            entryMoreColors.addProperty("text", "Más colores: [purple]púrpura[/], [gold]dorado[/], [gray]gris[/], [dark_red]rojo oscuro[/], [dark_green]verde oscuro[/]");
            entryMoreColors.addProperty("duration", 100); // 5 segundos
            entries.add(entryMoreColors);
            
            // Entrada 6: combinación de colores
            JsonObject entryColorMix = new JsonObject();
            entryColorMix.addProperty("text", "Puedes [yellow]combinar[/] varios [blue]colores[/] en [green]un[/] mismo [purple]texto[/]");
            entryColorMix.addProperty("duration", 100); // 5 segundos
            entries.add(entryColorMix);
            
            // Entrada 7: título sección posiciones
            JsonObject sectionTitle2 = new JsonObject();
            sectionTitle2.addProperty("text", "[yellow]== POSICIONES Y FONDOS ==[/]");
            sectionTitle2.addProperty("duration", 80); // 4 segundos
            
            // Configuración para sección
            JsonObject sectionTitle2Config = new JsonObject();
            sectionTitle2Config.addProperty("textScale", 1.3f);
            sectionTitle2.add("config", sectionTitle2Config);
            entries.add(sectionTitle2);
            
            // Entrada 8: posición top
            JsonObject entryTop = new JsonObject();
            entryTop.addProperty("text", "[white]Este subtítulo aparece en la parte superior de la pantalla[/]");
            entryTop.addProperty("duration", 80); // 4 segundos
            
            // Configuración para esta entrada
            JsonObject entryTopConfig = new JsonObject();
            entryTopConfig.addProperty("position", "top");
            entryTopConfig.addProperty("backgroundColor", "rgba(0, 100, 0, 0.6)");
            entryTop.add("config", entryTopConfig);
            entries.add(entryTop);
            
            // Entrada 9: posición mid
            JsonObject entryMid = new JsonObject();
            entryMid.addProperty("text", "[white]Este subtítulo aparece en el centro de la pantalla[/]");
            entryMid.addProperty("duration", 80); // 4 segundos
            
            // Configuración para esta entrada
            JsonObject entryMidConfig = new JsonObject();
            entryMidConfig.addProperty("position", "mid");
            entryMidConfig.addProperty("backgroundColor", "rgba(100, 0, 0, 0.6)");
            entryMid.add("config", entryMidConfig);
            entries.add(entryMid);
            
            // Entrada 10: posición bottom
            JsonObject entryBottom = new JsonObject();
            entryBottom.addProperty("text", "[white]Este subtítulo aparece en la parte inferior de la pantalla[/]");
            entryBottom.addProperty("duration", 80); // 4 segundos
            
            // Configuración para esta entrada
            JsonObject entryBottomConfig = new JsonObject();
            entryBottomConfig.addProperty("position", "bottom");
            entryBottomConfig.addProperty("backgroundColor", "rgba(0, 0, 100, 0.6)");
            entryBottom.add("config", entryBottomConfig);
            entries.add(entryBottom);
            
            // Entrada 11: fondo transparente
            JsonObject entryTransparent = new JsonObject();
            entryTransparent.addProperty("text", "Este subtítulo tiene un fondo muy transparente");
            entryTransparent.addProperty("duration", 80); // 4 segundos
            
            // Configuración para esta entrada
            JsonObject entryTransparentConfig = new JsonObject();
            entryTransparentConfig.addProperty("backgroundColor", "rgba(50, 50, 50, 0.2)");
            entryTransparent.add("config", entryTransparentConfig);
            entries.add(entryTransparent);
            
            // Entrada 12: con salto de línea
            JsonObject entryLineBreak = new JsonObject();
            entryLineBreak.addProperty("text", "Este subtítulo tiene un salto de línea\n[red]¡Mira cómo cambia el color del texto![/]");
            entryLineBreak.addProperty("duration", 80); // 4 segundos
            
            // Configuración para esta entrada
            JsonObject entryLineBreakConfig = new JsonObject();
            entryLineBreakConfig.addProperty("backgroundColor", "rgba(50, 0, 50, 0.6)");
            entryLineBreak.add("config", entryLineBreakConfig);
            entries.add(entryLineBreak);
            
            // Entrada 13: título sección tamaños
            JsonObject sectionTitle3 = new JsonObject();
            sectionTitle3.addProperty("text", "[yellow]== TAMAÑOS DE TEXTO ==[/]");
            sectionTitle3.addProperty("duration", 80); // 4 segundos
            
            // Configuración para sección
            JsonObject sectionTitle3Config = new JsonObject();
            sectionTitle3Config.addProperty("textScale", 1.3f);
            sectionTitle3.add("config", sectionTitle3Config);
            entries.add(sectionTitle3);
            
            // Entrada 14: texto muy pequeño
            JsonObject entryVerySmall = new JsonObject();
            entryVerySmall.addProperty("text", "Este texto es muy pequeño");
            entryVerySmall.addProperty("duration", 80); // 4 segundos
            
            // Configuración para esta entrada
            JsonObject entryVerySmallConfig = new JsonObject();
            entryVerySmallConfig.addProperty("textScale", 0.6f);
            entryVerySmall.add("config", entryVerySmallConfig);
            entries.add(entryVerySmall);
            
            // Entrada 15: texto pequeño
            JsonObject entrySmall = new JsonObject();
            entrySmall.addProperty("text", "Este texto es pequeño");
            entrySmall.addProperty("duration", 80); // 4 segundos
            
            // Configuración para esta entrada
            JsonObject entrySmallConfig = new JsonObject();
            entrySmallConfig.addProperty("textScale", 0.8f);
            entrySmall.add("config", entrySmallConfig);
            entries.add(entrySmall);
            
            // Entrada 16: texto normal
            JsonObject entryNormal = new JsonObject();
            entryNormal.addProperty("text", "Este es el tamaño normal del texto");
            entryNormal.addProperty("duration", 80); // 4 segundos
            entries.add(entryNormal);
            
            // Entrada 17: texto grande
            JsonObject entryLarge = new JsonObject();
            entryLarge.addProperty("text", "Este texto es grande");
            entryLarge.addProperty("duration", 80); // 4 segundos
            
            // Configuración para esta entrada
            JsonObject entryLargeConfig = new JsonObject();
            entryLargeConfig.addProperty("textScale", 1.4f);
            entryLarge.add("config", entryLargeConfig);
            entries.add(entryLarge);
            
            // Entrada 18: texto muy grande
            JsonObject entryVeryLarge = new JsonObject();
            entryVeryLarge.addProperty("text", "¡Este texto es muy grande!");
            entryVeryLarge.addProperty("duration", 80); // 4 segundos
            
            // Configuración para esta entrada
            JsonObject entryVeryLargeConfig = new JsonObject();
            entryVeryLargeConfig.addProperty("textScale", 1.8f);
            entryVeryLarge.add("config", entryVeryLargeConfig);
            entries.add(entryVeryLarge);
            
            // Entrada 19: título sección funciones especiales
            JsonObject sectionTitle4 = new JsonObject();
            sectionTitle4.addProperty("text", "[yellow]== FUNCIONES ESPECIALES ==[/]");
            sectionTitle4.addProperty("duration", 80); // 4 segundos
            
            // Configuración para sección
            JsonObject sectionTitle4Config = new JsonObject();
            sectionTitle4Config.addProperty("textScale", 1.3f);
            sectionTitle4.add("config", sectionTitle4Config);
            entries.add(sectionTitle4);
            
            // Entrada 20: explicación de pausas
            JsonObject entryPause = new JsonObject();
            entryPause.addProperty("text", "[green]Puedes hacer pausas entre subtítulos el tiempo que quierás! Nos vemos en 5 segundos...[/]");
            entryPause.addProperty("duration", 100); // 5 segundos
            
            // Configuración para esta entrada
            JsonObject entryPauseConfig = new JsonObject();
            entryPauseConfig.addProperty("textScale", 1.2f);
            entryPauseConfig.addProperty("backgroundColor", "rgba(0, 70, 0, 0.6)");
            entryPause.add("config", entryPauseConfig);
            entries.add(entryPause);
            
            // Entrada 21: pausa
            JsonObject pauseEntry = new JsonObject();
            // The presence of the pause key alone marks a pause; only duration is read, so a pause
            // has no text, config or command.
            pauseEntry.addProperty("pause", true);
            pauseEntry.addProperty("duration", 100); // Pausa de 5 segundos
            entries.add(pauseEntry);
            
            // Entrada 22: continuación después de pausa
            JsonObject entryResume = new JsonObject();
            entryResume.addProperty("text", "[green]¡Ya hemos vuelto![/]");
            entryResume.addProperty("duration", 80); // 4 segundos
            
            // Configuración para esta entrada
            JsonObject entryResumeConfig = new JsonObject();
            entryResumeConfig.addProperty("textScale", 1.2f);
            entryResumeConfig.addProperty("backgroundColor", "rgba(0, 70, 0, 0.6)");
            entryResume.add("config", entryResumeConfig);
            entries.add(entryResume);
            
            // Entrada 23: ejecutar comando
            JsonObject entryCommand = new JsonObject();
            entryCommand.addProperty("text", "[gold]¡Este subtítulo ejecutará un comando cuando aparezca![/]");
            entryCommand.addProperty("duration", 80); // 4 segundos
            // runCommand sits at entry level, not inside config; the loader copies it into the
            // entry's config, and it runs on the server when the entry is sent.
            entryCommand.addProperty("runCommand", "say Los subtítulos han ejecutado este comando");
            
            // Configuración para esta entrada
            JsonObject entryCommandConfig = new JsonObject();
            entryCommandConfig.addProperty("textScale", 1.2f);
            entryCommandConfig.addProperty("backgroundColor", "rgba(70, 0, 90, 0.6)");
            entryCommand.add("config", entryCommandConfig);
            entries.add(entryCommand);
            
            // Entrada 24: textos localizados para cliente
            JsonObject entryLocalized = new JsonObject();
            JsonObject localizedText = new JsonObject();
            localizedText.addProperty("es", "Este subtítulo estará en español para el cliente");
            localizedText.addProperty("en", "This subtitle will be in English for the client");
            localizedText.addProperty("default", "Este subtítulo estará en español para el cliente por que no hay disponible en el idioma del cliente");
            entryLocalized.add("text", localizedText);
            entryLocalized.addProperty("duration", 80); // 4 segundos
            
            // Configuración para esta entrada
            JsonObject entryLocalizedConfig = new JsonObject();
            entryLocalizedConfig.addProperty("textScale", 1.2f);
            entryLocalizedConfig.addProperty("backgroundColor", "rgba(0, 70, 70, 0.6)");
            entryLocalized.add("config", entryLocalizedConfig);
            entries.add(entryLocalized);
            
            // Entrada 25: título sección ejemplo de diálogo
            JsonObject sectionTitle5 = new JsonObject();
            sectionTitle5.addProperty("text", "[yellow]== EJEMPLO DE DIÁLOGO ==[/]");
            sectionTitle5.addProperty("duration", 80); // 4 segundos
            
            // Configuración para sección
            JsonObject sectionTitle5Config = new JsonObject();
            sectionTitle5Config.addProperty("textScale", 1.3f);
            sectionTitle5.add("config", sectionTitle5Config);
            entries.add(sectionTitle5);
            
            // Entrada 26: narrador
            JsonObject entryNarration = new JsonObject();
            entryNarration.addProperty("text", "[gray]En un mundo lleno de magia y misterios, dos héroes se encuentran...[/]");
            entryNarration.addProperty("duration", 120); // 6 segundos
            
            // Configuración para esta entrada (posición top para el narrador)
            JsonObject entryNarrationConfig = new JsonObject();
            entryNarrationConfig.addProperty("position", "top");
            entryNarrationConfig.addProperty("backgroundColor", "rgba(10, 10, 10, 0.7)");
            entryNarrationConfig.addProperty("textScale", 0.9f);
            entryNarration.add("config", entryNarrationConfig);
            entries.add(entryNarration);
            
            // Entrada 27: personaje 1
            JsonObject entryDialog1 = new JsonObject();
            entryDialog1.addProperty("text", "[yellow]Aventurero:[/] ¿Cómo puedo crear mis propios subtítulos?");
            entryDialog1.addProperty("duration", 100); // 5 segundos
            
            // Configuración para esta entrada (posición bottom para diálogos)
            JsonObject entryDialog1Config = new JsonObject();
            entryDialog1Config.addProperty("position", "bottom");
            entryDialog1Config.addProperty("backgroundColor", "rgba(50, 50, 0, 0.6)");
            entryDialog1Config.addProperty("textScale", 1.1f);
            entryDialog1.add("config", entryDialog1Config);
            entries.add(entryDialog1);
            
            // Entrada 28: personaje 2
            JsonObject entryDialog2 = new JsonObject();
            entryDialog2.addProperty("text", "[aqua]Mago:[/] ¡Simplemente crea un archivo JSON en la carpeta [green]subtitles[/]!");
            entryDialog2.addProperty("duration", 100); // 5 segundos
            
            // Configuración para esta entrada (posición bottom para diálogos)
            JsonObject entryDialog2Config = new JsonObject();
            entryDialog2Config.addProperty("position", "bottom");
            entryDialog2Config.addProperty("backgroundColor", "rgba(0, 50, 50, 0.6)");
            entryDialog2Config.addProperty("textScale", 1.1f);
            entryDialog2.add("config", entryDialog2Config);
            entries.add(entryDialog2);
            
            // Entrada 29: personaje 1
            JsonObject entryDialog3 = new JsonObject();
            entryDialog3.addProperty("text", "[yellow]Aventurero:[/] ¿Y puedo personalizarlos?");
            entryDialog3.addProperty("duration", 80); // 4 segundos
            
            // Configuración para esta entrada (posición bottom para diálogos)
            JsonObject entryDialog3Config = new JsonObject();
            entryDialog3Config.addProperty("position", "bottom");
            entryDialog3Config.addProperty("backgroundColor", "rgba(50, 50, 0, 0.6)");
            entryDialog3Config.addProperty("textScale", 1.1f);
            entryDialog3.add("config", entryDialog3Config);
            entries.add(entryDialog3);
            
            // Entrada 30: personaje 2
            JsonObject entryDialog4 = new JsonObject();
            entryDialog4.addProperty("text", "[aqua]Mago:[/] ¡Por supuesto! Puedes cambiar colores, posición, tamaño y mucho más.");
            entryDialog4.addProperty("duration", 100); // 5 segundos
            
            // Configuración para esta entrada (posición bottom para diálogos)
            JsonObject entryDialog4Config = new JsonObject();
            entryDialog4Config.addProperty("position", "bottom");
            entryDialog4Config.addProperty("backgroundColor", "rgba(0, 50, 50, 0.6)");
            entryDialog4Config.addProperty("textScale", 1.1f);
            entryDialog4.add("config", entryDialog4Config);
            entries.add(entryDialog4);
            
            // Entrada 31: narrador
            JsonObject entryNarration2 = new JsonObject();
            entryNarration2.addProperty("text", "[gray]Y así, nuestro aventurero aprendió los secretos de los subtítulos...[/]");
            entryNarration2.addProperty("duration", 120); // 6 segundos
            
            // Configuración para esta entrada (posición top para el narrador)
            JsonObject entryNarration2Config = new JsonObject();
            entryNarration2Config.addProperty("position", "top");
            entryNarration2Config.addProperty("backgroundColor", "rgba(10, 10, 10, 0.7)");
            entryNarration2Config.addProperty("textScale", 0.9f);
            entryNarration2.add("config", entryNarration2Config);
            entries.add(entryNarration2);
            
            // Entrada 32: pausa final
            JsonObject pauseNarration2 = new JsonObject();
            pauseNarration2.addProperty("pause", true);
            pauseNarration2.addProperty("duration", 40); // Pausa de 2 segundos
            entries.add(pauseNarration2);
            
            // Entrada 33: instrucción final
            JsonObject entryFinal = new JsonObject();
            entryFinal.addProperty("text", "[gold]¡Usa el comando[/] [white]/subtitles run ejemplo[/] [gold]para reproducir este showcase![/]");
            entryFinal.addProperty("duration", 120); // 6 segundos
            
            // Configuración para esta entrada
            JsonObject entryFinalConfig = new JsonObject();
            entryFinalConfig.addProperty("textScale", 1.3f);
            entryFinalConfig.addProperty("backgroundColor", "rgba(20, 20, 50, 0.8)");
            entryFinal.add("config", entryFinalConfig);
            entries.add(entryFinal);
            
            // Entries keep array order, which is the order the sequence plays them.
            root.add("entries", entries);
            
            // Guardar el archivo
            try (FileWriter writer = new FileWriter(exampleFile)) {
                // try-with-resources closes the writer before the file is read back below, so the
                // full content is on disk first.
                gson.toJson(root, writer);
            }
            
            // The sample is loaded straight away so it is playable without another scan; an
            // IOException from either writing or loading ends in the catch below.
            MCCore.LOGGER.info("Created example subtitle file at: " + exampleFile.getAbsolutePath());
            
            // Cargar el archivo de ejemplo
            loadSubtitleFile(exampleFile);
            
        } catch (IOException e) {
            MCCore.LOGGER.error("Failed to create example subtitle file", e);
        }
    }
    
    /**
     * Carga un archivo de subtítulos específico
     */
    public void loadSubtitleFile(File file) throws IOException {
        String fileName = file.getName();
        if (fileName.endsWith(".json")) {
            // Removes the five characters of .json, e.g. intro.json becomes intro; a name without
            // that suffix is used whole as the key.
            fileName = fileName.substring(0, fileName.length() - 5);
        }
        
        try (FileReader reader = new FileReader(file)) {
            // Usar JsonReader para una lectura más flexible
            JsonReader jsonReader = new JsonReader(reader);
            // Lenient parsing accepts non-standard JSON such as comments, unquoted names and
            // single-quoted strings.
            jsonReader.setLenient(true);
            
            // Parsear como JsonElement primero para verificar el tipo
            JsonElement jsonElement = JsonParser.parseReader(jsonReader);
            
            // A root that is an array or primitive is logged and skipped without an exception, and
            // nothing is registered for it.
            if (!jsonElement.isJsonObject()) {
                MCCore.LOGGER.warn("El archivo " + file.getName() + " no contiene un objeto JSON válido. Ignorando.");
                return;
            }
            
            JsonObject json = jsonElement.getAsJsonObject();
            SubtitleFile subtitleFile = new SubtitleFile(fileName);
            
            // Procesar la configuración global
            if (json.has("config")) {
                // config must be a JSON object here, because getAsJsonObject casts it.
                JsonObject configObj = json.getAsJsonObject("config");
                for (Map.Entry<String, JsonElement> entry : configObj.entrySet()) {
                    String key = entry.getKey();
                    JsonElement value = entry.getValue();
                    
                    // Only primitives are kept, with their JSON type preserved as String, Number
                    // or Boolean; nested objects, arrays and null values are dropped without
                    // notice.
                    if (value.isJsonPrimitive()) {
                        JsonPrimitive primitive = value.getAsJsonPrimitive();
                        if (primitive.isString()) {
                            subtitleFile.setConfig(key, primitive.getAsString());
                        } else if (primitive.isNumber()) {
                            subtitleFile.setConfig(key, primitive.getAsNumber());
                        } else if (primitive.isBoolean()) {
                            subtitleFile.setConfig(key, primitive.getAsBoolean());
                        }
                    }
                }
            }
            
            // Procesar las entradas
            JsonArray entries = json.getAsJsonArray("entries");
            // entries is required and every element must be an object; otherwise an exception
            // leaves the file unregistered.
            for (JsonElement element : entries) {
                JsonObject entryObj = element.getAsJsonObject();
                
                // has() only checks presence, so even "pause": false makes a pause; its duration
                // is required and everything else on it is ignored.
                if (entryObj.has("pause")) {
                    // Entrada de pausa
                    int duration = entryObj.get("duration").getAsInt();
                    subtitleFile.addEntry(new SubtitleFile.SubtitleEntry(duration));
                } else {
                    // Obtener textos localizados
                    Map<String, String> localizedTexts = new HashMap<>();
                    String defaultText = "";
                    
                    // Método 1: Verificar si hay un campo "text" como objeto con múltiples idiomas
                    if (entryObj.has("text")) {
                        JsonElement textElement = entryObj.get("text");
                        
                        if (textElement.isJsonObject()) {
                            // Es un objeto con título localizado
                            JsonObject textsObj = textElement.getAsJsonObject();
                            for (Map.Entry<String, JsonElement> entry : textsObj.entrySet()) {
                                String langCode = entry.getKey();
                                // default matches in any letter case; every other key is stored
                                // exactly as written, so EN stays EN and gets no alias below.
                                if (langCode.equalsIgnoreCase("default")) {
                                    // El texto por defecto
                                    defaultText = entry.getValue().getAsString();
                                } else {
                                    // Un texto localizado - guardar con el código exacto
                                    localizedTexts.put(langCode, entry.getValue().getAsString());
                                }
                            }
                            
                            // Definir alias básicos para mejorar compatibilidad
                            // Por ejemplo, si tenemos "en", también registramos "en_us"
                            // Si tenemos "es", también registramos "es_es"
                            if (localizedTexts.containsKey("en")) {
                                // The aliases overwrite existing keys: an entry with both en and
                                // en_us ends up with en's text under en_us. Only en, es, fr, de
                                // and pt get aliases on this path.
                                localizedTexts.put("en_us", localizedTexts.get("en"));
                            }
                            if (localizedTexts.containsKey("es")) {
                                localizedTexts.put("es_es", localizedTexts.get("es"));
                            }
                            // Alias para otros idiomas comunes
                            if (localizedTexts.containsKey("fr")) {
                                localizedTexts.put("fr_fr", localizedTexts.get("fr"));
                            }
                            if (localizedTexts.containsKey("de")) {
                                localizedTexts.put("de_de", localizedTexts.get("de"));
                            }
                            if (localizedTexts.containsKey("pt")) {
                                localizedTexts.put("pt_br", localizedTexts.get("pt"));
                            }
                            
                            // Si no hay texto por defecto, usar el primer idioma disponible
                            if (defaultText.isEmpty()) {
                                if (localizedTexts.containsKey("en")) {
                                    defaultText = localizedTexts.get("en");
                                } else if (localizedTexts.containsKey("en_us")) {
                                    defaultText = localizedTexts.get("en_us");
                                } else if (!localizedTexts.isEmpty()) {
                                    defaultText = localizedTexts.values().iterator().next();
                                }
                            }
                        } else if (textElement.isJsonPrimitive() && textElement.getAsJsonPrimitive().isString()) {
                            // Es un simple string
                            defaultText = textElement.getAsString();
                        }
                    }
                    // Método 2: Verificar el campo "texts" (formato alternativo)
                    else if (entryObj.has("texts") && entryObj.get("texts").isJsonObject()) {
                        // texts is read only when text is absent, and here processLocalizedTexts
                        // lowercases the keys, unlike the text path.
                        JsonObject textsObj = entryObj.getAsJsonObject("texts");
                        processLocalizedTexts(textsObj, localizedTexts);
                        
                        // Obtener texto por defecto o usar el primero disponible
                        if (textsObj.has("default")) {
                            // This lookup matches only the exact key default, although
                            // processLocalizedTexts skips that key in any casing.
                            defaultText = textsObj.get("default").getAsString();
                        } else if (!localizedTexts.isEmpty()) {
                            defaultText = localizedTexts.values().iterator().next();
                        }
                    }
                    // Si no hay texto, usar cadena vacía
                    else {
                        // An entry without text or texts still needs a duration and plays as an
                        // empty subtitle.
                        defaultText = "";
                    }
                    
                    // Crear entrada con texto localizado
                    int duration = entryObj.get("duration").getAsInt();
                    SubtitleFile.SubtitleEntry entry;
                    
                    // The localized constructor is used whenever at least one language key exists,
                    // even if the default text came out empty.
                    if (!localizedTexts.isEmpty()) {
                        entry = new SubtitleFile.SubtitleEntry(localizedTexts, defaultText, duration);
                    } else {
                        entry = new SubtitleFile.SubtitleEntry(defaultText, duration);
                    }
                    
                    // Procesar comandos a ejecutar
                    if (entryObj.has("runCommand")) {
                        String command = entryObj.get("runCommand").getAsString();
                        // Stored before the config loop, so a runCommand key inside the entry's
                        // config object replaces this value.
                        entry.setConfig("runCommand", command);
                    }
                    
                    // Procesar configuración de esta entrada
                    if (entryObj.has("config")) {
                        JsonObject configObj = entryObj.getAsJsonObject("config");
                        for (Map.Entry<String, JsonElement> configEntry : configObj.entrySet()) {
                            String key = configEntry.getKey();
                            JsonElement value = configEntry.getValue();
                            
                            // Same rule as the global config: only string, number and boolean
                            // values are kept.
                            if (value.isJsonPrimitive()) {
                                JsonPrimitive primitive = value.getAsJsonPrimitive();
                                if (primitive.isString()) {
                                    entry.setConfig(key, primitive.getAsString());
                                } else if (primitive.isNumber()) {
                                    entry.setConfig(key, primitive.getAsNumber());
                                } else if (primitive.isBoolean()) {
                                    entry.setConfig(key, primitive.getAsBoolean());
                                }
                            }
                        }
                    }
                    
                    subtitleFile.addEntry(entry);
                }
            }
            
            // The file is registered only after every entry parses, so an error partway through
            // leaves any earlier version under this name in place.
            loadedSubtitleFiles.put(fileName, subtitleFile);
            MCCore.LOGGER.info("Loaded subtitle file: " + fileName + " with " + 
                subtitleFile.getEntries().size() + " entries");
        }
    }
    
    /**
     * Método auxiliar para procesar textos localizados
     */
    private void processLocalizedTexts(JsonObject textsObj, Map<String, String> localizedTexts) {
        // Primero procesamos los códigos exactos
        for (Map.Entry<String, JsonElement> textEntry : textsObj.entrySet()) {
            // First pass: every language key except default is stored in lowercase, so EN and en
            // both land under en.
            String langCode = textEntry.getKey();
            if (langCode.equalsIgnoreCase("default")) continue;
            
            String langText = textEntry.getValue().getAsString();
            // A non-primitive value makes getAsString throw, which aborts loading of the whole
            // file.
            localizedTexts.put(langCode.toLowerCase(), langText);
        }
        
        // Luego agregamos alias comunes para compatibilidad
        for (Map.Entry<String, JsonElement> textEntry : textsObj.entrySet()) {
            // The second pass runs after all exact codes are stored, so aliases overwrite them:
            // {"en":"A","en_us":"B"} ends with en_us = A.
            String langCode = textEntry.getKey();
            if (langCode.equalsIgnoreCase("default")) continue;
            
            String langText = textEntry.getValue().getAsString();
            
            // Agregar alias para idiomas comunes
            if (langCode.equalsIgnoreCase("en") && !langCode.contains("_")) {
                localizedTexts.put("en_us", langText);
            } else if (langCode.equalsIgnoreCase("es") && !langCode.contains("_")) {
                localizedTexts.put("es_es", langText);
            } else if (langCode.equalsIgnoreCase("fr") && !langCode.contains("_")) {
                localizedTexts.put("fr_fr", langText);
            } else if (langCode.equalsIgnoreCase("de") && !langCode.contains("_")) {
                localizedTexts.put("de_de", langText);
            } else if (langCode.equalsIgnoreCase("it") && !langCode.contains("_")) {
                localizedTexts.put("it_it", langText);
            } else if (langCode.equalsIgnoreCase("pt") && !langCode.contains("_")) {
                localizedTexts.put("pt_br", langText);
            } else if (langCode.equalsIgnoreCase("ru") && !langCode.contains("_")) {
                localizedTexts.put("ru_ru", langText);
            } else if (langCode.equalsIgnoreCase("zh") && !langCode.contains("_")) {
                localizedTexts.put("zh_cn", langText);
            } else if (langCode.equalsIgnoreCase("ja") && !langCode.contains("_")) {
                localizedTexts.put("ja_jp", langText);
            }
            
            // Si ya tiene un guión bajo, verificar si podemos agregar la versión sin región
            if (langCode.contains("_")) {
                // A regional code also supplies its base code only when that is still missing, so
                // an explicit en wins: {"EN_US":"Hi"} yields en_us and en, both Hi.
                String baseCode = langCode.split("_")[0].toLowerCase();
                if (!localizedTexts.containsKey(baseCode)) {
                    localizedTexts.put(baseCode, langText);
                }
            }
        }
    }
    
    /**
     * Reproduce un archivo de subtítulos para un jugador
     */
    public boolean playSubtitleFile(class_3222 player, String subtitleFileName) {
        // The lookup uses the exact key from loadSubtitleFile: no .json suffix, case-sensitive.
        SubtitleFile file = loadedSubtitleFiles.get(subtitleFileName);
        if (file == null) {
            MCCore.LOGGER.error("No se pudo encontrar el archivo de subtítulos: " + subtitleFileName);
            return false;
        }
        
        // Cancelar cualquier secuencia activa
        activeSequences.remove(player.method_5667());
        
        // Crear y iniciar nueva secuencia
        ActiveSubtitleSequence sequence = new ActiveSubtitleSequence(file, this);
        // The old sequence is dropped without sending a clear message; the new one's first entry,
        // sent just below, is what replaces it on screen.
        activeSequences.put(player.method_5667(), sequence);
        
        // Iniciar el primer subtítulo
        if (sequence.startNextSubtitle(player)) {
            MCCore.LOGGER.info("Iniciada secuencia de subtítulos " + subtitleFileName + 
                               " para " + player.method_5477().getString());
            return true;
        } else {
            // La secuencia no pudo iniciarse: no dejarla activa
            activeSequences.remove(player.method_5667());
            // The sequence was already removed above, so tick never sees a file that could not
            // start.
            MCCore.LOGGER.error("Error al iniciar secuencia de subtítulos: " + subtitleFileName);
            return false;
        }
    }
    
    /**
     * Muestra un subtítulo individual a un jugador
     */
    public void showSubtitle(class_3222 player, String text, int durationTicks) {
        // Defaults the position to mid.
        showSubtitle(player, text, durationTicks, "mid");
    }
    
    /**
     * Muestra un subtítulo individual a un jugador con posición específica
     */
    public void showSubtitle(class_3222 player, String text, int durationTicks, String position) {
        // Cancelar cualquier secuencia activa
        activeSequences.remove(player.method_5667());
        
        // Crear y enviar subtítulo individual
        Subtitle subtitle = new Subtitle(text, durationTicks);
        // Only position is set: no global config and no runCommand apply. The subtitle is not
        // stored, so tick never advances or ends it.
        subtitle.setMetadata("position", position);
        // Sent after the sequence is removed, so no later tick sends a sequence entry over this
        // one.
        sendSubtitleToPlayer(player, subtitle);
    }
    
    /**
     * Actualiza el estado de todas las secuencias activas en cada tick del servidor
     */
    public void tick() {
        // Revisar todas las secuencias activas
        for (Map.Entry<UUID, ActiveSubtitleSequence> entry : new HashMap<>(activeSequences).entrySet()) {
            // The loop runs over a snapshot copy, so removals here, and changes made while a
            // sequence's runCommand executes, don't break the iteration.
            UUID playerId = entry.getKey();
            ActiveSubtitleSequence sequence = entry.getValue();
            
            // Obtener el jugador (si está en línea)
            class_3222 player = findPlayerById(playerId);
            // Also null when MCCore.getServer() is null; the sequence is discarded rather than
            // paused, so reconnecting does not resume it.
            if (player == null) {
                // El jugador ya no está conectado, eliminar la secuencia
                activeSequences.remove(playerId);
                continue;
            }
            
            // Actualizar la secuencia y verificar si terminó
            if (sequence.tick(player)) {
                activeSequences.remove(playerId);
            }
        }
    }
    
    /**
     * Cancela la reproducción de subtítulos para un jugador
     */
    public void cancelSubtitles(class_3222 player) {
        // Eliminar la secuencia activa
        activeSequences.remove(player.method_5667());
        
        // Enviar mensaje vacío para limpiar la pantalla
        SubtitleMessage clearMessage = new SubtitleMessage(player.method_5667());
        clearMessage.sendToClient(player.method_5667());
    }
    
    /**
     * Envía un subtítulo a un jugador específico
     */
    private void sendSubtitleToPlayer(class_3222 player, Subtitle subtitle) {
        // Verificar si hay comandos a ejecutar en el servidor
        String serverCommand = subtitle.getMetadata("runCommand", "");
        if (!serverCommand.isEmpty()) {
            MinecraftServer server = player.method_5682();
            // Without a server the command is skipped but the subtitle is still sent.
            if (server != null) {
                MCCore.LOGGER.info("Ejecutando comando de subtítulo: " + serverCommand);
                // Runs before the message is sent, so the command's effects happen as the entry
                // appears.
                server.method_3734().method_44252(server.method_3739(), serverCommand);
            }
        }
        
        // Enviar al cliente
        SubtitleMessage message = new SubtitleMessage(subtitle, player.method_5667());
        // Every shown subtitle leaves through this call, addressed by the player's UUID.
        message.sendToClient(player.method_5667());
    }
    
    /**
     * Encuentra un jugador por su ID
     */
    private class_3222 findPlayerById(UUID uuid) {
        // Returns null when no server is available, which makes tick drop every sequence.
        MinecraftServer server = MCCore.getServer();
        if (server != null) {
            return server.method_3760().method_14602(uuid);
        }
        return null;
    }
    
    /**
     * Verifica si un archivo de subtítulos está cargado
     */
    public boolean hasSubtitleFile(String name) {
        // Expects the name without the .json suffix, as stored by loadSubtitleFile.
        return loadedSubtitleFiles.containsKey(name);
    }
    
    /**
     * Obtiene los nombres de todos los archivos de subtítulos cargados
     */
    public Set<String> getSubtitleFileNames() {
        // Returns the map's live key view, not a copy: later loads show up in it, and removing
        // from it removes loaded files.
        return loadedSubtitleFiles.keySet();
    }
}
