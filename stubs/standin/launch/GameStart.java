// Stand-in for the game's and the mod loaders' start. It runs the mod's real entries as the loader does
// (NeoForge: constructs the @Mod class; Fabric: runs fabric.mod.json's entrypoints) on the client, then
// plays one short session on the stand-in game, printing each screen as it opens: the client starts, an
// integrated server runs 800 ticks with one walking player per ping given, the pause menu's SC button
// opens the config screen, one option is changed and saved, and the settings are reset.
// Usage: GameStart neoforge|fabric PING_MS[,PING_MS...]   (run with the weaving agent, see README)
package standin.launch;

import com.google.gson.Gson;
import com.norvebex.client.HighSpecNoticeScreen;
import com.norvebex.metrics.ChunkLoadMetrics;

import dev.architectury.platform.Platform;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.gui.YACLScreen;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class GameStart {
    private static final int SERVER_TICKS = 800;
    private static final double WALK_SPEED = 0.3;

    private static Screen shown;

    private GameStart() {
    }

    public static void main(String[] args) throws Exception {
        String loader = args[0];
        int[] pings = Arrays.stream(args[1].split(",")).mapToInt(Integer::parseInt).toArray();
        Minecraft minecraft = new Minecraft();
        if ("neoforge".equals(loader)) {
            loadNeoForge(Dist.CLIENT);
        } else if ("fabric".equals(loader)) {
            loadFabric();
        } else {
            throw new IllegalArgumentException("Unknown loader " + loader + ": neoforge or fabric");
        }

        minecraft.start();
        show(minecraft);
        for (int tick = 0; tick < 3; tick++) {
            minecraft.tick();
            show(minecraft);
        }
        if (minecraft.gui.screen() instanceof HighSpecNoticeScreen) {
            act(minecraft, "Don't show this again");
            act(minecraft, "OK");
        }

        MinecraftServer server = new MinecraftServer();
        server.start();
        List<ClientPacketListener> clients = new ArrayList<>();
        for (int i = 0; i < pings.length; i++) {
            ServerPlayer player = new ServerPlayer(server.overworld(), 0.0, 0.0, 360.0F * i / pings.length);
            Vec3 look = player.getViewVector(1.0F);
            player.setDeltaMovement(new Vec3(look.x * WALK_SPEED, 0.0, look.z * WALK_SPEED));
            ClientPacketListener client = new ClientPacketListener();
            server.placeNewPlayer(player, client, pings[i]);
            clients.add(client);
            if (i == 0) {
                minecraft.joinWorld(client, player.getUUID());
            }
        }
        for (int tick = 0; tick < SERVER_TICKS; tick++) {
            server.tickServer();
            minecraft.tick();
            show(minecraft);
        }
        for (int i = 0; i < pings.length; i++) {
            System.out.println("Player " + (i + 1) + " (ping " + pings[i] + " ms): " + clients.get(i).receivedChunks().size() + " chunks received");
        }
        System.out.println(ChunkLoadMetrics.snapshot());

        minecraft.gui.setScreen(new PauseScreen());
        show(minecraft);
        act(minecraft, "SC");
        if ("neoforge".equals(loader)) {
            System.out.println("Mod list > SeamlessChunks > Config");
            IConfigScreenFactory factory = ModLoadingContext.get().getExtensionPoint(IConfigScreenFactory.class).orElseThrow();
            minecraft.gui.setScreen(factory.createScreen(minecraft, minecraft.gui.screen()));
            show(minecraft);
        }
        Option<Float> maxRate = ((YACLScreen) minecraft.gui.screen()).option(Component.translatable("seamlesschunks.config.max_chunks_per_tick"));
        maxRate.requestSet(300.0F);
        System.out.println("Set Max chunks per tick to 300: pending " + maxRate.pendingValue());
        act(minecraft, "Save Changes");
        print(minecraft.gui.screen(), minecraft);
        act(minecraft, "Reset to defaults");
        server.stop();
        System.out.println("Settings file: " + Platform.getConfigFolder().resolve("seamlesschunks.properties"));
    }

    /** NeoForge: sets the side, then constructs the class annotated @Mod with the mod id of neoforge.mods.toml. */
    public static void loadNeoForge(Dist dist) throws Exception {
        FMLEnvironment.dist = dist;
        Class<?> mod = Class.forName("com.norvebex.neoforge.seamlesschunksNeoForge");
        if (!mod.getAnnotation(Mod.class).value().equals(modId())) {
            throw new IllegalStateException("@Mod id does not match neoforge.mods.toml");
        }
        // NeoForge can also pass the mod's event bus, container and side to a constructor that
        // takes them; only a no-argument constructor is used here, so a class without one throws
        // NoSuchMethodException.
        mod.getDeclaredConstructor().newInstance();
    }

    /** Fabric on a client: runs fabric.mod.json's main entrypoints, then its client entrypoints. */
    @SuppressWarnings("unchecked")
    public static void loadFabric() throws Exception {
        Map<String, Object> modJson;
        try (InputStreamReader reader = new InputStreamReader(resource("fabric.mod.json"), StandardCharsets.UTF_8)) {
            modJson = new Gson().fromJson(reader, Map.class);
        }
        Map<String, List<String>> entrypoints = (Map<String, List<String>>) modJson.get("entrypoints");
        for (String entry : entrypoints.get("main")) {
            // Fabric also accepts a plain class name implementing ModInitializer, a class::field
            // form and object entries with an adapter; here each main entry must be class::method
            // naming a public static no-argument method, or this throws.
            String[] classAndMethod = entry.split("::");
            Class.forName(classAndMethod[0]).getMethod(classAndMethod[1]).invoke(null);
        }
        for (String entry : entrypoints.get("client")) {
            ((ClientModInitializer) Class.forName(entry).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }

    private static String modId() throws IOException {
        String toml = new String(resource("META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        // Takes the first modId in the file, whichever mod entry it belongs to; with none,
        // replaceAll leaves the whole file, which then fails the id check.
        return toml.replaceAll("(?s).*?modId\\s*=\\s*\"([^\"]+)\".*", "$1");
    }

    private static InputStream resource(String name) {
        return GameStart.class.getClassLoader().getResourceAsStream(name);
    }

    private static void act(Minecraft minecraft, String widget) {
        System.out.println("> press " + widget);
        minecraft.gui.press(widget);
        show(minecraft);
    }

    private static void show(Minecraft minecraft) {
        Screen screen = minecraft.gui.screen();
        if (screen == shown) {
            return;
        }
        shown = screen;
        if (screen != null) {
            print(screen, minecraft);
        }
    }

    private static void print(Screen screen, Minecraft minecraft) {
        System.out.println("=== Screen: " + screen.getTitle().getString());
        minecraft.gui.render().forEach(line -> System.out.println("  " + line));
    }
}
