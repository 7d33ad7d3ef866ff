/*
 * Keeps the subtitle settings in memory and mirrors them to config.json in the given directory as
 * one pretty-printed JSON object with seven keys. Loading happens during construction. A missing
 * file is created from the defaults, keys found in the file override the defaults one by one, and
 * any read or parse failure ends with the file being rewritten from the current fields. Every
 * setter rewrites the whole file right after changing its field, so the file follows each change
 * without a separate save step.
 */
package Solbelix.config;

import Solbelix.MCCore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ConfigManager {
    /**
     * Kept so saveConfig can create the directory before writing if it is missing.
     */
    private final File configDir;
    private final File configFile;
    private final Gson gson;
    
    // Configuración predeterminada
    private int defaultSubtitleDuration = 100; // en ticks (5 segundos por defecto)
    /**
     * These values stand until loadConfig finds the matching key, and each is written back under a
     * key of the same name.
     */
    private String backgroundColor = "rgba(0, 0, 0, 0.25)";
    private String textColor = "white";
    private float textScale = 1.0f;
    private boolean enableSubtitles = true;
    private String subtitlePosition = "top"; // top, mid, bottom
    private String licenseKey = "";

    /**
     * Loads at once, so the getters return values from the file as soon as the object exists.
     */
    public ConfigManager(File configDir) {
        this.configDir = configDir;
        this.configFile = new File(configDir, "config.json");
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        loadConfig();
    }

    /**
     * Keys are read in a fixed order and each field is assigned straight away, so a failure
     * part-way keeps what came before. If textScale holds "big", the duration and both colors come
     * from the file, the later fields keep their defaults, and the catch writes that mix back to
     * disk.
     */
    private void loadConfig() {
        if (!configFile.exists()) {
            saveConfig(); // Crear archivo de configuración predeterminado
            return;
        }

        try (FileReader reader = new FileReader(configFile)) {
            // A file whose top level isn't a JSON object throws here and takes the catch path,
            // which overwrites it.
            JsonObject config = JsonParser.parseReader(reader).getAsJsonObject();
            
            // A missing key leaves its field at the default, so a file without subtitlePosition
            // keeps "top".
            if (config.has("defaultSubtitleDuration"))
                defaultSubtitleDuration = config.get("defaultSubtitleDuration").getAsInt();
                
            if (config.has("backgroundColor"))
                backgroundColor = config.get("backgroundColor").getAsString();
                
            if (config.has("textColor"))
                textColor = config.get("textColor").getAsString();
                
            if (config.has("textScale"))
                textScale = config.get("textScale").getAsFloat();
                
            if (config.has("enableSubtitles"))
                enableSubtitles = config.get("enableSubtitles").getAsBoolean();
            
            if (config.has("subtitlePosition"))
                subtitlePosition = config.get("subtitlePosition").getAsString();
            
            if (config.has("licenseKey"))
                licenseKey = config.get("licenseKey").getAsString();
                
            // Restablecer la posición por defecto si es inválida
            if (!isValidPosition(subtitlePosition)) {
                // Only the in-memory value is replaced. The success path doesn't save, so a value
                // such as "left" stays in the file until some later save.
                subtitlePosition = "top";
            }
                
            MCCore.LOGGER.info("Configuration loaded successfully");
        } catch (Exception e) {
            MCCore.LOGGER.error("Failed to load configuration. Using default values.", e);
            // Writes the fields as they stand after the failed read, including any already taken
            // from the file.
            saveConfig(); // Guardar valores predeterminados
        }
    }

    /**
     * Errors are logged and not thrown, so callers such as the setters keep the new in-memory
     * value even when the file wasn't written.
     */
    public void saveConfig() {
        try {
            // Creating the directory first lets a save succeed when the directory doesn't exist
            // yet.
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            
            JsonObject config = new JsonObject();
            config.addProperty("defaultSubtitleDuration", defaultSubtitleDuration);
            config.addProperty("backgroundColor", backgroundColor);
            config.addProperty("textColor", textColor);
            config.addProperty("textScale", textScale);
            config.addProperty("enableSubtitles", enableSubtitles);
            config.addProperty("subtitlePosition", subtitlePosition);
            config.addProperty("licenseKey", licenseKey);
            
            try (FileWriter writer = new FileWriter(configFile)) {
                gson.toJson(config, writer);
            }
            
            MCCore.LOGGER.info("Configuration saved successfully");
        } catch (IOException e) {
            MCCore.LOGGER.error("Failed to save configuration", e);
        }
    }
    
    // Validar posición válida
    private boolean isValidPosition(String position) {
        // An exact, case-sensitive match, so "Mid" or "TOP" is rejected.
        return position.equals("top") || position.equals("mid") || position.equals("bottom");
    }

    // Getters y setters
    public int getDefaultSubtitleDuration() {
        return defaultSubtitleDuration;
    }

    /**
     * Stores any int as given and persists it immediately.
     */
    public void setDefaultSubtitleDuration(int defaultSubtitleDuration) {
        this.defaultSubtitleDuration = defaultSubtitleDuration;
        saveConfig();
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        saveConfig();
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
        saveConfig();
    }

    public float getTextScale() {
        return textScale;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
        saveConfig();
    }

    public boolean isEnableSubtitles() {
        return enableSubtitles;
    }

    public void setEnableSubtitles(boolean enableSubtitles) {
        this.enableSubtitles = enableSubtitles;
        saveConfig();
    }
    
    public String getSubtitlePosition() {
        return subtitlePosition;
    }
    
    /**
     * An invalid position is dropped silently: "left" changes nothing and triggers no save.
     */
    public void setSubtitlePosition(String position) {
        if (isValidPosition(position)) {
            this.subtitlePosition = position;
            saveConfig();
        }
    }
    
    public String getLicenseKey() {
        return licenseKey;
    }
    
    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
        saveConfig();
    }
}
