/*
 * Runs licence validation against a local HTTP server whose keys all come back rejected. A booted
 * game flags shutdown and a client tick then asks it to stop; a separate JVM running the game
 * exits with status 1; LicenseManager's public calls report the refusal or a timeout. The server
 * and its URL are shared by all tests and published through a system property before any game
 * boots.
 */
package Solbelix;

import Solbelix.client.SubtitleRenderer;
import Solbelix.license.EvaluationModeHandler;
import Solbelix.license.LicenseManager;

import com.sun.net.httpserver.HttpServer;

import dev.architectury.event.events.client.ClientTickEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;
import standin.LicenseServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The licence server's stand-in refuses every key; the game must never tick its server here, or it exits. */
class LicenseTest {
    /**
     * Started once on a free port for all tests and stopped after them.
     */
    static HttpServer licenceServer;
    /**
     * Full verify URL, also passed to the child JVM with -D, since a property set here does not
     * carry into a new process.
     */
    static String url;

    @BeforeAll
    static void startServer() throws Exception {
        licenceServer = LicenseServer.start(0);
        url = "http://127.0.0.1:" + licenceServer.getAddress().getPort() + "/services/core/verify.php";
        System.setProperty("miguelkicoremod.licenseUrl", url);
    }

    @AfterAll
    static void stopServer() {
        licenceServer.stop(0);
    }

    @Test
    void aRejectedKeyFlagsShutdownAndTheClientAsksTheGameToStop(@TempDir Path dir) throws Exception {
        TestHost.writeFile(dir, "config.json", "{\"licenseKey\": \"CLAVE-1\"}");
        Game game = TestHost.boot(dir);
        // Validation completes off the calling thread, so the test polls, up to 200 × 50 ms = 10
        // s, for the flag.
        TestHost.waitFor(MCCore::shouldServerShutdown);
        assertEquals("rejected", MCCore.getLicenseManager().getLicenseStatus());
        assertEquals("Licencia no válida", MCCore.getShutdownReason());
        // Invoking the client post-tick event directly runs the handler that reacts to the
        // shutdown flag without ticking the server.
        ClientTickEvent.CLIENT_POST.invoker().tick(game.client);
        assertTrue(game.client.stopRequested);
        assertNull(SubtitleRenderer.getInstance().getEvaluationSubtitle());
    }

    @Test
    void theGameExitsWithOneWhenTheServerRejectsTheKey(@TempDir Path dir) throws Exception {
        TestHost.writeFile(dir, "config.json", "{\"licenseKey\": \"CLAVE-2\"}");
        // The game runs as its own process with this JVM's java binary and class path, so its exit
        // code can be read without ending the test run.
        Process game = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-Dmiguelkicoremod.licenseUrl=" + url, "-cp", System.getProperty("java.class.path"),
            "standin.Game", "--gameDir", dir.toString()).redirectErrorStream(true).start();
        // stderr is merged into stdout, so the log read next holds everything the game printed
        // within the 30 s limit.
        assertTrue(game.waitFor(30, TimeUnit.SECONDS));
        String log = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The log is the assertion message, so a wrong exit code shows what the game printed.
        assertEquals(1, game.exitValue(), log);
        assertTrue(log.contains("Validación de licencia completada con estado: rejected"));
    }

    @Test
    void publicCallsValidateAndWaitAndReportARejectedLicence() {
        LicenseManager manager = new LicenseManager();
        // validateAndWait returns only after the answer, so status and message are already set.
        manager.validateAndWait("CLAVE-3");
        assertEquals("rejected", manager.getLicenseStatus());
        assertEquals("Licence key refused", manager.getLicenseMessage());
        // handleRejectedLicense returns false for "rejected" and true for "evaluation".
        assertFalse(EvaluationModeHandler.handleRejectedLicense("rejected"));
        assertTrue(EvaluationModeHandler.handleRejectedLicense("evaluation"));

        LicenseManager never = new LicenseManager();
        // Waiting 0 on a manager whose validation was never started times out at once, leaving
        // evaluation status with a timeout message.
        never.waitForValidation(0);
        assertEquals("evaluation", never.getLicenseStatus());
        assertEquals("Validation timeout", never.getLicenseMessage());
    }
}
