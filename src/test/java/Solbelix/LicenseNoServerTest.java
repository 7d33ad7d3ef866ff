/*
 * Checks that a licence key whose verify server cannot be reached ends in evaluation mode instead
 * of a shutdown, and that the notice and commands keep working.
 */
package Solbelix;

import java.net.ServerSocket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicenseNoServerTest {
    @TempDir
    Path dir;

    @Test
    void aKeyWithNoServerAnsweringLeavesEvaluationModeAndTheGameGoesOn() throws Exception {
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the validation request cannot connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Set before boot so the validation reads this URL.
        System.setProperty("miguelkicoremod.licenseUrl", "http://127.0.0.1:" + closedPort + "/services/core/verify.php");
        TestHost.writeFile(dir, "config.json", "{\"licenseKey\": \"CLAVE-4\"}");
        Game game = TestHost.boot(dir);
        TestHost.waitFor(MCCore::isEvaluationMode);
        assertEquals("evaluation", MCCore.getLicenseManager().getLicenseStatus());
        assertTrue(MCCore.getLicenseManager().getLicenseMessage().startsWith("Validation error"));
        // 40 server ticks pass without shouldServerShutdown turning true.
        game.tick(40);
        assertFalse(MCCore.shouldServerShutdown());
        assertNotNull(TestHost.text(game, "de evaluación de NovaCore - SubtitleEngine."));
        assertEquals(1, game.chat("/subtitles list"));
    }
}
