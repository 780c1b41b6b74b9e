/*
 * Checks the client's desired chunks per tick as three inputs change: the boost multiplier, a ping
 * factor from the joined world's login, and the optimizations switch.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvebex.config.SeamlessChunksConfig;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ChunkBatchSizeCalculator;
import net.minecraft.client.multiplayer.ClientPacketListener;

import org.junit.jupiter.api.Test;

class ClientBoostTest {
    @Test
    void desiredRateIsBoostedByMultiplierAndPingWithAFloorAndVanillaWhenOff() throws Exception {
        TestGame.freshSettings();
        Minecraft minecraft = new Minecraft();
        ChunkBatchSizeCalculator unmeasured = new ChunkBatchSizeCalculator();

        // Defaults give 32 before any world is joined, compared with the 10 returned once
        // optimizations are off.
        assertEquals(32.0F, unmeasured.getDesiredChunksPerTick());
        SeamlessChunksConfig.setClientBoostMultiplier(5.0F);
        // A multiplier of 5 gives 10 × 5 = 50, with no ping factor while no world is joined.
        assertEquals(50.0F, unmeasured.getDesiredChunksPerTick());

        UUID player = UUID.randomUUID();
        ClientPacketListener lan = new ClientPacketListener();
        lan.handleLogin(null, player, 5);
        minecraft.joinWorld(lan, player);
        // A 5 ms login ping raises it to 50 × 1.25 = 62.5.
        assertEquals(62.5F, unmeasured.getDesiredChunksPerTick());
        ClientPacketListener far = new ClientPacketListener();
        far.handleLogin(null, player, 300);
        minecraft.joinWorld(far, player);
        // A 300 ms ping scales it down to 50 × 0.7 = 35.
        assertEquals(35.0F, unmeasured.getDesiredChunksPerTick(), 0.001F);
        // A fresh login on the already-joined listener replaces the ping, and 90 ms gives 50 ×
        // 1.125 = 56.25.
        far.handleLogin(null, player, 90);
        assertEquals(56.25F, unmeasured.getDesiredChunksPerTick(), 0.001F);

        SeamlessChunksConfig.setOptimizationsEnabled(false);
        // With optimizations off the result is the plain 10, whatever the multiplier and ping.
        assertEquals(10.0F, unmeasured.getDesiredChunksPerTick());
    }
}
