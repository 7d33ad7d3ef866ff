// Stand-in for Minecraft's EntityArgumentType (intermediary class_2186), players only: a selector
// (@a, @p, @s, @r) or a player name, resolved against the online players when the command runs.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

public class class_2186 implements ArgumentType<String> {

    /** players */
    public static class_2186 method_9308() {
        return new class_2186();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String token = reader.readWord();
        // Bracketed selectors like @a[limit=1] fail here; Minecraft reads their options.
        if (token.isEmpty() || token.startsWith("@") && !Set.of("@a", "@p", "@s", "@r").contains(token)) {
            reader.setCursor(start);
            throw new CommandSyntaxException(() -> token.isEmpty() ? "Expected name or selector"
                : "Unknown selector type '" + token + "'", reader.getString(), start);
        }
        // Yields the raw token, not an EntitySelector as Minecraft does.
        return token;
    }

    /** getPlayers */
    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        class_2168 source = context.getSource();
        List<class_3222> online = source.server.method_3760().players;
        List<class_3222> found = new ArrayList<>();
        for (class_3222 player : online) {
            boolean self = player == source.player;
            // @p means the caller, else the first listed player, not Minecraft's nearest;
            // selectors skip Minecraft's permission check.
            if (selector.equals("@a") || selector.equals("@s") && self
                    || selector.equals("@p") && (self || source.player == null && found.isEmpty())
                    || player.method_5477().getString().equalsIgnoreCase(selector)) {
                found.add(player);
            }
        }
        if (selector.equals("@r") && !online.isEmpty()) {
            found.add(online.get(ThreadLocalRandom.current().nextInt(online.size())));
        }
        if (found.isEmpty()) {
            throw new CommandSyntaxException(() -> "No player was found");
        }
        return found;
    }
}
