/*
 * Tests the client's subtitle drawing. show() hands a Subtitle with chosen metadata straight to
 * the renderer and ticks one frame, and the assertions read the text and fill lines back from
 * game.frame(). The game is booted once for the class, and the test waits for evaluation mode
 * before any frame is measured, so the licence outcome is settled first.
 */
package Solbelix;

import Solbelix.client.SubtitleRenderer;
import Solbelix.subtitles.Subtitle;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

import static Solbelix.TestHost.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HudTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = TestHost.boot(dir);
        TestHost.waitFor(MCCore::isEvaluationMode);
    }

    /** Shows a subtitle with these metadata pairs and draws one frame. */
    static void show(String text, Object... metadata) {
        Subtitle subtitle = new Subtitle(text, 100);
        // Metadata arrives as key, value pairs; an odd count would index past the end of the
        // array.
        for (int i = 0; i < metadata.length; i += 2) {
            subtitle.setMetadata((String) metadata[i], metadata[i + 1]);
        }
        SubtitleRenderer.getInstance().showSubtitle(subtitle);
        game.tick();
    }

    /**
     * True when the last frame has a fill line whose colour is this ARGB hex.
     */
    static boolean filled(String argb) {
        return game.frame().stream().anyMatch(line -> line.startsWith("fill") && line.endsWith("#" + argb));
    }

    @Test
    void markupHexAndSectionCodesColourTheirParts() {
        // One line mixes a hex tag, a § code, a named colour and the unknown tag [nada], whose
        // text stays white; §c gives the same colour as [red].
        game.chat("/subtitles show @s 100 top [#00FF00]verde[/] §cRojo [blue]azul[/] [nada]blanco[/]");
        game.tick();
        assertEquals("FF00FF00", text(game, "verde")[3]);
        assertEquals("FFFF5555", text(game, "Rojo ")[3]);
        assertEquals("FF5555FF", text(game, "azul")[3]);
        assertEquals("FFFFFFFF", text(game, "blanco")[3]);
    }

    @Test
    void linesArePlacedTopUnderTheNoticeMidAndBottom() {
        show("Uno\nDos", "position", "top");
        // At top the first line sits at y 54 and the second 10 below it, at 64.
        assertArrayEquals(new String[] {"54", "64"}, new String[] {text(game, "Uno")[1], text(game, "Dos")[1]});
        show("Uno\nDos", "position", "mid");
        assertEquals("111", text(game, "Uno")[1]);
        show("Uno\nDos", "position", "bottom");
        assertEquals("161", text(game, "Uno")[1]);
        // Index 0 is x, so on the bottom position "Dos" starts at x 204.
        assertEquals("204", text(game, "Dos")[0]);
    }

    @Test
    void backgroundAndScaleComeFromRgbaAndTextScale() {
        show("Fondo", "backgroundColor", "rgba(255, 0, 0, 0.5)", "textScale", 2.0f);
        // Alpha 0.5 × 255 = 127.5 is kept as 0x7F, followed by red 0xFF, giving 7FFF0000; the
        // float 2.0 prints as 2.00.
        assertTrue(filled("7FFF0000"));
        assertEquals("2.00", text(game, "Fondo")[2]);
        // The two-part rgba is not used as given and yields a 40000000 fill, while a textScale
        // given as the string "1.5" is still read.
        show("Fondo", "backgroundColor", "rgba(1, 2)", "textScale", "1.5");
        assertTrue(filled("40000000"));
        assertEquals("1.50", text(game, "Fondo")[2]);
        // An unparsable textScale falls back to 1.00, and with no background given the default
        // 3F000000 fill is drawn.
        show("Fondo", "textScale", "grande");
        assertTrue(filled("3F000000"));
        assertEquals("1.00", text(game, "Fondo")[2]);
    }

    @Test
    void nothingIsDrawnWhileTheHudIsHidden() {
        show("Oculto");
        // Setting field_1842 true leaves the next frame empty; setting it false again brings the
        // text back on the following tick.
        game.client.field_1690.field_1842 = true;
        game.tick();
        assertEquals(0, game.frame().size());
        game.client.field_1690.field_1842 = false;
        game.tick();
        assertNotNull(text(game, "Oculto"));
    }
}
