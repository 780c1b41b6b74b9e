// Replacement for YetAnotherConfigLib's enum controller: one of the enum's constants, shown by its formatter.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import java.util.function.Function;

import net.minecraft.network.chat.Component;

public final class EnumControllerBuilder<E extends Enum<E>> implements ControllerBuilder<E> {
    private Class<E> enumClass;
    private Function<E, Component> valueFormatter = value -> Component.literal(value.name());

    public static <E extends Enum<E>> EnumControllerBuilder<E> create(Option<E> option) {
        // The option argument is ignored in this stub, unlike YetAnotherConfigLib, whose builder
        // is bound to the option it is created for.
        return new EnumControllerBuilder<>();
    }

    public EnumControllerBuilder<E> enumClass(Class<E> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    public EnumControllerBuilder<E> valueFormatter(Function<E, Component> valueFormatter) {
        this.valueFormatter = valueFormatter;
        return this;
    }

    @Override
    public E fit(E value) {
        return value == null ? this.enumClass.getEnumConstants()[0] : value;
    }

    @Override
    public Component format(E value) {
        return this.valueFormatter.apply(value);
    }
}
