// Stand-in for Brigadier's CommandDispatcher (not served by any reachable registry): holds the
// command tree, runs a command line against a source and completes a partly typed one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.children.removeIf(child -> child.name.equals(node.name));
        root.children.add(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parse(root, reader, source, arguments);
        if (node.command == null) {
            throw unknown(reader);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Reads the rest of the line below node and returns the node it ends on. A child literal that
     * matches the next word is the only one tried; otherwise each argument child in turn, and the
     * first error is thrown when none fits.
     */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            return node;
        }
        if (node != root) {
            reader.skip();
        }
        int start = reader.getCursor();
        String word = reader.readWord();
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.children) {
            if (!child.requirement.test(source)) {
                continue;
            }
            if (child.type == null && child.name.equals(word)) {
                candidates = List.of(child);
                break;
            }
            if (child.type != null) {
                candidates.add(child);
            }
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                if (child.type == null) {
                    reader.readWord();
                } else {
                    parsed.put(child.name, child.type.parse(reader));
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException(
                        () -> "Expected whitespace to end one argument, but found trailing data",
                        reader.getString(), reader.getCursor());
                }
                CommandNode<S> end = parse(child, reader, source, parsed);
                arguments.putAll(parsed);
                return end;
            } catch (CommandSyntaxException e) {
                error = error == null ? e : error;
            }
        }
        reader.setCursor(start);
        throw error != null ? error : unknown(reader);
    }

    private static CommandSyntaxException unknown(StringReader reader) {
        return new CommandSyntaxException(() -> "Unknown or incomplete command", reader.getString(), reader.getCursor());
    }

    /** Completions for the last word of input, from the node that the words before it reach. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        Map<String, Object> arguments = new HashMap<>();
        try {
            CommandNode<S> node = start == 0 ? root
                : parse(root, new StringReader(input.substring(0, start - 1)), source, arguments);
            for (CommandNode<S> child : node.children) {
                if (!child.requirement.test(source)) {
                    continue;
                }
                if (child.type == null && child.name.startsWith(builder.getRemaining())) {
                    builder.suggest(child.name);
                } else if (child.suggestions != null) {
                    child.suggestions.getSuggestions(new CommandContext<>(source, arguments),
                        new SuggestionsBuilder(input, start)).join().getList().forEach(builder::suggest);
                }
            }
        } catch (CommandSyntaxException e) {
            // nothing to complete after input that does not parse
        }
        return builder.buildFuture();
    }
}
