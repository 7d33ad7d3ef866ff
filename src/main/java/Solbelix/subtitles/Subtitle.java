package Solbelix.subtitles;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_310;

/**
 * Clase para representar un subtítulo con su configuración
 */
public class Subtitle {

    private final Map<String, String> localizedTexts; // Código de idioma -> texto
    private final String defaultText; // Texto por defecto
    private final int durationTicks;
    /**
     * Counts down from durationTicks through tick() and never goes below zero. reset() restores
     * it.
     */
    private int remainingTicks;
    private final Map<String, Object> metadata;

    public Subtitle(String text, int durationTicks) {
        this.defaultText = text;
        this.localizedTexts = new HashMap<>();
        this.durationTicks = durationTicks;
        this.remainingTicks = durationTicks;
        this.metadata = new HashMap<>();
    }

    public Subtitle(Map<String, String> localizedTexts, String defaultText, int durationTicks) {
        // The map is copied, so later changes to the caller's map do not affect this subtitle.
        // Keys keep their original case.
        this.localizedTexts = new HashMap<>(localizedTexts);
        this.defaultText = defaultText;
        this.durationTicks = durationTicks;
        this.remainingTicks = durationTicks;
        this.metadata = new HashMap<>();
    }

    /**
     * Obtiene el texto en el idioma actual del juego
     */
    public String getText() {
        String languageCode = getCurrentLanguageCode();

        // Busca el idioma actual
        for (Map.Entry<String, String> entry : localizedTexts.entrySet()) {
            // The match ignores case because keys passed to the constructor are not lowercased.
            if (entry.getKey().equalsIgnoreCase(languageCode)) {
                return entry.getValue();
            }
        }

        // Intenta con el código base (ej: en en vez de en_US)
        if (languageCode.contains("_")) {
            // Falls back to the part before the first underscore. For example, en_us becomes en.
            String baseCode = languageCode.split("_")[0].toLowerCase();
            for (Map.Entry<String, String> entry : localizedTexts.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(baseCode)) {
                    return entry.getValue();
                }
            }
        }

        // Fallback al idioma inglés
        if (localizedTexts.containsKey("en_us") || localizedTexts.containsKey("en")) {
            return localizedTexts.getOrDefault("en_us", localizedTexts.get("en"));
        }

        // Al final retornamos el texto por defecto
        return defaultText;
    }

    /**
     * Añade texto localizado para un idioma específico
     */
    public void addLocalizedText(String languageCode, String text) {
        // Keys are stored lowercase. Adding en or es also overwrites en_us or es_es with the same
        // text.
        localizedTexts.put(languageCode.toLowerCase(), text);

        // Si estamos añadiendo una entrada base (como 'en'), también añadir para códigos completos
        if (languageCode.equalsIgnoreCase("en")) {
            localizedTexts.put("en_us", text);
        } else if (languageCode.equalsIgnoreCase("es")) {
            localizedTexts.put("es_es", text);
        }
    }

    /**
     * Obtiene el texto por defecto independiente del idioma
     */
    public String getDefaultText() {
        return defaultText;
    }

    /**
     * Obtiene todos los textos localizados
     */
    public Map<String, String> getAllLocalizedTexts() {
        return new HashMap<>(localizedTexts);
    }

    /**
     * Obtiene el código de idioma actual del juego
     */
    private String getCurrentLanguageCode() {
        try {
            class_310 minecraft = class_310.method_1551();
            // Any exception while reading the game's language, including from a null code, yields
            // en_us.
            String langCode = minecraft.field_1690.field_1883;
            return langCode.toLowerCase();
        } catch (Exception e) {
            return "en_us";
        }
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    public int getRemainingTicks() {
        return remainingTicks;
    }

    /**
     * Returns true while ticks remain and decrements once per call. With a duration of 3, calls
     * return true, true, true, then false.
     */
    public boolean tick() {
        if (remainingTicks > 0) {
            remainingTicks--;
            return true;
        }
        return false;
    }

    public void reset() {
        this.remainingTicks = this.durationTicks;
    }

    /**
     * Establece un valor de metadatos personalizado
     */
    public void setMetadata(String key, Object value) {
        metadata.put(key, value);
    }

    /**
     * Obtiene un metadato personalizado
     *
     * @return El valor del metadato o el valor por defecto si no existe
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, T defaultValue) {
        // containsKey is used so that a stored null is returned instead of the default. The cast
        // is unchecked, so a wrong type fails only where the caller uses the value.
        if (metadata.containsKey(key)) {
            return (T) metadata.get(key);
        }
        return defaultValue;
    }

    /**
     * Comprueba si existe un metadato
     */
    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    /**
     * Obtiene los metadatos como un Map completo
     */
    public Map<String, Object> getAllMetadata() {
        return new HashMap<>(metadata);
    }
}
