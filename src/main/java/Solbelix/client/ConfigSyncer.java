package Solbelix.client;

import Solbelix.MCCore;
import Solbelix.config.ConfigManager;

public class ConfigSyncer {
    
    /**
     * Aplica la configuración al renderizador de subtítulos
     */
    public static void syncConfig() {
        // This is null before MCCore.init, and then nothing is applied. setRenderOptions also
        // skips empty colors and a scale that is not positive, and setPosition an invalid position.
        ConfigManager config = MCCore.getConfigManager();
        
        if (config != null) {
            SubtitleRenderer.getInstance().setRenderOptions(
                config.getBackgroundColor(),
                config.getTextColor(),
                config.getTextScale()
            );
            SubtitleRenderer.getInstance().setPosition(config.getSubtitlePosition());
        }
    }
}
