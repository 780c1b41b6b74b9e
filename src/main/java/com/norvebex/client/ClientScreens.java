/*
 * Switches the client to a given screen through its gui; the one-argument form uses the running
 * Minecraft instance.
 */
package com.norvebex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ClientScreens {
    private ClientScreens() {
    }

    public static void open(Screen screen) {
        open(Minecraft.getInstance(), screen);
    }

    public static void open(Minecraft minecraft, Screen screen) {
        minecraft.gui.setScreen(screen);
    }
}
