/*
 * Builds the subtitles command tree and sends each subcommand to a handler that drives the
 * SubtitleManager obtained from MCCore. register sets up the keywords list, clear, show, run and
 * reload, each with its player, duration, text or file arguments. Brigadier parses the input, and
 * the executes lambdas pull the targets, duration, text or file name out of the context and call a
 * private handler with plain values. Each handler loops over the targets, leaves the per-player
 * work to the manager, and reports back to the command source, returning 1 on success and 0 when
 * it refuses. The show form also reads a fallback duration from MCCore's ConfigManager. The run
 * form's completions come from the same name set that list prints and reload refreshes.
 */
package Solbelix.commands;

import Solbelix.MCCore;
import Solbelix.subtitles.SubtitleManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Holds only static members and keeps no state between runs, so every invocation reads the manager
 * and the config at the time it runs.
 */
public class SubtitleCommand {
        /**
         * The whole tree hangs off the single subtitles root, and Brigadier checks a node's
         * requires predicate before its children, so that one predicate gates every subcommand.
         * Text arguments use greedyString, which takes the rest of the input, so each text node
         * must be a leaf with nothing after it. Positions come only from the fixed strings in the
         * tree, so showSubtitle only ever receives top, mid or bottom.
         */
        public static void register(CommandDispatcher<class_2168> dispatcher) {
                // "show <players>" alone runs with empty text, the config default duration and
                // mid. The duration node has no executes of its own, so "show <players> 100" with
                // no text is rejected as incomplete. After the duration, Brigadier picks a
                // matching keyword over the text argument. "show <players> 100 top Hola" gives top
                // and "Hola", while "show <players> 100 Hola mundo" gives mid and "Hola mundo", so
                // text whose first word is exactly top, mid or bottom selects that position. The
                // bare "clear" acts on the source's own class_3222 from method_9207, wrapped in a
                // one-element list.
                dispatcher.register(
                                class_2170.method_9247("subtitles")
                                                .requires(source -> source
                                                                .method_9259(2))
                                                .then(class_2170.method_9247("list")
                                                                .executes(SubtitleCommand::listSubtitleFiles))
                                                .then(class_2170.method_9247("clear")
                                                                .executes(c -> SubtitleCommand.clearSubtitles(c,
                                                                                List.of(c.getSource()
                                                                                                .method_9207())))
                                                                .then(class_2170
                                                                                .method_9244("players",
                                                                                                class_2186.method_9308())
                                                                                .executes(c -> SubtitleCommand
                                                                                                .clearSubtitles(c,
                                                                                                                class_2186
                                                                                                                                .method_9312(c, "players")))))
                                                .then(class_2170.method_9247("show")
                                                                .then(class_2170
                                                                                .method_9244("players",
                                                                                                class_2186.method_9308())
                                                                                .executes(c -> SubtitleCommand
                                                                                                .showSubtitle(
                                                                                                                c,
                                                                                                                class_2186
                                                                                                                                .method_9312(c, "players"),
                                                                                                                "",
                                                                                                                MCCore.getConfigManager()
                                                                                                                                .getDefaultSubtitleDuration(),
                                                                                                                "mid"))
                                                                                .then(class_2170
                                                                                                .method_9244("duration",
                                                                                                                IntegerArgumentType
                                                                                                                                .integer(1,
                                                                                                                                                6000))
                                                                                                .then(class_2170
                                                                                                                .method_9247("top")
                                                                                                                .then(class_2170
                                                                                                                                .method_9244(
                                                                                                                                                "text",
                                                                                                                                                StringArgumentType
                                                                                                                                                                .greedyString())
                                                                                                                                .executes(c -> SubtitleCommand
                                                                                                                                                .showSubtitle(
                                                                                                                                                                c,
                                                                                                                                                                class_2186.method_9312(
                                                                                                                                                                                c, "players"),
                                                                                                                                                                StringArgumentType
                                                                                                                                                                                .getString(
                                                                                                                                                                                                c,
                                                                                                                                                                                                "text"),
                                                                                                                                                                IntegerArgumentType
                                                                                                                                                                                .getInteger(
                                                                                                                                                                                                c,
                                                                                                                                                                                                "duration"),
                                                                                                                                                                "top"))))
                                                                                                .then(class_2170
                                                                                                                .method_9247("mid")
                                                                                                                .then(class_2170
                                                                                                                                .method_9244(
                                                                                                                                                "text",
                                                                                                                                                StringArgumentType
                                                                                                                                                                .greedyString())
                                                                                                                                .executes(c -> SubtitleCommand
                                                                                                                                                .showSubtitle(
                                                                                                                                                                c,
                                                                                                                                                                class_2186.method_9312(
                                                                                                                                                                                c, "players"),
                                                                                                                                                                StringArgumentType
                                                                                                                                                                                .getString(
                                                                                                                                                                                                c,
                                                                                                                                                                                                "text"),
                                                                                                                                                                IntegerArgumentType
                                                                                                                                                                                .getInteger(
                                                                                                                                                                                                c,
                                                                                                                                                                                                "duration"),
                                                                                                                                                                "mid"))))
                                                                                                .then(class_2170
                                                                                                                .method_9247("bottom")
                                                                                                                .then(class_2170
                                                                                                                                .method_9244(
                                                                                                                                                "text",
                                                                                                                                                StringArgumentType
                                                                                                                                                                .greedyString())
                                                                                                                                .executes(c -> SubtitleCommand
                                                                                                                                                .showSubtitle(
                                                                                                                                                                c,
                                                                                                                                                                class_2186.method_9312(
                                                                                                                                                                                c, "players"),
                                                                                                                                                                StringArgumentType
                                                                                                                                                                                .getString(
                                                                                                                                                                                                c,
                                                                                                                                                                                                "text"),
                                                                                                                                                                IntegerArgumentType
                                                                                                                                                                                .getInteger(
                                                                                                                                                                                                c,
                                                                                                                                                                                                "duration"),
                                                                                                                                                                "bottom"))))
                                                                                                .then(class_2170
                                                                                                                .method_9244(
                                                                                                                                "text",
                                                                                                                                StringArgumentType
                                                                                                                                                .greedyString())
                                                                                                                .executes(c -> SubtitleCommand
                                                                                                                                .showSubtitle(
                                                                                                                                                c,
                                                                                                                                                class_2186.method_9312(
                                                                                                                                                                c, "players"),
                                                                                                                                                StringArgumentType
                                                                                                                                                                .getString(
                                                                                                                                                                                c,
                                                                                                                                                                                "text"),
                                                                                                                                                IntegerArgumentType
                                                                                                                                                                .getInteger(
                                                                                                                                                                                c,
                                                                                                                                                                                "duration"),
                                                                                                                                                "mid"))))))
                                                .then(class_2170.method_9247("run")
                                                                .then(class_2170
                                                                                .method_9244("players",
                                                                                                class_2186.method_9308())
                                                                                .then(class_2170.method_9244(
                                                                                                "subtitle_file",
                                                                                                StringArgumentType
                                                                                                                .word())
                                                                                                .suggests(SubtitleCommand::suggestSubtitleFiles)
                                                                                                .executes(c -> SubtitleCommand
                                                                                                                .runSubtitleFile(
                                                                                                                                c,
                                                                                                                                class_2186
                                                                                                                                                .method_9312(c, "players"),
                                                                                                                                StringArgumentType
                                                                                                                                                .getString(c,
                                                                                                                                                                "subtitle_file"))))))
                                                .then(class_2170.method_9247("reload")
                                                                .executes(SubtitleCommand::reloadSubtitleFiles)));
        }

