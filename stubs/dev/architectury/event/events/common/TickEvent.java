// Replacement for Architectury API's server tick event.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;

import net.minecraft.server.MinecraftServer;

public final class TickEvent {
    public static final Event<Server> SERVER_POST = new Event<>(listeners -> server -> listeners.forEach(listener -> listener.tick(server)));

    private TickEvent() {
    }

    public interface Server {
        void tick(MinecraftServer server);
    }
}
