/*
 * Treats the machine as high-spec when the JVM sees at least 8 processors and the OS reports at
 * least 16 GiB of total physical memory.
 */
package com.norvebex.client;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

public final class HighSpecDetector {
    /**
     * 16 × 1024³ = 17,179,869,184 bytes.
     */
    private static final long MIN_SYSTEM_RAM_BYTES = 16L * 1024L * 1024L * 1024L;
    private static final int MIN_PROCESSORS = 8;

    private HighSpecDetector() {
    }

    public static boolean isHighSpec() {
        Runtime runtime = Runtime.getRuntime();
        int processors = runtime.availableProcessors();
        long systemMemoryBytes = getSystemMemoryBytes();

        return processors >= MIN_PROCESSORS && systemMemoryBytes >= MIN_SYSTEM_RAM_BYTES;
    }

    private static long getSystemMemoryBytes() {
        OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
        if (bean instanceof com.sun.management.OperatingSystemMXBean os) {
            return os.getTotalMemorySize();
        }
        // Without the com.sun extension bean, memory reads as 0, so isHighSpec returns false
        // whatever the processor count.
        return 0L;
    }
}
