// Stand-in for Minecraft's MinecraftClient (intermediary class_310): options, renderers, window,
// the local player, the tasks queued for the next tick and the request to stop.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;

    /** options */
    public final class_315 field_1690;
    /** gameRenderer */
    public final class_757 field_1773 = new class_757();
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** player: null outside a world */
    public class_746 field_1724;
    public final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public volatile boolean stopRequested;
    private final class_1041 window = new class_1041(427, 240);

    public class_310(class_315 options) {
        this.field_1690 = options;
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** scheduleStop */
    public void method_1592() {
        stopRequested = true;
    }
}
