// Stand-in for NeoForge's FMLEnvironment: the side the loader was started on, which the loader sets.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return dist;
    }
}
