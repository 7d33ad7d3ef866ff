// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the client's own player.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1657 {
    public class_746(UUID uuid) {
        super(uuid);
    }
}
