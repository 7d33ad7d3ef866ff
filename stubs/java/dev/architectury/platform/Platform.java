// Stand-in for Architectury API's Platform on a Fabric host.
package dev.architectury.platform;

import java.nio.file.Path;

import standin.Game;

public final class Platform {
    /** <game dir>/config */
    public static Path getConfigFolder() {
        return Game.gameDir.resolve("config");
    }

    public static boolean isForge() {
        return false;
    }
}
