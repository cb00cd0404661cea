/*
 * Wraps another density function and terraces its output only far from the origin. Beyond the
 * coordinate threshold, a slow sine-cosine region mask blends the value toward multiples of 0.08,
 * more strongly where the mask is higher. Elsewhere the input passes through unchanged.
 */
package net.selvetor.farlands;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

public record TerracedDensityFunction(DensityFunction input) implements DensityFunction {

    @Override
    public double compute(FunctionContext pos) {
        double val = input.compute(pos);

        // Both coordinates must be inside the bound for the value to pass through.
        if (Math.abs(pos.blockX()) < 12_550_821 && Math.abs(pos.blockZ()) < 12_550_821) {
            return val;
        }

        double regionNoise = Math.sin(pos.blockX() / 600.0) * Math.cos(pos.blockZ() / 600.0);

        if (regionNoise > 0.3) {
            double stepSize = 0.08;
            double stepped = Math.floor(val / stepSize) * stepSize;
            // The blend ramps from 0 at 0.3 to 1 at 0.7. For example, val 0.13 steps to 0.08; at
            // regionNoise 0.5 the intensity is 0.5, giving 0.105.
            double intensity = Math.min(1.0, (regionNoise - 0.3) * 2.5);
            return val * (1 - intensity) + stepped * intensity;
        }

        return val;
    }

    @Override
    public void fillArray(double[] densities, ContextProvider applier) {
        applier.fillAllDirectly(densities, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        return visitor.apply(new TerracedDensityFunction(input.mapAll(visitor)));
    }

    @Override
    public double minValue() {
        // Stepping floors a value by less than one 0.08 step.
        return input.minValue() - 0.08;
    }

    @Override
    public double maxValue() {
        return input.maxValue();
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        // The codec stores no fields and always yields this same instance.
        return KeyDispatchDataCodec.of(MapCodec.unit(this));
    }
}
