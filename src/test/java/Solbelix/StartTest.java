/*
 * Boots in an empty folder and checks the first start. A default config.json and an example
 * subtitle file are written under config/miguelkicoremod, the example is loaded, and the core
 * exposes the server and config. With an empty key the licence settles in evaluation mode and a
 * red notice is drawn near the top.
 */
package Solbelix;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {
    @TempDir
    Path dir;

    @Test
    void firstStartWritesConfigAndExampleAndShowsTheEvaluationNotice() throws Exception {
        Game game = TestHost.boot(dir);
        Path modDir = dir.resolve("config/miguelkicoremod");

        JsonObject config = JsonParser.parseString(Files.readString(modDir.resolve("config.json"))).getAsJsonObject();
        assertEquals(100, config.get("defaultSubtitleDuration").getAsInt());
        assertEquals("rgba(0, 0, 0, 0.25)", config.get("backgroundColor").getAsString());
        assertEquals("top", config.get("subtitlePosition").getAsString());
        assertEquals("", config.get("licenseKey").getAsString());
        JsonObject example = JsonParser.parseString(Files.readString(modDir.resolve("subtitles/ejemplo.json"))).getAsJsonObject();
        // The example file carries 33 entries.
        assertEquals(33, example.getAsJsonArray("entries").size());
        assertTrue(MCCore.getSubtitleManager().hasSubtitleFile("ejemplo"));
        assertSame(game.server, MCCore.getServer());
        assertNotNull(MCCore.getConfigManager());

        // Sin clave no se pregunta a ningún servidor: modo evaluación
        TestHost.waitFor(MCCore::isEvaluationMode);
        assertEquals("evaluation", MCCore.getLicenseManager().getLicenseStatus());
        assertEquals("No license key provided", MCCore.getLicenseManager().getLicenseMessage());
        // A few ticks let the notice reach the client's frame.
        game.tick(3);
        String[] notice = TestHost.text(game, "de evaluación de NovaCore - SubtitleEngine.");
        // The same red as [red], and a y under 40 places the notice at the top of the screen.
        assertEquals("FFFF5555", notice[3]);
        assertTrue(Integer.parseInt(notice[1]) < 40);
    }
}
