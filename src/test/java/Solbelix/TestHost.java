package Solbelix;

import Solbelix.client.SubtitleRenderer;
import Solbelix.subtitles.Subtitle;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Game;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Starts the game stand-in as its start command does, in a folder of the test's own, and keeps what it prints. */
final class TestHost {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static final Pattern TEXT = Pattern.compile("text (-?\\d+),(-?\\d+) scale ([\\d.]+) #(\\w{8}) (.*)");

    static Game boot(Path dir) throws Exception {
        return Game.boot(dir, new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    /** What the game printed since the last call. */
    static String printed() {
        String text = OUT.toString(StandardCharsets.UTF_8);
        OUT.reset();
        return text;
    }

    static void writeFile(Path dir, String name, String content) throws Exception {
        Path file = dir.resolve("config/miguelkicoremod/" + name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    static Subtitle shown() {
        return SubtitleRenderer.getInstance().getCurrentSubtitle();
    }

    /** Ticks until the client shows another subtitle than before, and returns it. */
    static Subtitle next(Game game) {
        Subtitle before = shown();
        for (int i = 0; i < 1000; i++) {
            game.tick();
            if (shown() != null && shown() != before) {
                return shown();
            }
        }
        return fail("no new subtitle");
    }

    /** The last frame's text that ends with this text: {x, y, scale, colour, text}. */
    static String[] text(Game game, String ending) {
        for (String line : game.frame()) {
            Matcher m = TEXT.matcher(line);
            if (m.matches() && m.group(5).endsWith(ending)) {
                return new String[] {m.group(1), m.group(2), m.group(3), m.group(4), m.group(5)};
            }
        }
        return null;
    }
}
