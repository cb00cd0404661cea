/*
 * A density function that splits positions by z band. In the flowerfield, wartsfield and
 * waveylands-entrance bands, compute returns a surface height built from the static helpers;
 * elsewhere it defers to the wrapped input. Neighbouring bands are cross-faded over 200 blocks so
 * heights meet at the borders. The ribbon and waveylands density helpers are static and not
 * reached from compute.
 */
package net.selvetor.farlands;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

public record SpokelandsSurfaceFunction(DensityFunction input) implements DensityFunction {
    @Override
    public double compute(FunctionContext pos) {
        int x = pos.blockX(), y = pos.blockY(), z = pos.blockZ();
        // Bands: 12552000..12554999 flowerfield, 12555000..12555999 input, 12556000..12557999
        // wartsfield, 12558000..12599999 waveylands entrance, flat 62, then from 12559000 the
        // Fibers hills that SpokelandsFunction builds.
        if (z >= 12552000 && z < 12555000) return getFlowerfieldSurface(x, z);
        else if (z >= 12555000 && z < 12556000) return input.compute(pos);
        else if (z >= 12556000 && z < 12558000) {
            // The last 200 blocks of the wartsfield cross-fade linearly into the entrance height.
            // At z=12557900 the blend is 0.5, an even average.
            if (z >= 12557800) {
                double blend = (double)(z - 12557800) / 200.0;
                double wartsHeight = getWartsfieldSurfaceHeight(x, z), waveHeight = getWaveylandsEntranceHeight(x, z);
                return wartsHeight * (1.0 - blend) + waveHeight * blend;
            }
            return getWartsfieldSurfaceHeight(x, z);
        }
        else if (z >= 12558000 && z < 12600000) {
            // Entrance ramp for 200 blocks, then flat 62 until 12559000, then the entrance hill
            // terms added to 62, for heights in 62..75.5.
            if (z < 12558200) return getWaveylandsEntranceHeight(x, z);
            if (z < 12559000) return 62.0;
            return 62.0 + Math.abs(Math.sin(x * 0.015) * Math.sin(z * 0.015)) * 8.0 + Math.abs(Math.sin(x * 0.04) * Math.cos(z * 0.04)) * 4.0
                    + Math.abs(Math.cos(x * 0.08) * Math.sin(z * 0.08)) * 1.5;
        }
        // Positions before 12552000 or from 12600000 on come from the input.
        return input.compute(pos);
    }

    /**
     * Hills around 75. Over the first 200 blocks of the band the result is blended from a flat 65;
     * at z=12552100 it is the average of 65 and the hills.
     */
    public static double getFlowerfieldBaseHeight(int x, int z) {
        double bulkyHills1 = Math.sin(x * 0.01) * Math.sin(z * 0.01) * 16.0;
        double bulkyHills2 = Math.cos(x * 0.02) * Math.cos(z * 0.02) * 8.0;
        double mediumHills = Math.sin(x * 0.035 + 1.0) * Math.cos(z * 0.035 + 2.0) * 5.0;
        double smallHills = Math.cos(x * 0.07) * Math.sin(z * 0.07) * 2.0;
        double ridges = Math.sin(x * 0.1) * Math.cos(z * 0.1) * 0.5;
        double baseHeight = 75.0 + bulkyHills1 + bulkyHills2 + mediumHills + smallHills + ridges;
        double blendZ = (z - 12552000) / 200.0;
        if (blendZ < 1.0) {
            blendZ = Math.max(0.0, blendZ);
            baseHeight = 65.0 * (1.0 - blendZ) + baseHeight * blendZ;
        }
        return baseHeight;
    }

    /**
     * Adds a Gaussian ridge centred on |x|=220 with width 35. At |x|=220 it is 110 plus noise of
     * up to ±35. At the |x|=150 cutoff the shape is exp(-4) ≈ 0.018, so it starts at about 2
     * blocks and the step stays small.
     */
    public static double getFlowerfieldSurfaceHeight(int x, int z) {
        double baseHeight = getFlowerfieldBaseHeight(x, z), mountainHeight = 0.0, absX = Math.abs(x);
        if (absX > 150.0) {
            double dist = absX - 220.0;
            double mountainNoise = Math.sin(x * 0.03) * Math.cos(z * 0.03) * 25.0 + Math.cos(x * 0.07) * Math.sin(z * 0.07) * 10.0;
            double shape = Math.exp(-Math.pow(dist / 35.0, 2));
            mountainHeight = (shape * 110.0) + (mountainNoise * shape);
            mountainHeight = Math.max(0.0, mountainHeight);
        }
        return baseHeight + mountainHeight;
    }

    private double getFlowerfieldSurface(int x, int z) { return getFlowerfieldSurfaceHeight(x, z); }

