// Stand-in for the Minecraft client: its screen holder, the world it has joined, its thread and a queue of
// tasks for its next tick, and the start and tick hooks that fire Architectury's client events.
package net.minecraft.client;

import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.architectury.event.events.client.ClientTickEvent;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

/**
 * Screens open through gui.setScreen, while Minecraft has its own setScreen and its Gui draws the
 * HUD; execute() always queues, even on the client thread, where Minecraft can run the task at
 * once.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Gui gui = new Gui();
    public ClientLevel level;
    public LocalPlayer player;
    private ClientPacketListener connection;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return this.connection;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == this.thread;
    }

    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    public void start() {
        this.gui.setScreen(new TitleScreen());
        ClientLifecycleEvent.CLIENT_STARTED.invoker().stateChanged(this);
    }

    public void tick() {
        for (int queued = this.tasks.size(); queued > 0; queued--) {
            this.tasks.poll().run();
        }
        ClientTickEvent.CLIENT_PRE.invoker().tick(this);
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
    }

    public void joinWorld(ClientPacketListener connection, UUID playerId) {
        this.connection = connection;
        this.level = new ClientLevel();
        this.player = new LocalPlayer(playerId);
        this.gui.setScreen(null);
    }
}
