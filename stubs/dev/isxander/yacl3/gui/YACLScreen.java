// Replacement for YetAnotherConfigLib's config screen: shows each category's options with their pending
// values; a button option is a button that runs its action with this screen; "Save Changes" applies the
// pending values through the options' setters; "Done" returns to the parent screen.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Unlike YACL's screen, which gives each option an editing widget, only button options get widgets
 * here; others are drawn as name-and-value text lines, all at y 0, and change only through
 * option(name).requestSet, where a name that no option has throws NoSuchElementException.
 */
public class YACLScreen extends Screen {
    public final Screen parent;
    private final YetAnotherConfigLib config;

    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    @Override
    protected void init() {
        for (Option<?> option : this.options()) {
            if (option instanceof ButtonOption button) {
                this.addRenderableWidget(Button.builder(button.name(), pressed -> button.action().accept(this, button)).build());
            }
        }
        this.addRenderableWidget(Button.builder(Component.literal("Save Changes"), pressed -> this.options().forEach(Option::applyValue)).build());
        this.addRenderableWidget(Button.builder(Component.literal("Done"), pressed -> Minecraft.getInstance().gui.setScreen(this.parent)).build());
    }

    @SuppressWarnings("unchecked")
    public <T> Option<T> option(Component name) {
        return (Option<T>) this.options().stream().filter(option -> option.name().equals(name)).findFirst().orElseThrow();
    }

    private List<Option<?>> options() {
        List<Option<?>> options = new ArrayList<>();
        this.config.categories().forEach(category -> category.groups().forEach(group -> options.addAll(group.options())));
        return options;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (ConfigCategory category : this.config.categories()) {
            graphics.centeredText(this.font, Component.literal("== " + category.name().getString()), this.width / 2, 0, 0xFFFFFF);
            for (OptionGroup group : category.groups()) {
                if (group.name() != null) {
                    graphics.centeredText(this.font, Component.literal("-- " + group.name().getString()), this.width / 2, 0, 0xFFFFFF);
                }
                for (Option<?> option : group.options()) {
                    if (!(option instanceof ButtonOption)) {
                        String line = option.name().getString() + ": " + option.formatValue().getString();
                        graphics.centeredText(this.font, Component.literal(line), this.width / 2, 0, 0xFFFFFF);
                    }
                }
            }
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
