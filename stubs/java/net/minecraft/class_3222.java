// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a player on the server,
// with the client it plays on (where packets sent to it arrive).
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final class_310 client;
    private final MinecraftServer server;
    private final String name;

    public class_3222(MinecraftServer server, UUID uuid, String name, class_310 client) {
        super(uuid);
        this.server = server;
        this.name = name;
        this.client = client;
    }

    /** getName */
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** getServer */
    public MinecraftServer method_5682() {
        return server;
    }
}
