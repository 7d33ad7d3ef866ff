// Stand-in for Brigadier's Message (not served by any reachable registry): a text shown to a
// command's user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
