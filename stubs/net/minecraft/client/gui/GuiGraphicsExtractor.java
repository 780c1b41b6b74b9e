// Stand-in for Minecraft's GuiGraphicsExtractor: keeps the texts a screen draws, in order, so it can be read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private final List<String> texts = new ArrayList<>();

    public void centeredText(Font font, Component text, int x, int y, int color) {
        this.texts.add(text.getString());
    }

    public List<String> texts() {
        return this.texts;
    }
}
