// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a command, at
// which permission level, and where its feedback and errors are printed.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    public final MinecraftServer server;
    public final class_3222 player;
    private final String name;
    private final int level;
    private final Consumer<String> output;

    public class_2168(MinecraftServer server, class_3222 player, String name, int level, Consumer<String> output) {
        this.server = server;
        this.player = player;
        this.name = name;
        this.level = level;
        this.output = output;
    }

    /** getName */
    public String method_9214() {
        return name;
    }

    /** hasPermissionLevel */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException(() -> "A player is required to run this command here");
        }
        return player;
    }

    /** sendError: shown in red */
    public void method_9213(class_2561 message) {
        output.accept("(red) " + message.getString());
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get().getString());
    }
}
