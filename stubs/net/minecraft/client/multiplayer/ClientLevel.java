// Stand-in for the client's world: present while the client is in one.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
