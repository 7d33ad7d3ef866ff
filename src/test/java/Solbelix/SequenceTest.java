/*
 * Plays a three-entry file whose file-level config sets background, scale and bottom position. An
 * entry's own config overrides the file's, a pause entry shows nothing for its duration, and
 * runCommand runs as the server when its entry is reached. A second test removes the player
 * mid-sequence and checks that nothing resumes once they are back.
 */
package Solbelix;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

import static Solbelix.TestHost.printed;
import static Solbelix.TestHost.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SequenceTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        TestHost.writeFile(dir, "subtitles/secuencia.json", "{"
            + "\"config\": {\"backgroundColor\": \"rgba(10, 20, 30, 0.5)\", \"textScale\": 2, \"position\": \"bottom\"},"
            + "\"entries\": ["
            + "{\"text\": \"Uno\", \"duration\": 10, \"config\": {\"textScale\": 1.5}},"
            + "{\"pause\": true, \"duration\": 10},"
            + "{\"text\": \"Dos\", \"duration\": 10, \"runCommand\": \"say desde la secuencia\"}]}");
        game = TestHost.boot(dir);
    }

    @BeforeEach
    void clean() {
        game.chat("/subtitles clear");
        // 30 ticks cover the whole 10 + 10 + 10-tick file, so any leftover sequence ends before
        // output is drained.
        game.tick(30);
        printed();
    }

    @Test
    void entriesPlayInOrderWithPausesCommandsAndTheFileConfigUnderTheirOwn() {
        assertEquals(1, game.chat("/subtitles run @s secuencia"));
        game.tick();
        String[] first = TestHost.text(game, "Uno");
        // The entry's textScale 1.5 overrides the file's 2.
        assertEquals("1.50", first[2]);
        assertTrue(Integer.parseInt(first[1]) > 150);
        // rgba(10, 20, 30, 0.5) becomes alpha 0x7F followed by 0x0A, 0x14 and 0x1E.
        assertTrue(game.frame().stream().anyMatch(line -> line.startsWith("fill") && line.endsWith("#7F0A141E")));

        // After 16 ticks the first 10-tick entry is over and the pause is running, so nothing is
        // shown and the third entry's command has not run.
        game.tick(15);
        assertNull(shown());
        assertFalse(printed().contains("desde la secuencia"));
        // At 26 ticks "Dos" shows with the file's textScale as "2", and its command has printed as
        // [Server].
        game.tick(10);
        assertEquals("Dos", shown().getText());
        assertEquals("2", shown().getMetadata("textScale", ""));
        assertTrue(printed().contains("[chat] [Server] desde la secuencia"));
    }

    @Test
    void aPlayerWhoLeavesLosesTheSequence() {
        game.chat("/subtitles run @s secuencia");
        game.tick();
        // Dropping the player from the list for one tick counts as leaving; after re-adding, 40
        // ticks pass with nothing shown and the command never run.
        game.server.method_3760().players.remove(game.player);
        game.tick();
        game.server.method_3760().players.add(game.player);
        game.tick(40);
        assertNull(shown());
        assertFalse(printed().contains("desde la secuencia"));
    }
}
