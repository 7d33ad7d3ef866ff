// Stand-in for Minecraft's PlayerEntity (intermediary class_1657).
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 {
    private final UUID uuid;

    protected class_1657(UUID uuid) {
        this.uuid = uuid;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }
}
