/*
 * With only an array-shaped subtitle file written before boot, list finds nothing loaded, returns
 * 0 and prints a red error.
 */
package Solbelix;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NoFilesTest {
    @TempDir
    Path dir;

    @Test
    void listReportsAnErrorWhenNoFileIsLoaded() throws Exception {
        TestHost.writeFile(dir, "subtitles/lista.json", "[1, 2]");
        Game game = TestHost.boot(dir);
        assertEquals(0, game.chat("/subtitles list"));
        assertTrue(TestHost.printed().contains("(red) No hay archivos de subtítulos disponibles."));
    }
}
