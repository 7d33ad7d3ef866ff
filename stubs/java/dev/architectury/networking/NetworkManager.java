// Stand-in for Architectury API's NetworkManager: a packet sent to a player carries its bytes to
// the receiver registered for that id on the player's client; that client's queue runs the task on
// its next tick.
package dev.architectury.networking;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class NetworkManager {
    private static final Map<Side, Map<class_2960, NetworkReceiver>> RECEIVERS = new EnumMap<>(Side.class);

    public enum Side {
        S2C, C2S
    }

    public interface NetworkReceiver {
        void receive(class_2540 buf, PacketContext context);
    }

    public interface PacketContext {
        class_1657 getPlayer();

        void queue(Runnable runnable);
    }

    public static void registerReceiver(Side side, class_2960 id, NetworkReceiver receiver) {
        RECEIVERS.computeIfAbsent(side, s -> new HashMap<>()).put(id, receiver);
    }

    public static void sendToPlayer(class_3222 player, class_2960 id, class_2540 buf) {
        NetworkReceiver receiver = RECEIVERS.getOrDefault(Side.S2C, Map.of()).get(id);
        if (receiver == null) {
            return; // a client without this channel drops the packet
        }
        class_310 client = player.client;
        receiver.receive(buf.copy(), new PacketContext() {
            @Override
            public class_1657 getPlayer() {
                return client.field_1724;
            }

            @Override
            public void queue(Runnable runnable) {
                client.tasks.add(runnable);
            }
        });
    }
}
