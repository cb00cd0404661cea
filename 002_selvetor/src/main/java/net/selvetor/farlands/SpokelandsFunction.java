/*
 * Wraps a density function and replaces its output in bands of block z from 12552000 to just below
 * 12600000, except 12555000–12556000, where the input still decides; outside those bands the input
 * decides too. Each replaced band turns a target surface height into a density of (targetHeight -
 * y) * 2, which is positive below the surface and negative above it.
 */
package net.selvetor.farlands;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

public record SpokelandsFunction(DensityFunction input) implements DensityFunction {

    /**
     * The band is chosen by z alone; x only feeds the height functions.
     */
    @Override
    public double compute(FunctionContext pos) {
        int x = pos.blockX();
        int y = pos.blockY();
        int z = pos.blockZ();
        
        // Outside active worldgen lands
        if (z < 12552000) return input.compute(pos);
        if (z >= 12555000 && z < 12556000) {
            // Plainslands use the vanilla density
            return input.compute(pos);
        }
        if (z >= 12600000) return input.compute(pos);
        
        if (z >= 12552000 && z < 12555000) {
            return getFlowerfieldDensity(x, y, z);
        } else if (z >= 12556000 && z < 12558000) {
            return getWartsfieldDensity(x, y, z);
        } else if (z >= 12558000 && z < 12600000) {
            if (z < 12559000) {
                // Rolling Waveylands hills
                if (z < 12558200) {
                    double targetHeight = SpokelandsSurfaceFunction.getWaveylandsEntranceHeight(x, z);
                    // The first 200 blocks use the entrance height, the same height
                    // getWartsfieldDensity blends toward, so both sides of z 12558000 use nearly
                    // the same surface.
                    return (targetHeight - y) * 2.0;
                }
                return SpokelandsSurfaceFunction.getWaveylandsDensity(x, y, z);
            } else {
                // Fibers: Flat Waveylands
                double largeHills = Math.abs(Math.sin(x * 0.015) * Math.sin(z * 0.015)) * 8.0;
                double mediumHills = Math.abs(Math.sin(x * 0.04) * Math.cos(z * 0.04)) * 4.0;
                double smallHills = Math.abs(Math.cos(x * 0.08) * Math.sin(z * 0.08)) * 1.5;
                
                // Each term is an absolute value scaled by 8, 4 or 1.5, so the height stays
                // between 62 and 75.5. Example: 64.5 at y 60 gives density 9.0.
                // SpokelandsFibersTerrain repeats this formula at x 0, z 12559500 to top its
                // shaft, so the two must change together.
                double targetHeight = 62 + largeHills + mediumHills + smallHills;
                return (targetHeight - y) * 2.0;
            }
        }
        
        return input.compute(pos);
    }
    
    private double getFlowerfieldDensity(int x, int y, int z) {
        double targetHeight = SpokelandsSurfaceFunction.getFlowerfieldSurfaceHeight(x, z);
        return (targetHeight - y) * 2.0;
    }
    
    private double getWartsfieldDensity(int x, int y, int z) {
        double targetHeight = SpokelandsSurfaceFunction.getWartsfieldSurfaceHeight(x, z);
        
        if (z >= 12557800) {
            // Over the last 200 blocks of the band the height moves linearly toward the Waveylands
            // entrance height; at z 12557900 the blend is 0.5, an even mix.
            double blend = (double)(z - 12557800) / 200.0;
            double waveHeight = SpokelandsSurfaceFunction.getWaveylandsEntranceHeight(x, z);
            targetHeight = targetHeight * (1.0 - blend) + waveHeight * blend;
        }
        
        return (targetHeight - y) * 2.0;
    }
    
    @Override
    public void fillArray(double[] densities, ContextProvider applier) {
        // Compute every point directly (no interpolation)
        applier.fillAllDirectly(densities, this);
    }
    
    /**
     * Rebuilds the wrapper around the visited input before handing it to the visitor, so the
     * visitor also reaches the wrapped function.
     */
    @Override
    public DensityFunction mapAll(Visitor visitor) {
        return visitor.apply(new SpokelandsFunction(input.mapAll(visitor)));
    }

    /**
     * With density (targetHeight - y) * 2, a value of -2000 corresponds to a point 1000 blocks
     * above its target height.
     */
    @Override
    public double minValue() {
        return -2000.0;
    }

    @Override
    public double maxValue() {
        return input.maxValue() + 2000.0;
    }

    /**
     * MapCodec.unit(this) encodes no fields and decodes to this same instance, wrapped input
     * included.
     */
    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return KeyDispatchDataCodec.of(MapCodec.unit(this));
    }
}
