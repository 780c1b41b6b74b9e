/*
 * Holds one config-screen factory, set by loader-specific client code; create passes the parent
 * screen to it and casts the result to the caller's type.
 */
package com.norvebex.client;

import java.util.Objects;
import java.util.function.Function;

public final class SeamlessChunksClientScreens {
    private static Function<Object, Object> factory;

    private SeamlessChunksClientScreens() {
    }

    public static void register(Function<Object, Object> screenFactory) {
        factory = Objects.requireNonNull(screenFactory, "screenFactory");
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(T parent) {
        // Calling create before register fails here with a clear message instead of a null
        // pointer.
        if (factory == null) {
            throw new IllegalStateException("SeamlessChunks config screen factory is not registered");
        }
        return (T) factory.apply(parent);
    }

    public static boolean isRegistered() {
        return factory != null;
    }
}
