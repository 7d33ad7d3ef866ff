// Stand-in for Minecraft's PlayerManager (intermediary class_3324): the players online.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    public final List<class_3222> players = new CopyOnWriteArrayList<>();

    /** getPlayer: the online player with this UUID, or null */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }
}
