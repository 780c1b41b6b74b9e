package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvebex.client.HighSpecNoticeScreen;
import com.norvebex.worker.ChunkWorkerPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Shared by the tests: a fresh game directory, players joining a stand-in server, the log, private fields. */
final class TestGame {
    static final Path CONFIG = Path.of("config").toAbsolutePath();

    record Joined(ServerPlayer player, ClientPacketListener client) {
    }

    private TestGame() {
    }

    static void freshSettings() throws IOException {
        if (Files.exists(CONFIG)) {
            try (Stream<Path> files = Files.walk(CONFIG)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Files.createDirectories(CONFIG);
    }

    static String settingsFile() throws IOException {
        return Files.readString(CONFIG.resolve("seamlesschunks.properties"));
    }

    /** A player at spawn looking along yRot (0 = +z, -90 = +x), joined with its own client. */
    static Joined join(MinecraftServer server, int ping, float yRot) {
        ServerPlayer player = new ServerPlayer(server.overworld(), 8.0, 8.0, yRot);
        ClientPacketListener client = new ClientPacketListener();
        server.placeNewPlayer(player, client, ping);
        return new Joined(player, client);
    }

    /** What a loader entry registers for the server: the worker pool at server start, statistics every 400 ticks. */
    static void assertServerPartsRegistered() {
        MinecraftServer server = new MinecraftServer();
        server.start();
        assertTrue(ChunkWorkerPool.isActive());
        String log = log(() -> {
            join(server, 5, 0.0F);
            for (int tick = 0; tick < 400; tick++) {
                server.tickServer();
            }
        });
        assertTrue(log.contains("Server chunk load"), log);
    }

    /** What a loader entry registers for the client: its init, whose notice opens on this 8-core machine. */
    static void assertClientInitRegistered(Minecraft minecraft) {
        minecraft.start();
        minecraft.tick();
        assertInstanceOf(HighSpecNoticeScreen.class, minecraft.gui.screen());
    }

    static String log(Runnable action) {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setErr(original);
        }
        return captured.toString();
    }

    static long count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Class<?> type = owner instanceof Class<?> c ? c : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner instanceof Class<?> ? null : owner);
    }
}
