// Replacement for YetAnotherConfigLib's Option: a named value bound to a getter and a setter. A value set
// through the config screen stays pending, fitted by the option's controller, until the screen is saved.
// The binding's default and the description serve YACL's own reset and hover text, which nothing here shows.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * YACL's applyValue() returns whether the bound value changed; here it returns nothing. build()
 * checks nothing, where YACL rejects a missing name, binding or controller; here a missing getter
 * or controller fails with a NullPointerException in Bound's constructor.
 */
public interface Option<T> {
    static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    Component name();

    T pendingValue();

    Component formatValue();

    void requestSet(T value);

    void applyValue();

    final class Builder<T> {
        private Component name;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, ControllerBuilder<T>> controller;

        public Builder<T> name(Component name) {
            this.name = name;
            return this;
        }

        public Builder<T> description(OptionDescription description) {
            return this;
        }

        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        public Option<T> build() {
            return new Bound<>(this.name, this.getter, this.setter, this.controller);
        }
    }

    final class Bound<T> implements Option<T> {
        private final Component name;
        private final Supplier<T> getter;
        private final Consumer<T> setter;
        private final ControllerBuilder<T> controller;
        private T pendingValue;

        private Bound(Component name, Supplier<T> getter, Consumer<T> setter, Function<Option<T>, ControllerBuilder<T>> controller) {
            this.name = name;
            this.getter = getter;
            this.setter = setter;
            this.controller = controller.apply(this);
            this.pendingValue = getter.get();
        }

        @Override
        public Component name() {
            return this.name;
        }

        @Override
        public T pendingValue() {
            return this.pendingValue;
        }

        @Override
        public Component formatValue() {
            return this.controller.format(this.pendingValue);
        }

        @Override
        public void requestSet(T value) {
            this.pendingValue = this.controller.fit(value);
        }

        @Override
        public void applyValue() {
            if (!Objects.equals(this.pendingValue, this.getter.get())) {
                this.setter.accept(this.pendingValue);
            }
        }
    }
}