        /**
         * Prints the names the manager knows. An empty set is sent through method_9213 and yields
         * 0. Otherwise the names are joined with ", " in the set's iteration order, so a set of
         * intro and final prints either "intro, final" or "final, intro" after the prefix.
         */
        private static int listSubtitleFiles(CommandContext<class_2168> context) {
                Set<String> fileNames = MCCore.getSubtitleManager().getSubtitleFileNames();

                // Returning 0 here lets the command's result tell "nothing to list" apart from a
                // real listing.
                if (fileNames.isEmpty()) {
                        context.getSource()
                                        .method_9213(
                                                        class_2561.method_43470("No hay archivos de subtítulos disponibles."));
                        return 0;
                } else {
                        // The text is built inside a supplier, so when the join runs depends on
                        // what method_9226 does with it. This call passes false where the other
                        // handlers pass true.
                        context.getSource().method_9226(() -> class_2561
                                        .method_43470("Archivos de subtítulos disponibles: "
                                                        + String.join(", ", fileNames)), false);
                }

                // Reached only after the non-empty branch, because the empty branch has already
                // returned 0.
                return 1;
        }

        /**
         * Cancels subtitles for each target and reports the number of targets, not the number of
         * subtitles stopped. The manager's work is not inspected, so three matched players always
         * give "Subtítulos eliminados para 3 jugador(es)".
         */
        private static int clearSubtitles(CommandContext<class_2168> context, Collection<class_3222> players) {
                SubtitleManager manager = MCCore.getSubtitleManager();

                // Every cancel runs before any feedback is sent. An exception from the manager
                // ends the loop, and no message is sent.
                for (class_3222 player : players) {
                        manager.cancelSubtitles(player);
                }

                // The supplier captures players, so the count is read from the collection when the
                // message is built.
                context.getSource()
                                .method_9226(() -> class_2561
                                                .method_43470("Subtítulos eliminados para " + players.size()
                                                                + " jugador(es)"),
                                                true);
                return 1;
        }

