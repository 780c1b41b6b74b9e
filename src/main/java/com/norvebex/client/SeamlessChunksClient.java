/*
 * Client setup registers the client metrics, then tries to show the high-spec notice when the
 * client starts and on every pre-tick while no world is loaded, until it has been shown once.
 */
package com.norvebex.client;

import com.norvebex.client.metrics.ClientChunkLoadMetrics;
import com.norvebex.config.SeamlessChunksConfig;

import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.architectury.event.events.client.ClientTickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public final class SeamlessChunksClient {
    private static boolean shown;

    private SeamlessChunksClient() {
    }

    public static void init() {
        ClientChunkLoadMetrics.register();
        ClientLifecycleEvent.CLIENT_STARTED.register(SeamlessChunksClient::tryShowNotice);
        ClientTickEvent.CLIENT_PRE.register(client -> {
            if (!shown && client.level == null) {
                tryShowNotice(client);
            }
        });
    }

    private static void tryShowNotice(Minecraft client) {
        if (shown || !HighSpecDetector.isHighSpec() || SeamlessChunksConfig.shouldHideHighSpecNotice()) {
            return;
        }

        // Opening the screen is queued onto the client thread. shown is checked again there,
        // because several attempts can be queued before the first one runs.
        client.execute(() -> {
            if (shown) {
                return;
            }

            Screen activeScreen = client.gui.screen();
            // Only an empty screen or the title screen is replaced; otherwise shown stays false
            // and a later tick tries again.
            if (activeScreen == null || activeScreen instanceof TitleScreen) {
                shown = true;
                ClientScreens.open(client, new HighSpecNoticeScreen());
            }
        });
    }
}
