// Replacement for YetAnotherConfigLib's integer slider: a value within its range, on its steps.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import net.minecraft.util.Mth;

public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private int min;
    private int max;
    private int step;

    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        // The option argument is ignored here, unlike YetAnotherConfigLib, which binds the builder
        // to that option.
        return new IntegerSliderControllerBuilder();
    }

    public IntegerSliderControllerBuilder range(Integer min, Integer max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public IntegerSliderControllerBuilder step(Integer step) {
        this.step = step;
        return this;
    }

    @Override
    public Integer fit(Integer value) {
        int steps = Math.round((Mth.clamp(value, this.min, this.max) - this.min) / (float) this.step);
        return Mth.clamp(this.min + steps * this.step, this.min, this.max);
    }
}
