// Stand-in for the host that runs the mod: the Fabric loader's start and a singleplayer Minecraft
// 1.20.1 game (client, integrated server, one player), driven by chat lines typed on standard
// input, with each HUD frame that changes printed as text.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

public final class Game {
    public static Path gameDir = Path.of("run");

    public final class_310 client;
    public final MinecraftServer server;
    public final class_3222 player;
    private final PrintStream out;
    private final class_2168 playerSource;
    private List<String> frame = List.of();
    private int ticks;

    /**
     * Runs every "main" entrypoint, then every "client" one, of each fabric.mod.json on the class
     * path; then builds the client, the server with the player online at level 4, registers the
     * commands and starts the server.
     */
    public static Game boot(Path dir, PrintStream out) throws Exception {
        gameDir = dir;
        List<JsonObject> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                entrypoints.add(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints"));
            }
        }
        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : entrypoints) {
                for (JsonElement entry : mod.has(kind) ? mod.getAsJsonArray(kind) : new JsonArray()) {
                    String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    Object instance = Class.forName(name).getConstructor().newInstance();
                    if (kind.equals("main")) {
                        ((ModInitializer) instance).onInitialize();
                    } else {
                        ((ClientModInitializer) instance).onInitializeClient();
                    }
                }
            }
        }
        return new Game(out);
    }

    private Game(PrintStream out) throws Exception {
        this.out = out;
        class_315 options = new class_315();
        Path optionsFile = gameDir.resolve("options.txt");
        if (Files.exists(optionsFile)) {
            for (String line : Files.readAllLines(optionsFile)) {
                if (line.startsWith("lang:")) {
                    options.field_1883 = line.substring(5).trim();
                }
            }
        }
        client = new class_310(options);
        UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));
        client.field_1724 = new class_746(uuid);
        server = new MinecraftServer(line -> out.println("[Server] " + line));
        player = new class_3222(server, uuid, "Player", client);
        server.method_3760().players.add(player);
        playerSource = new class_2168(server, player, "Player", 4, line -> out.println("[chat] " + line));

        CommandDispatcher<class_2168> dispatcher = server.method_3734().method_9235();
        dispatcher.register(class_2170.method_9247("say").requires(source -> source.method_9259(2))
            .then(class_2170.method_9244("message", StringArgumentType.greedyString()).executes(c -> {
                out.println("[chat] [" + c.getSource().method_9214() + "] " + StringArgumentType.getString(c, "message"));
                return 1;
            })));
        CommandRegistrationEvent.EVENT.invoker().register(dispatcher, new class_7157() { }, class_2170.class_5364.INTEGRATED);
        LifecycleEvent.SERVER_STARTING.invoker().stateChanged(server);
    }

    /**
     * One game tick: the server's post-tick, the client's queued tasks, the client's post-tick, then
     * a HUD frame, printed when it differs from the one before.
     */
    public void tick() {
        ticks++;
        TickEvent.SERVER_POST.invoker().tick(server);
        for (Runnable task; (task = client.tasks.poll()) != null; ) {
            task.run();
        }
        ClientTickEvent.CLIENT_POST.invoker().tick(client);
        class_332 graphics = new class_332();
        ClientGuiEvent.RENDER_HUD.invoker().renderHud(graphics, 0f);
        if (!graphics.drawn.equals(frame)) {
            out.println("[HUD] tick " + ticks + (graphics.drawn.isEmpty() ? ": nothing drawn" : ":"));
            graphics.drawn.forEach(line -> out.println("[HUD]   " + line));
        }
        frame = graphics.drawn;
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** What the last frame drew, one line a fill or text. */
    public List<String> frame() {
        return frame;
    }

    /**
     * A line typed in chat: "/..." runs as the player's command and returns its result; a line that
     * ends in a Tab prints the completions; anything else is said in chat.
     */
    public int chat(String line) {
        if (line.endsWith("\t")) {
            String input = line.substring(line.startsWith("/") ? 1 : 0, line.length() - 1);
            out.println("[tab] " + String.join("  ", server.method_3734().method_9235()
                .getCompletionSuggestions(input, playerSource).join().getList()));
            return 0;
        }
        line = line.trim();
        if (line.startsWith("/")) {
            return server.method_3734().method_44252(playerSource, line);
        }
        if (!line.isEmpty()) {
            out.println("[chat] <Player> " + line);
        }
        return 0;
    }

    public void stop() {
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(server);
    }

    /** Start: [--gameDir DIR]; 20 ticks a second until the input ends or the game is asked to stop. */
    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 1 && args[0].equals("--gameDir") ? args[1] : "run");
        Game game = boot(dir, System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        AtomicBoolean ended = new AtomicBoolean();
        Thread input = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                // the input is over either way
            }
            ended.set(true);
        }, "Chat input");
        input.setDaemon(true);
        input.start();
        long next = System.nanoTime();
        while (!game.client.stopRequested) {
            boolean over = ended.get();
            for (String line; (line = lines.poll()) != null; ) {
                game.chat(line);
            }
            if (over) {
                break;
            }
            game.tick();
            next += 50_000_000L;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
        game.stop();
        System.exit(0);
    }
}