    /**
     * Over the first 200 blocks the hills blend from a height of 100.
     */
    public static double getWartsfieldSurfaceHeight(int x, int z) {
        double largeHills = Math.sin(x * 0.01) * Math.sin(z * 0.01) * 20.0;
        double mediumHills = Math.sin(x * 0.03 + 1.0) * Math.cos(z * 0.03 + 2.0) * 10.0;
        double smallHills = Math.cos(x * 0.06) * Math.sin(z * 0.06) * 5.0;
        double ridges = Math.sin(x * 0.1) * Math.cos(z * 0.1) * 2.0;
        double targetHeight = 75.0 + largeHills + mediumHills + smallHills + ridges;
        double blend = (z - 12556000) / 200.0;
        if (blend < 1.0) {
            blend = Math.max(0.0, blend);
            double farlandsEdgeHeight = 100.0; 
            targetHeight = farlandsEdgeHeight * (1.0 - blend) + targetHeight * blend;
        }
        return targetHeight;
    }

    /**
     * Moves the base from 65 to 62. The hill amplitude follows sin(progress*π), which peaks at
     * progress 0.5 where the base is 63.5.
     */
    public static double getWaveylandsEntranceHeight(int x, int z) {
        double largeHills = Math.abs(Math.sin(x * 0.015) * Math.sin(z * 0.015)) * 8.0;
        double mediumHills = Math.abs(Math.sin(x * 0.04) * Math.cos(z * 0.04)) * 4.0;
        double smallHills = Math.abs(Math.cos(x * 0.08) * Math.sin(z * 0.08)) * 1.5;
        double progress = (z - 12558000) / 200.0, targetHeight;
        if (progress < 1.0) {
            progress = Math.max(0.0, progress);
            double base = (65.0 * (1.0 - progress)) + (62.0 * progress);
            // Hill amplitude is zero at both ends of the transition
            double amp = Math.sin(progress * Math.PI); 
            targetHeight = base + (largeHills + mediumHills + smallHills) * amp;
        } else targetHeight = 62.0;
        return targetHeight;
    }

    /**
     * Two lattices of one-block-thick wavy ribbons, each 15 blocks wide. Grid B is offset by half
     * a spacing (16 in y, 24 in x and z) and its wave is phase-flipped. At (0,64,0), grid A gives
     * closestY 64 and a wave of 64, so the point is inside.
     */
    public static boolean isWaveylandsRibbon(int x, int y, int z) {
        if (y < 60 || y > 300) return false;

        double Sy = 32.0, Sz = 48.0, Sx = 48.0;
        // Grid A
        double closestY_A = Math.round(y / Sy) * Sy, closestZ_A = Math.round(z / Sz) * Sz, closestX_A = Math.round(x / Sx) * Sx;
        double waveY_EW_A = closestY_A + Math.sin(x * 0.05) * 12.0, waveY_NS_A = closestY_A + Math.sin(z * 0.05) * 12.0;
        boolean inEW_A = Math.abs(z - closestZ_A) <= 7.0 && y == Math.round(waveY_EW_A);
        boolean inNS_A = Math.abs(x - closestX_A) <= 7.0 && y == Math.round(waveY_NS_A);
        boolean inA = inEW_A || inNS_A;
        // Grid B
        double closestY_B = Math.round((y - 16) / Sy) * Sy + 16.0, closestZ_B = Math.round((z - 24) / Sz) * Sz + 24.0, closestX_B = Math.round((x - 24) / Sx) * Sx + 24.0;
        double waveY_EW_B = closestY_B + Math.sin(x * 0.05 + Math.PI) * 12.0, waveY_NS_B = closestY_B + Math.sin(z * 0.05 + Math.PI) * 12.0;
        boolean inEW_B = Math.abs(z - closestZ_B) <= 7.0 && y == Math.round(waveY_EW_B);
        boolean inNS_B = Math.abs(x - closestX_B) <= 7.0 && y == Math.round(waveY_NS_B);
        boolean inB = inEW_B || inNS_B;
        return inA || inB;
    }

    /**
     * Positive below 62 and growing with depth: y=50 gives 24 and y=62 gives 0. Ribbons give 2 and
     * any other point gives -2.
     */
    public static double getWaveylandsDensity(int x, int y, int z) {
        if (y <= 62) return (62 - y) * 2.0; 
        if (y > 300) return -2.0; 
        if (isWaveylandsRibbon(x, y, z)) return 2.0;
        return -2.0;
    }

    @Override
    public void fillArray(double[] densities, ContextProvider applier) { applier.fillAllDirectly(densities, this); }
    @Override
    public DensityFunction mapAll(Visitor visitor) {
        // Maps the input first, then offers the rebuilt wrapper to the visitor.
        return visitor.apply(new SpokelandsSurfaceFunction(input.mapAll(visitor)));
    }
    @Override
    public double minValue() { return -2000.0; }
    @Override
    public double maxValue() { return input.maxValue() + 2000.0; }
    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(MapCodec.unit(this)); }
}
