// Replacement for YetAnotherConfigLib's ButtonOption: an option shown as a button; pressing it runs its
// action. It holds no value, so setting and saving leave it alone.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.gui.YACLScreen;

import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;

/**
 * The builder's description() ignores its argument, whereas YACL keeps an option's description and
 * shows it when the button is hovered; the built button holds only its name and action.
 */
public final class ButtonOption implements Option<BiConsumer<YACLScreen, ButtonOption>> {
    private final Component name;
    private final BiConsumer<YACLScreen, ButtonOption> action;

    private ButtonOption(Component name, BiConsumer<YACLScreen, ButtonOption> action) {
        this.name = name;
        this.action = action;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public BiConsumer<YACLScreen, ButtonOption> action() {
        return this.action;
    }

    @Override
    public Component name() {
        return this.name;
    }

    @Override
    public BiConsumer<YACLScreen, ButtonOption> pendingValue() {
        return this.action;
    }

    @Override
    public Component formatValue() {
        return this.name;
    }

    @Override
    public void requestSet(BiConsumer<YACLScreen, ButtonOption> value) {
    }

    @Override
    public void applyValue() {
    }

    public static final class Builder {
        private Component name;
        private BiConsumer<YACLScreen, ButtonOption> action;

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder description(OptionDescription description) {
            return this;
        }

        public Builder action(BiConsumer<YACLScreen, ButtonOption> action) {
            this.action = action;
            return this;
        }

        public ButtonOption build() {
            return new ButtonOption(this.name, this.action);
        }
    }
}
