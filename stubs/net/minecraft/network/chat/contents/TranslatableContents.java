// Stand-in for Minecraft's TranslatableContents: a text looked up by its key.
package net.minecraft.network.chat.contents;

public record TranslatableContents(String key) {
    public String getKey() {
        return this.key;
    }
}
