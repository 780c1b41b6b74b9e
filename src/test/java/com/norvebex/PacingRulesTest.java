/*
 * Checks the two pacing formulas directly. The network multiplier comes from ping, unacknowledged
 * batches against their limit, and a boolean flag. The fair-share multiplier comes from average
 * tick time and player count. Each formula is checked under compatibility mode and with its own
 * switch off, and every test starts from default settings.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.metrics.ChunkLoadMetrics;
import com.norvebex.network.NetworkRateAdapter;
import com.norvebex.server.ServerLoadBalancer;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PacingRulesTest {
    @BeforeEach
    void defaults() throws Exception {
        TestGame.freshSettings();
        SeamlessChunksConfig.resetToDefaults();
    }

    @Test
    void networkMultiplierFollowsPingBandsAndUnacknowledgedFill() {
        // With the last argument true, the top value of 1.4 is returned even at 500 ms ping.
        assertEquals(1.4F, NetworkRateAdapter.computeMultiplier(500, 0, 8, true));
        // Ping bands with nothing unacknowledged: 30 ms gives 1.4, 90 gives 1.2, 150 gives 1.0 and
        // 900 gives 0.35.
        assertEquals(1.4F, NetworkRateAdapter.computeMultiplier(30, 0, 8, false));
        assertEquals(1.2F, NetworkRateAdapter.computeMultiplier(90, 0, 8, false), 0.0001F);
        // 3 of 8 unacknowledged leaves the 150 ms band value of 1.0 unchanged.
        assertEquals(1.0F, NetworkRateAdapter.computeMultiplier(150, 3, 8, false));
        assertEquals(0.35F, NetworkRateAdapter.computeMultiplier(900, 0, 8, false));
        // Fill scales the band value: 4 of 8 gives 1.4 × 0.85, 6 of 8 gives 1.4 × 0.7, and a full
        // 8 of 8 gives 0.7, which is half of 1.4.
        assertEquals(1.4F * 0.85F, NetworkRateAdapter.computeMultiplier(5, 4, 8, false), 0.0001F);
        assertEquals(1.4F * 0.7F, NetworkRateAdapter.computeMultiplier(5, 6, 8, false), 0.0001F);
        assertEquals(0.7F, NetworkRateAdapter.computeMultiplier(5, 8, 8, false), 0.0001F);
        // A limit of 0 means fill is not applied, so 3 unacknowledged still gives 1.4.
        assertEquals(1.4F, NetworkRateAdapter.computeMultiplier(5, 3, 0, false));

        SeamlessChunksConfig.setCompatibilityMode(true);
        // Compatibility mode narrows the range to 1.15 at best and 0.75 at worst.
        assertEquals(1.15F, NetworkRateAdapter.computeMultiplier(5, 0, 8, false));
        assertEquals(0.75F, NetworkRateAdapter.computeMultiplier(900, 8, 8, false));
        SeamlessChunksConfig.setNetworkAdaptationEnabled(false);
        // With network adaptation off, the result is a flat 1.0 even for the worst inputs.
        assertEquals(1.0F, NetworkRateAdapter.computeMultiplier(900, 8, 8, false));
    }

    @Test
    void fairShareFollowsTpsAndPlayerCount() {
        // 50 ms ticks, which is 20 TPS, give 1.0 with no players or one player.
        assertEquals(1.0F, ServerLoadBalancer.computeFairShareMultiplier(server(50, 0)));
        assertEquals(1.0F, ServerLoadBalancer.computeFairShareMultiplier(server(50, 1)));
        // 100 ms ticks, which is 10 TPS, with 4 players give 0.625, and the 10 TPS value is
        // recorded in the metrics.
        assertEquals(0.625F, ServerLoadBalancer.computeFairShareMultiplier(server(100, 4)));
        assertEquals(10.0, ChunkLoadMetrics.lastServerTps());
        // 1000 ms ticks, which is 1 TPS, with 4 players give 0.25 + 0.75 × 0.35.
        assertEquals(0.25F + 0.75F * 0.35F, ServerLoadBalancer.computeFairShareMultiplier(server(1000, 4)), 0.0001F);

        SeamlessChunksConfig.setCompatibilityMode(true);
        // Compatibility mode gives 0.85 for the same 10 TPS, 4-player case, and switching fair
        // share off gives 1.0.
        assertEquals(0.85F, ServerLoadBalancer.computeFairShareMultiplier(server(100, 4)));
        SeamlessChunksConfig.setMultiplayerFairShareEnabled(false);
        assertEquals(1.0F, ServerLoadBalancer.computeFairShareMultiplier(server(100, 4)));
    }

    /** A server whose ticks took tickMillis on average, with the given number of players. */
    private static MinecraftServer server(long tickMillis, int players) {
        // An anonymous subclass overrides only these two getters, so the balancer sees exactly the
        // chosen tick time and player count.
        return new MinecraftServer() {
            @Override
            public long getAverageTickTimeNanos() {
                // Milliseconds are converted to the nanoseconds the getter returns: 100 ms gives
                // 100,000,000.
                return tickMillis * 1_000_000L;
            }

            @Override
            public int getPlayerCount() {
                return players;
            }
        };
    }
}
