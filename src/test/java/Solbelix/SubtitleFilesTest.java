/*
 * Loads subtitle files written before boot to check parsing and languages. A hand-written file
 * with a comment, unquoted keys and single quotes loads; an array top level or an entry without
 * duration makes its file skipped. Text given as an object, or as texts keyed by language, gains
 * lowercase codes and aliases. The client picks text by field_1883: exact code, then base code,
 * then English, then the default.
 */
package Solbelix;

import Solbelix.subtitles.Subtitle;
import Solbelix.subtitles.SubtitleManager;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SubtitleFilesTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        // Lenient syntax: a line comment, unquoted keys and single-quoted strings.
        TestHost.writeFile(dir, "subtitles/suelto.json", "// escrito a mano\n{entries: [{text: 'Hola', duration: 20}]}");
        TestHost.writeFile(dir, "subtitles/lista.json", "[{\"text\": \"x\", \"duration\": 20}]");
        // The only entry lacks duration, which keeps the whole file out.
        TestHost.writeFile(dir, "subtitles/rota.json", "{\"entries\": [{\"text\": \"sin duración\"}]}");
        TestHost.writeFile(dir, "subtitles/idiomas.json", "{\"entries\": ["
            + "{\"text\": {\"es\": \"Hola\", \"en\": \"Hello\", \"default\": \"Hola a todos\"}, \"duration\": 20},"
            + "{\"texts\": {\"fr_FR\": \"Bonjour\", \"EN\": \"Hi\", \"default\": \"Salut\"}, \"duration\": 20},"
            + "{\"text\": {\"fr\": \"Salut\", \"pt\": \"Olá\"}, \"duration\": 20},"
            + "{\"text\": {\"es\": \"Sólo español\", \"default\": \"Por defecto\"}, \"duration\": 20}]}");
        game = TestHost.boot(dir);
    }

    @Test
    void lenientFilesLoadWhileNonObjectAndBrokenFilesAreSkipped() {
        SubtitleManager manager = MCCore.getSubtitleManager();
        assertTrue(manager.hasSubtitleFile("suelto"));
        assertTrue(manager.hasSubtitleFile("idiomas"));
        assertFalse(manager.hasSubtitleFile("lista"));
        assertFalse(manager.hasSubtitleFile("rota"));
        game.chat("/subtitles run @s suelto");
        // next() waits for the first entry to reach the client.
        assertEquals("Hola", TestHost.next(game).getText());
    }

    @Test
    void textObjectsAndTextsFormsGetTheirLanguageAliases() {
        game.chat("/subtitles run @s idiomas");
        Subtitle textObject = TestHost.next(game);
        assertEquals("Hola a todos", textObject.getDefaultText());
        // es gains es_es and en gains en_us, while the default key becomes the default text
        // instead of a language entry.
        assertEquals(Map.of("es", "Hola", "es_es", "Hola", "en", "Hello", "en_us", "Hello"), textObject.getAllLocalizedTexts());
        Subtitle textsForm = TestHost.next(game);
        assertEquals("Salut", textsForm.getDefaultText());
        // Under texts, codes are lowercased (fr_FR to fr_fr, EN to en) and the full code fr_fr
        // also adds its base, fr.
        assertEquals(Map.of("fr_fr", "Bonjour", "fr", "Bonjour", "en", "Hi", "en_us", "Hi"), textsForm.getAllLocalizedTexts());
        Subtitle noDefault = TestHost.next(game);
        // With no default key, the default text is one of the given values; the test does not fix
        // which.
        assertTrue(Map.of("fr", "Salut", "pt", "Olá").containsValue(noDefault.getDefaultText()));
        // pt gains the alias pt_br.
        assertEquals("Olá", noDefault.getAllLocalizedTexts().get("pt_br"));
    }

    @Test
    void theClientShowsItsLanguageThenTheBaseCodeThenEnglishThenTheDefault() {
        game.chat("/subtitles run @s idiomas");
        Subtitle translated = TestHost.next(game);
        try {
            // es_es matches exactly, es_mx falls back to base es, and de_de has neither, so it
            // gets the English text.
            Map.of("es_es", "Hola", "es_mx", "Hola", "de_de", "Hello").forEach((language, expected) -> {
                game.client.field_1690.field_1883 = language;
                assertEquals(expected, translated.getText(), language);
            });
            // Skips the second and third entries.
            TestHost.next(game);
            TestHost.next(game);
            game.client.field_1690.field_1883 = "de_de";
            // The fourth entry has es and a default but no English, so de_de gets the default.
            assertEquals("Por defecto", TestHost.next(game).getText());
        } finally {
            // Restores en_us so later tests in this shared game are not affected.
            game.client.field_1690.field_1883 = "en_us";
        }
    }
}
