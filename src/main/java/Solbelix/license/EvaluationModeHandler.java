package Solbelix.license;

import Solbelix.MCCore;
import Solbelix.client.SubtitleRenderer;
import Solbelix.subtitles.Subtitle;

/**
 * Maneja la lógica del modo evaluación del mod
 */
public class EvaluationModeHandler {
    private static final String EVALUATION_MESSAGE = "[red]Estas ejecutando una versión de evaluación de NovaCore - SubtitleEngine.\n" +
            "Esta versión no está preparada para su ejecución en producción.[/]";
    
    /**
     * Measured in ticks, so at 20 ticks per second 12000 ticks is 600 s.
     */
    private static final int SUBTITLE_DURATION = 12000; // 10 minutos

    private static boolean evaluationMode = false;
    private static Subtitle evaluationSubtitle = null;

    /**
     * Inicializa el manejador de modo evaluación basado en el estado de la licencia
     * 
     * @param licenseStatus Estado de la licencia
     */
    public static void initialize(String licenseStatus) {
        // Every status other than "ok" counts as evaluation mode, including "rejected" and any
        // unknown string the server returns.
        evaluationMode = !LicenseManager.STATUS_OK.equals(licenseStatus);
        
        // Rejected licenses are reported by handleRejectedLicense, so the evaluation warning is
        // logged only for the remaining statuses.
        if (evaluationMode && !LicenseManager.STATUS_REJECTED.equals(licenseStatus)) {
            MCCore.LOGGER.warn("NovaCoreMod running in EVALUATION MODE");
        }
    }
    
    /**
     * Verifica si el mod está en modo evaluación
     * 
     * @return true si está en modo evaluación, false en caso contrario
     */
    public static boolean isEvaluationMode() {
        return evaluationMode;
    }
    
    /**
     * Actualiza el aviso de evaluación
     * Llama a esto periódicamente para mostrar el aviso de evaluación
     */
    public static void updateEvaluationNotice() {
        // Reads the live status from the license manager, not the value given to initialize, so a
        // later rejection stops the notice.
        if (!evaluationMode || LicenseManager.STATUS_REJECTED.equals(
                MCCore.getLicenseManager().getLicenseStatus())) {
            return;
        }
        
        // Failures are logged and swallowed so the periodic caller keeps running.
        try {
            // Crea el subtítulo de evaluación si aún no existe
            if (evaluationSubtitle == null) {
                // Built once and reused; later calls only reset its timer.
                evaluationSubtitle = new Subtitle(EVALUATION_MESSAGE, SUBTITLE_DURATION);
                evaluationSubtitle.setMetadata("position", "top");
                evaluationSubtitle.setMetadata("backgroundColor", "rgba(0, 0, 0, 0.7)");
                evaluationSubtitle.setMetadata("textScale", 0.9f);
                evaluationSubtitle.setMetadata("isEvaluationNotice", true);
            }
            
            // Solo muestra el aviso si no hay otro subtítulo de evaluación en pantalla
            SubtitleRenderer renderer = SubtitleRenderer.getInstance();
            Subtitle currentSubtitle = renderer.getCurrentSubtitle();
            
            // Re-shows the notice when nothing is on screen, when another subtitle is showing (the
            // notice replaces it), or when under 100 ticks (5 s) remain, so it stays up
            // continuously.
            if (currentSubtitle == null || 
                    !currentSubtitle.hasMetadata("isEvaluationNotice") || 
                    currentSubtitle.getRemainingTicks() < 100) {
                // Restablece el temporizador para mostrar el aviso
                evaluationSubtitle.reset();
                renderer.showEvaluationSubtitle(evaluationSubtitle);
            }
        } catch (Exception e) {
            MCCore.LOGGER.error("Error al actualizar el aviso de evaluación", e);
        }
    }
    
    /**
     * Maneja el rechazo de licencia
     * 
     * @param licenseStatus Estado de la licencia
     * @return False si la licencia fue rechazada y se debe cerrar el juego
     */
    public static boolean handleRejectedLicense(String licenseStatus) {
        // Only the client is told to exit; on a server a rejected license still returns true.
        if (LicenseManager.STATUS_REJECTED.equals(licenseStatus)) {
            if (MCCore.isClientEnvironment()) {
                MCCore.LOGGER.error("LICENSE REJECTED: The game will exit.");
                return false;
            }
        }
        return true;
    }
}
