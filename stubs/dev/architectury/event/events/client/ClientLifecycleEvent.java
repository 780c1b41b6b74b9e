// Replacement for Architectury API's client lifecycle events.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;

import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvent {
    public static final Event<ClientState> CLIENT_STARTED = new Event<>(listeners -> client -> listeners.forEach(listener -> listener.stateChanged(client)));

    private ClientLifecycleEvent() {
    }

    public interface ClientState {
        void stateChanged(Minecraft client);
    }
}
