/*
 * Maps a config string to a mode: only "manual", ignoring case and surrounding spaces, gives
 * MANUAL, and anything else gives AUTO.
 */
package com.norvebex.worker;

public enum ChunkWorkerMode {
    AUTO,
    MANUAL;

    public static ChunkWorkerMode fromConfig(String raw) {
        if (raw == null || raw.isBlank()) {
            return AUTO;
        }
        return "manual".equalsIgnoreCase(raw.trim()) ? MANUAL : AUTO;
    }

    public String toConfig() {
        return this.name().toLowerCase();
    }
}
