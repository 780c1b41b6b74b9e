/*
 * Fabric client entry point: registers the YACL screen factory before running the shared client
 * setup.
 */
package com.norvebex.client;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.gui.screens.Screen;

public final class SeamlessChunksFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        SeamlessChunksClientScreens.register(parent -> SeamlessChunksYaclScreens.create((Screen) parent));
        SeamlessChunksClient.init();
    }
}
