/*
 * A density function that returns 0.0 at every position while declaring a range of 0 to 1000; its
 * codec has no fields and always decodes to this same instance.
 */
package net.selvetor.farlands;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

public record SmugglersPastFunction() implements DensityFunction.SimpleFunction {

    @Override
    public double compute(FunctionContext pos) {
        return 0.0;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return KeyDispatchDataCodec.of(MapCodec.unit(this));
    }

    @Override
    public double minValue() {
        return 0;
    }

    @Override
    public double maxValue() {
        return 1000;
    }
}
