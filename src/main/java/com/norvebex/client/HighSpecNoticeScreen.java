/*
 * Shows a notice with a title, a multi-line message, a "don't show again" checkbox and an OK
 * button. Pressing OK saves the hide flag only when the box is ticked, then opens a new title
 * screen. Escape is disabled, so OK is the only way out.
 */
package com.norvebex.client;

import com.norvebex.config.SeamlessChunksConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;

public final class HighSpecNoticeScreen extends Screen {
    private Checkbox dontShowAgain;

    public HighSpecNoticeScreen() {
        super(Component.translatable("seamlesschunks.notice.title"));
    }

    @Override
    protected void init() {
        int y = this.height / 2;
        this.dontShowAgain = Checkbox.builder(Component.translatable("seamlesschunks.notice.dont_show"), this.font)
                .pos(0, y + 8)
                .selected(false)
                .build();
        // The checkbox is centred after it is built, because its width depends on its label and
        // font and is only known then.
        this.dontShowAgain.setX((this.width / 2) - (this.dontShowAgain.getWidth() / 2));
        this.addRenderableWidget(this.dontShowAgain);

        this.addRenderableWidget(Button.builder(
                        Component.translatable("seamlesschunks.notice.ok"),
                        button -> {
                            // The box is read at click time, so an unticked box leaves the config
                            // untouched.
                            if (this.dontShowAgain.selected()) {
                                SeamlessChunksConfig.setHideHighSpecNotice(true);
                            }
                            ClientScreens.open(new TitleScreen());
                        })
                .bounds((this.width / 2) - 100, y + 32, 200, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, (this.height / 2) - 52, ARGB.opaque(0xFFFFFF));

        int y = (this.height / 2) - 28;
        // The message is split on newlines, and each line is drawn centred 12 pixels below the one
        // before, starting 28 pixels above the middle.
        for (String line : Component.translatable("seamlesschunks.notice.message").getString().split("\n")) {
            graphics.centeredText(this.font, Component.literal(line), this.width / 2, y, ARGB.opaque(0xC8C8C8));
            y += 12;
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
