/*
 * Checks how ConfigManager reads config.json: unreadable JSON or an ill-typed value leaves the
 * default in place and the file is rewritten with the values in use, and an unknown position
 * becomes top. A full boot then shows that the client draws with the configured colours, scale and
 * position. Each test has its own folder, so files never leak between tests.
 */
package Solbelix;

import Solbelix.config.ConfigManager;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigTest {
    @TempDir
    Path dir;

    /**
     * Writes the text as config.json straight into dir and builds a fresh ConfigManager over that
     * folder, so each call loads from scratch.
     */
    ConfigManager load(String json) throws Exception {
        Files.writeString(dir.resolve("config.json"), json);
        return new ConfigManager(dir.toFile());
    }

    @Test
    void aBadFileKeepsTheDefaultsAndIsRewritten() throws Exception {
        ConfigManager config = load("{ esto no es json");
        assertEquals(100, config.getDefaultSubtitleDuration());
        assertEquals("white", config.getTextColor());
        // The rewritten file parses as JSON again and holds the default 100.
        assertEquals(100, JsonParser.parseString(Files.readString(dir.resolve("config.json")))
            .getAsJsonObject().get("defaultSubtitleDuration").getAsInt());

        // The valid duration is kept while the non-numeric textScale is replaced by 1.0, both in
        // memory and in the rewritten file.
        config = load("{\"defaultSubtitleDuration\": 40, \"textScale\": \"grande\"}");
        assertEquals(40, config.getDefaultSubtitleDuration());
        assertEquals(1.0f, config.getTextScale());
        assertTrue(Files.readString(dir.resolve("config.json")).contains("\"textScale\": 1.0"));
    }

    @Test
    void anInvalidPositionBecomesTop() throws Exception {
        assertEquals("top", load("{\"subtitlePosition\": \"left\", \"enableSubtitles\": false}").getSubtitlePosition());
        assertEquals("bottom", load("{\"subtitlePosition\": \"bottom\"}").getSubtitlePosition());
    }

    @Test
    void theClientDrawsWithTheConfiguredColoursScaleAndPosition() throws Exception {
        // writeFile puts files under config/miguelkicoremod, where the booted game reads them,
        // unlike load(), which writes directly into dir.
        TestHost.writeFile(dir, "config.json", "{\"backgroundColor\": \"rgba(0, 0, 255, 1.0)\", \"textColor\": \"gold\","
            + " \"textScale\": 2.0, \"subtitlePosition\": \"bottom\"}");
        TestHost.writeFile(dir, "subtitles/llano.json", "{\"entries\": [{\"text\": \"Llano\", \"duration\": 20}]}");
        Game game = TestHost.boot(dir);
        game.chat("/subtitles run @s llano");
        game.tick();
        String[] text = TestHost.text(game, "Llano");
        // gold draws as FFFFAA00, and a textScale of 2.0 shows as the formatted scale "2.00".
        assertEquals("FFFFAA00", text[3]);
        assertEquals("2.00", text[2]);
        assertTrue(Integer.parseInt(text[1]) > 150);
        // rgba(0, 0, 255, 1.0) gives alpha 1.0 × 255 = 0xFF and blue 0xFF, so the fill ends in
        // FF0000FF.
        assertTrue(game.frame().stream().anyMatch(line -> line.startsWith("fill") && line.endsWith("#FF0000FF")));
    }
}
