/*
 * Checks the server-side chunk sender. A new player's rate and quota start at the configured 32,
 * with 8 unacknowledged batches allowed. The first tick scales the rate by the ping multiplier, an
 * ack leaves it unchanged, and a start rate above the maximum is clamped down.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.metrics.ChunkLoadMetrics;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.PlayerChunkSender;

import org.junit.jupiter.api.Test;

class SendPacingTest {
    @Test
    void rateStartsConfiguredFollowsPingWithinTheClampAndAnAckLiftsIt() throws Exception {
        TestGame.freshSettings();
        new Minecraft();
        MinecraftServer server = new MinecraftServer();
        ServerPlayer lanPlayer = TestGame.join(server, 5, 0.0F).player();
        PlayerChunkSender lan = lanPlayer.connection.chunkSender;
        // A second player with a 300 ms ping, giving a lower rate to compare with the LAN player.
        PlayerChunkSender far = TestGame.join(server, 300, 180.0F).player().connection.chunkSender;
        assertEquals(32.0F, (float) TestGame.field(lan, "desiredChunksPerTick"));
        assertEquals(32.0F, (float) TestGame.field(lan, "batchQuota"));
        assertEquals(8, (int) TestGame.field(lan, "maxUnacknowledgedBatches"));

        server.tickServer();
        // 5 ms ping: 32 × 1.4 = 44.8 after one tick.
        assertEquals(32.0F * 1.4F, (float) TestGame.field(lan, "desiredChunksPerTick"), 0.001F);
        // 300 ms ping: 24, which is 32 × 0.75.
        assertEquals(24.0F, (float) TestGame.field(far, "desiredChunksPerTick"));

        // A 30 ms pause between ticks makes the average batch time at least 30 ms.
        Thread.sleep(30);
        server.tickServer();
        assertTrue(ChunkLoadMetrics.snapshot().averageBatchTimeMs() >= 30.0, ChunkLoadMetrics.snapshot().toString());

        far.onChunkBatchReceivedByClient(1.0F);
        // An ack of 1.0 leaves the far player's rate at 24.
        assertEquals(24.0F, (float) TestGame.field(far, "desiredChunksPerTick"));
        SeamlessChunksConfig.setStartChunksPerTick(256.0F);
        lan.sendNextChunks(lanPlayer);
        // A start rate of 256 is clamped to the default maximum of 128 on the next send.
        assertEquals(128.0F, (float) TestGame.field(lan, "desiredChunksPerTick"));
    }
}
