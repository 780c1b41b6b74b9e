// Replacement for YetAnotherConfigLib's float slider: a value within its range, on its steps.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import net.minecraft.util.Mth;

public final class FloatSliderControllerBuilder implements ControllerBuilder<Float> {
    private float min;
    private float max;
    private float step;

    public static FloatSliderControllerBuilder create(Option<Float> option) {
        // The option argument is ignored here, unlike YetAnotherConfigLib, which binds the builder
        // to that option.
        return new FloatSliderControllerBuilder();
    }

    public FloatSliderControllerBuilder range(Float min, Float max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public FloatSliderControllerBuilder step(Float step) {
        this.step = step;
        return this;
    }

    @Override
    public Float fit(Float value) {
        double steps = Math.round((Mth.clamp(value, this.min, this.max) - this.min) / (double) this.step);
        return Mth.clamp((float) (this.min + steps * this.step), this.min, this.max);
    }
}
