// Replacement for Architectury API's client tick events.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;

import net.minecraft.client.Minecraft;

public final class ClientTickEvent {
    public static final Event<Client> CLIENT_PRE = new Event<>(listeners -> client -> listeners.forEach(listener -> listener.tick(client)));
    public static final Event<Client> CLIENT_POST = new Event<>(listeners -> client -> listeners.forEach(listener -> listener.tick(client)));

    private ClientTickEvent() {
    }

    public interface Client {
        void tick(Minecraft client);
    }
}
