/*
 * Sends SubtitleMessage packets to the client and checks what it makes of them. A show keeps its
 * default text, localised texts and typed metadata, a clear removes the subtitle, a message for
 * another UUID is dropped, and out-of-range counts make decode throw while the client shows
 * nothing. All tests share one booted game and the player's UUID.
 */
package Solbelix;

import Solbelix.network.SubtitleMessage;
import Solbelix.subtitles.Subtitle;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2540;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

import static Solbelix.TestHost.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class NetworkTest {
    @TempDir
    static Path dir;
    static Game game;
    static UUID me;

    @BeforeAll
    static void start() throws Exception {
        game = TestHost.boot(dir);
        // The UUID that messages must carry to be applied by this client.
        me = game.player.method_5667();
    }

    @Test
    void showAndClearMessagesReachTheClientAsBytes() {
        Subtitle subtitle = new Subtitle(Map.of("en", "Hello"), "Hola", 40);
        Map<String, Object> metadata = Map.of("position", "top", "lines", 3, "textScale", 1.5f, "shadow", true);
        // A string, an int, a float and a boolean, so the Map equality below checks each value
        // survives the bytes with its type.
        metadata.forEach(subtitle::setMetadata);
        new SubtitleMessage(subtitle, me).sendToClient(me);
        // Sending only queues the bytes; the client applies them on the next tick.
        assertNull(shown());
        game.tick();
        assertEquals("Hola", shown().getDefaultText());
        assertEquals(Map.of("en", "Hello"), shown().getAllLocalizedTexts());
        assertEquals(metadata, shown().getAllMetadata());
        // The UUID-only constructor builds a clear message.
        new SubtitleMessage(me).sendToClient(me);
        game.tick();
        assertNull(shown());
    }

    @Test
    void aMessageForAnotherPlayerIsIgnored() {
        class_2540 buf = new class_2540(Unpooled.buffer());
        // A show encoded by hand for a random UUID and sent to this player.
        new SubtitleMessage("Otro", 40, UUID.randomUUID()).encode(buf);
        NetworkManager.sendToPlayer(game.player, SubtitleMessage.ID, buf);
        game.tick();
        assertNull(shown());
    }

    @Test
    void malformedCountsAreRejectedAndTheClientShowsNothing() {
        for (int[] counts : new int[][] {{-1, 0}, {1000, 0}, {0, -1}, {0, 1000}}) {
            class_2540 buf = new class_2540(Unpooled.buffer());
            // Type byte, target UUID, text, duration 40, then two counts; each pair puts one count
            // at -1 or 1000 and the other at 0.
            buf.writeByte(SubtitleMessage.TYPE_SHOW).method_10797(me).method_10814("x").writeInt(40).writeInt(counts[0]);
            buf.writeInt(counts[1]);
            // decode reads a copy, so buf keeps its reader index for the send below.
            assertThrows(IllegalArgumentException.class, () -> SubtitleMessage.decode(buf.copy()));
            NetworkManager.sendToPlayer(game.player, SubtitleMessage.ID, buf);
            game.tick();
            assertNull(shown());
        }
    }
}
