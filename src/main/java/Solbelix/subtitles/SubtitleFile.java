package Solbelix.subtitles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Representa un archivo de subtítulos con su contenido y configuración específica
 */
public class SubtitleFile {
    private final String name;
    /**
     * Entries are kept in insertion order, and getEntries exposes this list directly.
     */
    private final List<SubtitleEntry> entries;
    private final Map<String, Object> config;

    /**
     * Constructor de un archivo de subtítulos
     *
     * @param name Nombre del archivo
     */
    public SubtitleFile(String name) {
        this.name = name;
        this.entries = new ArrayList<>();
        this.config = new HashMap<>();
    }

    /**
     * Obtiene el nombre del archivo de subtítulos
     */
    public String getName() {
        return name;
    }

    /**
     * Añade una entrada de subtítulo
     */
    public void addEntry(SubtitleEntry entry) {
        entries.add(entry);
    }

    /**
     * Obtiene todas las entradas de subtítulos
     */
    public List<SubtitleEntry> getEntries() {
        // Returns the live list, so callers can add or remove entries. The config getters return
        // copies instead.
        return entries;
    }

    /**
     * Establece un valor de configuración personalizado
     */
    public void setConfig(String key, Object value) {
        config.put(key, value);
    }

    /**
     * Obtiene un valor de configuración con valor por defecto
     */
    @SuppressWarnings("unchecked")
    public <T> T getConfig(String key, T defaultValue) {
        // A key stored with null returns null, not the default. The cast is unchecked and fails
        // only where the caller uses the value.
        if (config.containsKey(key)) {
            return (T) config.get(key);
        }
        return defaultValue;
    }

    /**
     * Obtiene todas las configuraciones como Map
     */
    public Map<String, Object> getAllConfig() {
        return new HashMap<>(config);
    }

    /**
     * Representa una entrada individual en un archivo de subtítulos
     */
    public static class SubtitleEntry {
        private final String defaultText;
        private final Map<String, String> localizedTexts;
        private final int durationTicks;
        private final boolean isPause;
        private final Map<String, Object> entryConfig;

        /**
         * Constructor para pausa
         */
        public SubtitleEntry(int durationTicks) {
            // A pause has empty text and no localized texts.
            this.defaultText = "";
            this.localizedTexts = new HashMap<>();
            this.durationTicks = durationTicks;
            this.isPause = true;
            this.entryConfig = new HashMap<>();
        }

        /**
         * Constructor básico para subtítulo sin localización
         */
        public SubtitleEntry(String text, int durationTicks) {
            this.defaultText = text;
            this.localizedTexts = new HashMap<>();
            this.durationTicks = durationTicks;
            this.isPause = false;
            this.entryConfig = new HashMap<>();
        }

        /**
         * Constructor completo con textos localizados
         */
        public SubtitleEntry(Map<String, String> localizedTexts, String defaultText, int durationTicks) {
            this.defaultText = defaultText;
            // The map is copied, so later changes to the caller's map do not reach this entry.
            this.localizedTexts = new HashMap<>(localizedTexts);
            this.durationTicks = durationTicks;
            this.isPause = false;
            this.entryConfig = new HashMap<>();
        }

        /**
         * Constructor con configuración personalizada
         */
        public SubtitleEntry(String text, int durationTicks, Map<String, Object> config) {
            this.defaultText = text;
            this.localizedTexts = new HashMap<>();
            this.durationTicks = durationTicks;
            this.isPause = false;
            // The config is copied, so the caller's map can be reused or changed afterwards.
            this.entryConfig = new HashMap<>(config);
        }

        /**
         * Constructor completo con textos localizados y configuración
         */
        public SubtitleEntry(Map<String, String> localizedTexts, String defaultText, int durationTicks,
                             Map<String, Object> config) {
            this.defaultText = defaultText;
            this.localizedTexts = new HashMap<>(localizedTexts);
            this.durationTicks = durationTicks;
            this.isPause = false;
            this.entryConfig = new HashMap<>(config);
        }

        public String getText() {
            return defaultText;
        }

        /**
         * Uses an exact, case-sensitive key lookup with no base-code fallback, unlike
         * Subtitle.getText. Any miss returns the default text.
         */
        public String getText(String language) {
            if (localizedTexts.containsKey(language)) {
                return localizedTexts.get(language);
            }
            return defaultText;
        }

        public String getDefaultText() {
            return defaultText;
        }

        public Map<String, String> getLocalizedTexts() {
            return new HashMap<>(localizedTexts);
        }

        public int getDurationTicks() {
            return durationTicks;
        }

        public boolean isPause() {
            return isPause;
        }

        /**
         * Establece un valor de configuración personalizado para esta entrada
         */
        public void setConfig(String key, Object value) {
            entryConfig.put(key, value);
        }

        /**
         * Obtiene un valor de configuración con valor por defecto
         */
        @SuppressWarnings("unchecked")
        public <T> T getConfig(String key, T defaultValue) {
            // Has the same null and unchecked-cast behaviour as the file-level getConfig.
            if (entryConfig.containsKey(key)) {
                return (T) entryConfig.get(key);
            }
            return defaultValue;
        }

        /**
         * Obtiene todas las configuraciones de esta entrada
         */
        public Map<String, Object> getAllConfig() {
            return new HashMap<>(entryConfig);
        }

        /**
         * Convierte esta entrada a un objeto Subtitle
         */
        public Subtitle toSubtitle() {
            // isPause is not carried over, so a pause becomes a Subtitle with empty text and the
            // pause duration.
            Subtitle subtitle;

            // Both paths start the subtitle with remaining ticks equal to the duration.
            if (localizedTexts.isEmpty()) {
                subtitle = new Subtitle(defaultText, durationTicks);
            } else {
                subtitle = new Subtitle(localizedTexts, defaultText, durationTicks);
            }

            // Copiar configuración personalizada como metadatos
            for (Map.Entry<String, Object> entry : entryConfig.entrySet()) {
                // Values are shared by reference, not copied. Later setConfig calls do not reach
                // the subtitle, but changes inside mutable values do.
                subtitle.setMetadata(entry.getKey(), entry.getValue());
            }

            return subtitle;
        }
    }
}