        /**
         * Sends the same text, duration and position to every target without checking them here.
         * The bare show form's empty text and config duration, which sits outside the 1 to 6000
         * argument check, reach the manager unchanged. For example, "show <players> 200 bottom
         * Hola" with two targets calls manager.showSubtitle twice with ("Hola", 200, "bottom") and
         * reports "Mostrando subtítulo a 2 jugador(es) en posición 'bottom'".
         */
        private static int showSubtitle(CommandContext<class_2168> context, Collection<class_3222> players, String text,
                        int durationTicks, String position) {
                SubtitleManager manager = MCCore.getSubtitleManager();

                // One manager call per player, in the collection's order.
                for (class_3222 player : players) {
                        manager.showSubtitle(player, text, durationTicks, position);
                }

                // Echoes the chosen position so the sender can see which keyword the parser
                // matched.
                context.getSource()
                                .method_9226(() -> class_2561
                                                .method_43470("Mostrando subtítulo a " + players.size()
                                                                + " jugador(es) en posición '" + position + "'"),
                                                true);
                // Returns 1 whatever the target count, so the result doesn't say how many players
                // got the subtitle.
                return 1;
        }

        /**
         * Plays a named file for each target after checking that it exists. The word is typed
         * freely, so suggestions don't ensure it is a known name.
         */
        private static int runSubtitleFile(CommandContext<class_2168> context, Collection<class_3222> players,
                        String subtitleFile) {
                SubtitleManager manager = MCCore.getSubtitleManager();

                // Checked once for all targets and before any player is touched. An unknown name
                // such as a typo ends with an error and 0, and no playback starts.
                if (!manager.hasSubtitleFile(subtitleFile)) {
                        context.getSource().method_9213(class_2561
                                        .method_43470("El archivo de subtítulos '" + subtitleFile + "' no existe."));
                        return 0;
                }

                // Each player gets its own playSubtitleFile call with the same name. What happens
                // to an earlier run for that player is decided by the manager.
                for (class_3222 player : players) {
                        manager.playSubtitleFile(player, subtitleFile);
                }

                // For example, four targets and the file intro give "Reproduciendo subtítulos
                // 'intro' para 4 jugador(es)".
                context.getSource()
                                .method_9226(() -> class_2561
                                                .method_43470("Reproduciendo subtítulos '" + subtitleFile + "' para "
                                                                + players.size() + " jugador(es)"),
                                                true);
                return 1;
        }

        /**
         * Asks the manager to reload every file. No outcome is inspected, so the success message
         * follows whenever the call returns normally, and a thrown exception skips it. list, run's
         * existence check and the suggestions all query the manager at call time, so they see the
         * reloaded names at once.
         */
        private static int reloadSubtitleFiles(CommandContext<class_2168> context) {
                MCCore.getSubtitleManager().loadAllSubtitleFiles();
                context.getSource().method_9226(() -> class_2561.method_43470("Archivos de subtítulos recargados"), true);
                return 1;
        }

        /**
         * Brigadier calls this when completions for subtitle_file are requested. It reads the name
         * set fresh each time, so files picked up by a reload appear without registering the
         * command again. The set and builder go to class_2172.method_9265, and its future is
         * returned as is.
         */
        private static CompletableFuture<Suggestions> suggestSubtitleFiles(CommandContext<class_2168> context,
                        SuggestionsBuilder builder) {
                return class_2172.method_9265(MCCore.getSubtitleManager().getSubtitleFileNames(), builder);
        }
}
