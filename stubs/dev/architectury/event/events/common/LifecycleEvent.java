// Replacement for Architectury API's server lifecycle events.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;

import net.minecraft.server.MinecraftServer;

public final class LifecycleEvent {
    public static final Event<ServerState> SERVER_BEFORE_START = new Event<>(listeners -> server -> listeners.forEach(listener -> listener.stateChanged(server)));
    public static final Event<ServerState> SERVER_STOPPED = new Event<>(listeners -> server -> listeners.forEach(listener -> listener.stateChanged(server)));

    private LifecycleEvent() {
    }

    public interface ServerState {
        void stateChanged(MinecraftServer server);
    }
}
