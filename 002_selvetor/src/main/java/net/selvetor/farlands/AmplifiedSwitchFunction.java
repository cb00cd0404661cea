/*
 * Routes each density query to one of two wrapped functions by block X, so the bounds and visitor
 * rewrites must cover both.
 */
package net.selvetor.farlands;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Switches between two density functions based on the x coordinate of the query point.
 * Uses the "amplified" function for x in [62,000, 1,000,000] outside of [700,000, 720,000],
 * otherwise the "normal" function.
 */
public record AmplifiedSwitchFunction(DensityFunction normal, DensityFunction amplified) implements DensityFunction {

    @Override
    public double compute(FunctionContext pos) {
        double x = pos.blockX();
        // Both ends are inclusive: X 62,000 gives amplified, X 700,000 gives normal, and X 61,999
        // gives normal.
        if (x >= 62000.0 && x <= 1000000 && !(x >= 700000.0 && x <= 720000.0)) {
            return amplified.compute(pos);
        }
        return normal.compute(pos);
    }

    @Override
    public void fillArray(double[] densities, ContextProvider applier) {
        // Each point goes through compute, since one array can span a boundary.
        applier.fillAllDirectly(densities, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        // Children are rewritten first, then the visitor sees the rebuilt switch.
        return visitor.apply(new AmplifiedSwitchFunction(normal.mapAll(visitor), amplified.mapAll(visitor)));
    }

    @Override
    public double minValue() {
        // Either child may answer, so the range is the union of both.
        return Math.min(normal.minValue(), amplified.minValue());
    }

    @Override
    public double maxValue() {
        return Math.max(normal.maxValue(), amplified.maxValue());
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return KeyDispatchDataCodec.of(MapCodec.unit(this));
    }
}
