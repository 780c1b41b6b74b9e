// Stand-in for Minecraft's Component: a literal text, or a translatable one read from the en_us lang files on
// the class path (the game's few keys in stubs/ and the mod's; the key itself when neither has it).
package net.minecraft.network.chat;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Minecraft's Component is an interface, a literal holding PlainTextContents, with style and
 * siblings; here a final class holds a bare String or TranslatableContents, equals compares only
 * those, and getString reads the en_us files rather than the chosen language.
 */
public final class Component {
    private static final String[] LANG_FILES = {"assets/minecraft/lang/en_us.json", "assets/seamlesschunks/lang/en_us.json"};
    private static Map<String, String> language;

    private final Object contents;

    private Component(Object contents) {
        this.contents = contents;
    }

    public static Component translatable(String key) {
        return new Component(new TranslatableContents(key));
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Object getContents() {
        return this.contents;
    }

    public String getString() {
        if (this.contents instanceof TranslatableContents translatable) {
            return language().getOrDefault(translatable.getKey(), translatable.getKey());
        }
        return (String) this.contents;
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (String file : LANG_FILES) {
                try (InputStream input = Component.class.getClassLoader().getResourceAsStream(file)) {
                    if (input != null) {
                        language.putAll(new Gson().fromJson(new InputStreamReader(input, StandardCharsets.UTF_8), Map.class));
                    }
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        return language;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Component component && this.contents.equals(component.contents);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.contents);
    }

    @Override
    public String toString() {
        return this.getString();
    }
}
