/*
 * Two density-function wrappers that reshape world generation inside the Great Sea zone.
 * GreatSeaSwitchFunction replaces the wrapped terrain density with a noisy flat floor in the inner
 * ocean box and blends toward a beach height elsewhere in the zone. GreatSeaSurfaceFunction
 * returns the matching height values rather than densities. Both use the same floor formula and
 * blend factor, so an edit to one must be mirrored in the other to keep surface heights and actual
 * terrain in step. Outside the zone each returns its wrapped function's value unchanged.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

public class GreatSeaFunctions {

    public record GreatSeaSwitchFunction(DensityFunction normal) implements DensityFunction {

        @Override
        public double compute(DensityFunction.FunctionContext pos) {
            double x = pos.blockX();
            double y = pos.blockY();
            double z = pos.blockZ();

            // The wrapped density is computed at every position because the beach branch needs it
            // for blending.
            double val = normal.compute(pos);

            if (!GreatSeaTerrain.inGreatSeaZone(x, z)) return val;

            boolean inOcean = x < GreatSeaTerrain.OCEAN_X_MAX && x > GreatSeaTerrain.OCEAN_X_MIN && z > GreatSeaTerrain.OCEAN_Z_MIN && z < GreatSeaTerrain.OCEAN_Z_MAX;
            if (inOcean) {
                // Two noise layers with fixed seeds, so the floor shape is the same in every
                // world, with amplitudes 4 and 2 applied to the noise values.
                double floorNoise = GreatSeaTerrain.noise2D(x / 200.0, z / 150.0, 9001L) * 4.0
                        + GreatSeaTerrain.noise2D(x / 80.0, z / 60.0, 9002L) * 2.0;
                double floorY = GreatSeaTerrain.OCEAN_FLOOR + floorNoise;

                // Density is positive below the floor and negative above it: with floorY 40, y 30
                // gives 1.0 and y 50 gives -1.0.
                return (floorY - y) * 0.1;
            }

            double targetHeight = GreatSeaTerrain.computeHeight(x, z);
            // A gentler 0.05 slope pulls terrain toward computeHeight: ten blocks below that
            // height the density is 0.5.
            double beachDensity = (targetHeight - y) * 0.05;

            double blend = GreatSeaTerrain.inlandBlendFactor(x, z);

            // Linear mix: blend 0 keeps the wrapped density, 1 uses the beach density, and 0.25
            // gives 0.75 * val + 0.25 * beachDensity.
            return val * (1.0 - blend) + beachDensity * blend;
        }

        @Override
        public void fillArray(double[] densities, ContextProvider applier) {
            // Fills the array by calling compute once per position, with no batched path.
            applier.fillAllDirectly(densities, this);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            // Rebuilds the wrapper around the visited child before handing it to the visitor, so
            // wrapped functions are mapped first.
            return visitor.apply(new GreatSeaSwitchFunction(normal.mapAll(visitor)));
        }

        @Override
        public double minValue() {
            return -1.0;
        }

        @Override
        public double maxValue() {
            return 1.0;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return KeyDispatchDataCodec.of(MapCodec.unit(this));
        }
    }

    public record GreatSeaSurfaceFunction(
            DensityFunction normalLevel
    ) implements DensityFunction {

        @Override
        public double compute(DensityFunction.FunctionContext pos) {
            double x = pos.blockX();
            double z = pos.blockZ();
            double val = normalLevel.compute(pos);

            if (!GreatSeaTerrain.inGreatSeaZone(x, z)) return val;


            boolean inOcean = x < GreatSeaTerrain.OCEAN_X_MAX && x > GreatSeaTerrain.OCEAN_X_MIN && z > GreatSeaTerrain.OCEAN_Z_MIN && z < GreatSeaTerrain.OCEAN_Z_MAX;
            if (inOcean) {
                double floorNoise = GreatSeaTerrain.noise2D(x / 200.0, z / 150.0, 9001L) * 4.0
                        + GreatSeaTerrain.noise2D(x / 80.0, z / 60.0, 9002L) * 2.0;
                // Returns a Y level, not a density, and must match the floor used by
                // GreatSeaSwitchFunction.
                return GreatSeaTerrain.OCEAN_FLOOR + floorNoise;
            }

            double targetHeight = GreatSeaTerrain.computeHeight(x, z);

            double blend = GreatSeaTerrain.inlandBlendFactor(x, z);

            // Same blend as the density version, but between two heights.
            return val * (1.0 - blend) + targetHeight * blend;
        }

        @Override
        public void fillArray(double[] densities, ContextProvider applier) {
            applier.fillAllDirectly(densities, this);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new GreatSeaSurfaceFunction(normalLevel.mapAll(visitor)));
        }

        @Override
        public double minValue() {
            // The bounds are the overworld height range, -64 to 320.
            return -64.0;
        }

        @Override
        public double maxValue() {
            return 320.0;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return KeyDispatchDataCodec.of(MapCodec.unit(this));
        }
    }
}
