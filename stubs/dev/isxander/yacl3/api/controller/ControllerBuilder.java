// Replacement for YetAnotherConfigLib's controllers, as far as this one needs them: a controller fits a value
// to what it allows and shows it.
package dev.isxander.yacl3.api.controller;

import net.minecraft.network.chat.Component;

public interface ControllerBuilder<T> {
    T fit(T value);

    default Component format(T value) {
        return Component.literal(String.valueOf(value));
    }
}
