// Stand-in for Minecraft's integrated server: one world, its players, lifecycle and tick events for
// Architectury's hooks, and the measured length of the ticks it has run.
package net.minecraft.server;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Minecraft's server keeps several levels and waits out each 50 ms tick; this one has a single
 * overworld and ticks once per tickServer() call with no waiting.
 */
public class MinecraftServer {
    private static final int TICK_SAMPLES = 100;

    private final ServerLevel level = new ServerLevel(this);
    private final List<ServerPlayer> players = new ArrayList<>();
    private final long[] tickTimesNanos = new long[TICK_SAMPLES];
    private int tickCount;

    public ServerLevel overworld() {
        return this.level;
    }

    public void placeNewPlayer(ServerPlayer player, ClientPacketListener client, int latency) {
        player.connection = new ServerGamePacketListenerImpl(player, client, latency);
        this.players.add(player);
    }

    public int getPlayerCount() {
        return this.players.size();
    }

    public void start() {
        LifecycleEvent.SERVER_BEFORE_START.invoker().stateChanged(this);
    }

    public void tickServer() {
        long start = System.nanoTime();
        this.level.chunkMap.tick(this.players);
        for (ServerPlayer player : this.players) {
            player.tick();
            player.connection.tick();
        }
        TickEvent.SERVER_POST.invoker().tick(this);
        this.tickTimesNanos[this.tickCount++ % TICK_SAMPLES] = System.nanoTime() - start;
    }

    public long getAverageTickTimeNanos() {
        int samples = Math.min(this.tickCount, TICK_SAMPLES);
        long total = 0L;
        for (int i = 0; i < samples; i++) {
            total += this.tickTimesNanos[i];
        }
        return samples == 0 ? 0L : total / samples;
    }

    public void stop() {
        LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(this);
    }
}
