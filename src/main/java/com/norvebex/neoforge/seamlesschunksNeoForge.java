/*
 * NeoForge entry point: runs the shared mod initialiser and, on the client only, wires up the
 * client code. Client classes are reached by name through reflection, so this class has no direct
 * links to them. Any reflection failure is rethrown as IllegalStateException, which stops startup
 * rather than leaving the client half set up.
 */
package com.norvebex.neoforge;

import com.norvebex.seamlesschunks;

import java.lang.reflect.Method;
import java.util.function.Function;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod("seamlesschunks")
public final class seamlesschunksNeoForge {
	public seamlesschunksNeoForge() {
		seamlesschunks.init();
		// The client branch runs only on the client dist, so a dedicated server never tries to
		// load the client classes.
		if (FMLEnvironment.getDist() == Dist.CLIENT) {
			initClient();
		}
	}

	private static void initClient() {
		try {
			Class<?> screenFactory = Class.forName("com.norvebex.client.SeamlessChunksClientScreens");
			Method register = screenFactory.getMethod("register", Function.class);
			// Registers a factory that takes an untyped parent and builds the screen by calling
			// SeamlessChunksYaclScreens.create(Screen). That class is only resolved when the
			// factory is first called, not here.
			register.invoke(null, (Function<Object, Object>) parent -> {
				try {
					Class<?> yaclScreen = Class.forName("com.norvebex.client.SeamlessChunksYaclScreens");
					return yaclScreen.getMethod("create", net.minecraft.client.gui.screens.Screen.class).invoke(null, parent);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Failed to open SeamlessChunks YACL screen", e);
				}
			});
			// This runs after the factory is registered, so SeamlessChunksClient.init can already
			// rely on it.
			Class<?> clientInit = Class.forName("com.norvebex.client.SeamlessChunksClient");
			clientInit.getMethod("init").invoke(null);
			// Gives the mod list a config screen. Each time it opens, it calls
			// SeamlessChunksClientScreens.create(Object) with the parent screen and casts the
			// result to Screen.
			ModLoadingContext.get().registerExtensionPoint(
					IConfigScreenFactory.class,
					() -> (minecraft, parent) -> {
						try {
							var openScreen = Class.forName("com.norvebex.client.SeamlessChunksClientScreens");
							return (net.minecraft.client.gui.screens.Screen) openScreen.getMethod("create", Object.class)
									.invoke(null, parent);
						} catch (ReflectiveOperationException e) {
							throw new IllegalStateException("Failed to open SeamlessChunks config", e);
						}
					}
			);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Failed to initialize SeamlessChunks client", exception);
		}
	}
}
