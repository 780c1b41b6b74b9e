/*
 * Checks that the client logs one chunk-load statistics line per 400 client ticks, and only while
 * in a world. Ticks before joining and the first 399 ticks after joining log nothing. The line's
 * chunk count must match what the listener received. A final step shows that a batch-finished
 * packet delivered on another thread is counted once the client ticks.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvebex.client.metrics.ClientChunkLoadMetrics;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundChunkBatchFinishedPacket;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class ClientStatisticsTest {
    @Test
    void batchesChunksAndAcksLoggedOnceEvery400TicksInAWorld() throws Exception {
        TestGame.freshSettings();
        Minecraft minecraft = new Minecraft();
        ClientChunkLoadMetrics.register();
        // Running 400 ticks with no world and no server must log nothing.
        String outsideWorld = TestGame.log(() -> ticks(minecraft, null, 400));
        MinecraftServer server = new MinecraftServer();
        TestGame.Joined joined = TestGame.join(server, 5, 0.0F);
        minecraft.joinWorld(joined.client(), joined.player().getUUID());

        // The ticks are split 399 + 1 so that the 400th tick's output is captured by itself.
        String early = TestGame.log(() -> ticks(minecraft, server, 399));
        String window = TestGame.log(() -> ticks(minecraft, server, 1));

        assertEquals(0, TestGame.count(outsideWorld + early, "Client chunk load"));
        int chunks = joined.client().receivedChunks().size();
        assertEquals(1, TestGame.count(window, "Client chunk load (last 20s): batches="), window);
        // The logged chunk count must equal the number of chunks the listener actually received.
        assertEquals(1, TestGame.count(window, ", chunks=" + chunks + ", acks="), window);
        assertEquals(1, TestGame.count(window, "desired rate "), window);

        // a batch's end arriving on the network thread is handled, and counted, once on the client thread
        Thread network = new Thread(() -> joined.client().handleChunkBatchFinished(new ClientboundChunkBatchFinishedPacket(7)));
        network.start();
        network.join();
        // Only the client ticks here because the server is null, so this window counts just the
        // handed-over packet: one batch, 7 chunks, one ack.
        String handedOver = TestGame.log(() -> ticks(minecraft, null, 400));
        assertEquals(1, TestGame.count(handedOver, "batches=1, chunks=7, acks=1,"), handedOver);
    }

    /**
     * Each loop ticks the server before the client and skips the server when it is null.
     */
    private static void ticks(Minecraft minecraft, MinecraftServer server, int count) {
        for (int tick = 0; tick < count; tick++) {
            if (server != null) {
                server.tickServer();
            }
            minecraft.tick();
        }
    }
}
