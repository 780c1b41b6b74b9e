// Stand-in for Minecraft's ARGB colour helpers.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int opaque(int rgb) {
        return 0xFF000000 | rgb;
    }
}
