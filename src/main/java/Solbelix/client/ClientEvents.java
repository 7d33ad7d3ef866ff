/*
 * Wires the client side of the subtitles: applies the config to the renderer once, then draws
 * subtitles on each HUD render and, on each client post-tick, advances them, checks the license
 * status and updates the evaluation notice.
 */
package Solbelix.client;

import Solbelix.MCCore;
import Solbelix.license.EvaluationModeHandler;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientTickEvent;

import net.minecraft.class_310;
import net.minecraft.class_332;

public class ClientEvents {
    
    public static void register() {
        // syncConfig runs just once here, so register must come after MCCore.init for the config
        // to reach the renderer.
        ConfigSyncer.syncConfig();
        ClientGuiEvent.RENDER_HUD.register(ClientEvents::onRenderHud);
        ClientTickEvent.CLIENT_POST.register(client -> onClientTick());
    }
    
    private static void onRenderHud(class_332 guiGraphics, float tickDelta) {
        // Renderizar los subtítulos
        SubtitleRenderer.getInstance().render(guiGraphics);
    }
    
    /**
     * The license manager is null before MCCore.init; once validation completes as "rejected", the
     * close call runs on every tick the status stays so.
     */
    private static void onClientTick() {
        // Actualizar el renderizado de subtítulos
        SubtitleRenderer.getInstance().tick();
        
        // Verificación de licencia rechazada
        if (MCCore.getLicenseManager() != null && 
            MCCore.getLicenseManager().isValidationCompleted() && 
            "rejected".equals(MCCore.getLicenseManager().getLicenseStatus())) {
            
            // Cerrar el juego
            MCCore.LOGGER.error("LICENCIA RECHAZADA: El juego se cerrará.");
            class_310.method_1551().method_1592();
        }
        
        // Actualizar el aviso del modo evaluación
        EvaluationModeHandler.updateEvaluationNotice();
    }
}
