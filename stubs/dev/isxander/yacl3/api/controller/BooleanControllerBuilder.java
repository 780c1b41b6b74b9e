// Replacement for YetAnotherConfigLib's on/off controller.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import net.minecraft.network.chat.Component;

/**
 * create() ignores its option, which YACL's builder keeps.
 */
public final class BooleanControllerBuilder implements ControllerBuilder<Boolean> {
    public static BooleanControllerBuilder create(Option<Boolean> option) {
        return new BooleanControllerBuilder();
    }

    @Override
    public Boolean fit(Boolean value) {
        return value;
    }

    @Override
    public Component format(Boolean value) {
        return Component.literal(value ? "ON" : "OFF");
    }
}
