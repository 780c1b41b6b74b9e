// Replacement for Architectury API's Platform: the game directory is the working directory of the process.
package dev.architectury.platform;

import java.nio.file.Path;

public final class Platform {
    private Platform() {
    }

    public static Path getConfigFolder() {
        return Path.of("config").toAbsolutePath();
    }
}
