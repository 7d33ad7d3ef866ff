/*
 * Drives the /subtitles command tree through one booted Game that every test in the class shares,
 * checking each subcommand's result, the chat or error lines it prints, and what the client then
 * shows or draws. Because the game, its running subtitle and the printed-output buffer are shared,
 * each test first clears any subtitle, ticks once so the client sees the clear, and drains
 * printed() so its assertions only see its own output. game.chat returns the command's int: the
 * tests expect 1 when it ran and 0 when it was refused or did not parse.
 */
package Solbelix;

import Solbelix.subtitles.Subtitle;
import Solbelix.subtitles.SubtitleManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2168;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

import static Solbelix.TestHost.printed;
import static Solbelix.TestHost.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandsTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = TestHost.boot(dir);
    }

    @BeforeEach
    void clean() {
        game.chat("/subtitles clear");
        // The client only drops the previous test's subtitle after a tick; without it that
        // subtitle could still be current when the next test starts.
        game.tick();
        // Discards earlier output so the next printed() call holds only this test's lines.
        printed();
    }

    @Test
    void listNamesTheLoadedFiles() {
        assertEquals(1, game.chat("/subtitles list"));
        // (?s) lets .* cross line breaks, so the file name may appear anywhere after the heading.
        assertTrue(printed().matches("(?s)\\[chat\\] Archivos de subtítulos disponibles: .*ejemplo.*"));
    }

    @Test
    void showWithPlayersOnlySendsAnEmptySubtitleForTheConfiguredDuration() {
        assertEquals(1, game.chat("/subtitles show @s"));
        game.tick();
        assertEquals("", shown().getText());
        // 100 ticks matches defaultSubtitleDuration in the config written on first start.
        assertEquals(100, shown().getDurationTicks());
        assertEquals("mid", shown().getMetadata("position", ""));
    }

    @Test
    void showDrawsTheTextAtItsPositionUntilItsDurationEnds() {
        // Arguments are target, duration in ticks, position, then the rest of the line as
        // marked-up text, where [red]...[/] colours only "mundo".
        assertEquals(1, game.chat("/subtitles show @s 60 bottom Hola [red]mundo[/]"));
        assertTrue(printed().contains("Mostrando subtítulo a 1 jugador(es) en posición 'bottom'"));
        game.tick();
        // text() returns {x, y, scale, colour, text}; index 3 is the ARGB colour, so the unmarked
        // part stays white.
        assertEquals("FFFFFFFF", TestHost.text(game, "Hola ")[3]);
        String[] red = TestHost.text(game, "mundo");
        assertEquals("FFFF5555", red[3]);
        // The bottom position puts the line low on screen, so its y is above 150.
        assertTrue(Integer.parseInt(red[1]) > 150);
        // The background fill uses the default rgba(0, 0, 0, 0.25): 0.25 × 255 = 63.75, kept as
        // 0x3F.
        assertTrue(game.frame().stream().anyMatch(line -> line.startsWith("fill") && line.endsWith("#3F000000")));
        // After 60 ticks in all the text is still drawn; the 61st tick passes the 60-tick duration
        // and removes it.
        game.tick(59);
        assertNotNull(TestHost.text(game, "mundo"));
        game.tick();
        assertNull(TestHost.text(game, "mundo"));
    }

    @Test
    void showDefaultsToMidAndRejectsAnOutOfRangeDurationOrMissingText() {
        assertEquals(1, game.chat("/subtitles show @s 40 Centro"));
        game.tick();
        assertEquals("mid", shown().getMetadata("position", ""));
        // 0 and 6001 fall outside the argument's range of 1 to 6000, as the two range errors below
        // confirm.
        assertEquals(0, game.chat("/subtitles show @s 0 hi"));
        assertEquals(0, game.chat("/subtitles show @s 6001 hi"));
        // "top" is consumed as the position, leaving no text, so the line is an incomplete
        // command.
        assertEquals(0, game.chat("/subtitles show @s 60 top"));
        String errors = printed();
        assertTrue(errors.contains("(red) Integer must not be less than 1, found 0"));
        assertTrue(errors.contains("(red) Integer must not be more than 6000, found 6001"));
        assertTrue(errors.contains("(red) Unknown or incomplete command"));
    }

    @Test
    void clearStopsTheSequenceAndTheClientHidesIt() {
        // Both forms of clear, with and without a player name, are run against a playing file
        // sequence.
        for (String clear : List.of("/subtitles clear", "/subtitles clear Player")) {
            game.chat("/subtitles run @s ejemplo");
            game.tick();
            assertNotNull(shown());
            assertEquals(1, game.chat(clear));
            game.tick();
            assertNull(shown());
            // 150 further ticks show that the sequence does not go on to its next entry once
            // cleared.
            game.tick(150);
            assertNull(shown());
        }
    }

    @Test
    void runPlaysALoadedFileOffersItsNameAndRejectsAnUnknownOne() {
        // The tab character asks for completions of the file argument; the game prints each one
        // tagged [tab].
        game.chat("/subtitles run @s \t");
        assertTrue(printed().contains("[tab] ejemplo"));
        assertEquals(0, game.chat("/subtitles run @s nothing"));
        assertTrue(printed().contains("(red) El archivo de subtítulos 'nothing' no existe."));
        assertEquals(1, game.chat("/subtitles run @s ejemplo"));
        game.tick();
        assertTrue(shown().getText().contains("BIENVENIDO"));
    }

    @Test
    void reloadMakesANewFilePlayable() throws Exception {
        // A file written after boot stays unknown until reload rescans the folder.
        TestHost.writeFile(dir, "subtitles/nuevo.json", "{\"entries\": [{\"text\": \"Nuevo\", \"duration\": 20}]}");
        assertEquals(0, game.chat("/subtitles run @s nuevo"));
        assertEquals(1, game.chat("/subtitles reload"));
        assertEquals(1, game.chat("/subtitles run @s nuevo"));
        game.tick();
        assertEquals("Nuevo", shown().getText());
    }

    @Test
    void aSourceBelowLevelTwoCannotUseAnySubcommand() {
        // A source with permission level 1; every subcommand needs level two, so each dispatch
        // below returns 0.
        class_2168 guest = new class_2168(game.server, game.player, "Player", 1, line -> { });
        for (String command : List.of("list", "show @s", "show @s 20 hi", "clear", "run @s ejemplo", "reload")) {
            // Sends the line straight to the server's dispatcher with this source instead of
            // game.chat's; the command string is the assertion message, so a failure names the
            // subcommand.
            assertEquals(0, game.server.method_3734().method_44252(guest, "/subtitles " + command), command);
        }
        game.tick();
        assertNull(shown());
    }

    @Test
    void theManagersPublicCallsShowPlayAndCancel() {
        SubtitleManager manager = MCCore.getSubtitleManager();
        // Called without a position, showSubtitle falls back to mid.
        manager.showSubtitle(game.player, "Directo", 30);
        game.tick();
        assertEquals("mid", shown().getMetadata("position", ""));
        // playSubtitleFile returns false for an unknown name and true when it starts the file.
        assertFalse(manager.playSubtitleFile(game.player, "nothing"));
        assertTrue(manager.playSubtitleFile(game.player, "ejemplo"));
        // next() ticks until the client shows a new subtitle, so the test needs no fixed tick
        // count for the first entry.
        Subtitle first = TestHost.next(game);
        assertTrue(first.getText().contains("BIENVENIDO"));
        manager.cancelSubtitles(game.player);
        game.tick();
        assertNull(shown());
    }
}
