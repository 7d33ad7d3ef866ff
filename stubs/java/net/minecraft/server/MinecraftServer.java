// Stand-in for Minecraft's integrated server: its players, its commands and its console source.
package net.minecraft.server;

import java.util.function.Consumer;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final class_2168 console;

    public MinecraftServer(Consumer<String> consoleOutput) {
        console = new class_2168(this, null, "Server", 4, consoleOutput);
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getCommandManager */
    public class_2170 method_3734() {
        return commandManager;
    }

    /** getCommandSource: level 4, prints to the console */
    public class_2168 method_3739() {
        return console;
    }
}
