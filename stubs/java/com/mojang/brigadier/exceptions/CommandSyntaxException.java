// Stand-in for Brigadier's CommandSyntaxException: a readable error, with the place in the input
// where it was found when there is one.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return message.getString();
        }
        int from = Math.max(0, cursor - 10);
        return message.getString() + " at position " + cursor + ": " + (from > 0 ? "..." : "")
            + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
