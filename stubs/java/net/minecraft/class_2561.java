// Stand-in for Minecraft's Text (intermediary class_2561): a chat text, here a plain string.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    /** literal */
    static class_2561 method_43470(String string) {
        return () -> string;
    }
}
