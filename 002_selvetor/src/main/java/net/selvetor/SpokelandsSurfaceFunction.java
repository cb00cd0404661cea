/*
 * Returns surface heights, not densities, for the same z bands that SpokelandsFunction handles,
 * and provides the static height and ribbon helpers both functions share. The flowerfield,
 * wartsfield and waveylands entrance each add several sine products to a base height, and each
 * eases in from a fixed height over its first 200 blocks. The band from 12555000 to 12556000 and
 * any z outside the handled range return the wrapped input's value. The waveylands plot reports a
 * flat 62 here, while its ribbons come only from getWaveylandsDensity.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_6910;
import net.minecraft.class_7243;

public record SpokelandsSurfaceFunction(class_6910 input)
        implements class_6910 {
    public static final MapCodec<SpokelandsSurfaceFunction> CODEC = RecordCodecBuilder.mapCodec((instance) -> instance.group(class_6910.field_37059.fieldOf("input")
            .forGetter(SpokelandsSurfaceFunction::input)).apply(instance, SpokelandsSurfaceFunction::new));
    public static final class_7243<SpokelandsSurfaceFunction> CODEC_HOLDER = class_7243.method_42116(SpokelandsSurfaceFunction.CODEC);

    @Override
    public double method_40464(class_6910.class_6912 pos) {
        int x = pos.comp_371();
        int y = pos.comp_372();
        int z = pos.comp_373();

        // Flowerfield region (12552000 to 12555000) - NO EDGE HELL
        if (z >= 12552000 && z < 12555000) {
            return getFlowerfieldSurface(x, z);
        }
        // Edge hell between flowerfield and wartsfield (12555000 to 12556000)
        if (z >= 12555000 && z < 12556000) {
            return input.method_40464(pos);
        }
        // Wartsfield region (12556000 to 12558000)
        if (z >= 12556000 && z < 12558000) {
            // Transition to waveylands
            if (z >= 12557800) {
                // This is the same blend as the wartsfield branch in SpokelandsFunction, so
                // surface and density match. waveHeight is always 65 for these z.
                double blend = (z - 12557800) / 200.0;
                double wartsHeight = getWartsfieldSurfaceHeight(x, z);
                double waveHeight = getWaveylandsEntranceHeight(x, z);
                return wartsHeight * (1.0 - blend) + waveHeight * blend;
            }
            return getWartsfieldSurfaceHeight(x, z);
        }
        // Waveylands and beyond region
        if (z >= 12558000 && z < 12600000) {
            // Transition zone
            if (z < 12558200) {
                return getWaveylandsEntranceHeight(x, z);
            }
            // Flat on the waveylands plot
            if (z < 12559000) {
                // Returns ground level even where getWaveylandsDensity places solid ribbons higher
                // up.
                return 62.0;
            }
            // Beyond waveylands, the hills that SpokelandsFunction builds
            return 62.0 + Math.sin(x * 0.015) * Math.sin(z * 0.015) * 8.0 + Math.sin(x * 0.04) * Math.cos(z * 0.04) * 4.0
                    + Math.cos(x * 0.08) * Math.sin(z * 0.08) * 1.5;
        }

        return input.method_40464(pos);
    }

    public static double getFlowerfieldBaseHeight(int x, int z) {
        // Hill amplitudes sum to 16 + 8 + 5 + 2 + 0.5 = 31.5, so before blending the height ranges
        // from 43.5 to 106.5.
        double bulkyHills1 = Math.sin(x * 0.01) * Math.sin(z * 0.01) * 16.0;
        double bulkyHills2 = Math.cos(x * 0.02) * Math.cos(z * 0.02) * 8.0;

        // Add a secondary frequency for non-square hills and gentler slopes
        double mediumHills = Math.sin(x * 0.035 + 1.0) * Math.cos(z * 0.035 + 2.0) * 5.0;

        double smallHills = Math.cos(x * 0.07) * Math.sin(z * 0.07) * 2.0;
        double ridges = Math.sin(x * 0.1) * Math.cos(z * 0.1) * 0.5;

        double baseHeight = 75.0 + bulkyHills1 + bulkyHills2 + mediumHills + smallHills + ridges;

        // Ease the height in from 65 over the first 200 blocks of the flowerfield
        double blendZ = (z - 12552000) / 200.0;
        // The clamp only matters for z below 12552000, which the dispatch never sends but a direct
        // caller of this public method may. Example: z=12552100 gives blendZ 0.5, so height = 32.5
        // + half the hill height.
        if (blendZ < 1.0) {
            blendZ = Math.max(0.0, blendZ);
            baseHeight = 65.0 * (1.0 - blendZ) + baseHeight * blendZ;
        }

        return baseHeight;
    }

    public static double getFlowerfieldSurfaceHeight(int x, int z) {
        double baseHeight = getFlowerfieldBaseHeight(x, z);

        // The Mountains

        double mountainHeight = 0.0;

        double absX = Math.abs(x);

        // Ridges run on both sides at |x|=220. shape is a Gaussian of width 35: at |x|=220 it is 1
        // and adds 110 plus noise of up to ±35. At |x|=150 or 290 it is e^-4, about 0.018, adding
        // roughly 2 blocks, so skipping |x| ≤ 150 leaves out only a negligible rise.
        if (absX > 150.0) {
            double dist = absX - 220.0;

            double mountainNoise = Math.sin(x * 0.03) * Math.cos(z * 0.03) * 25.0 +
                    Math.cos(x * 0.07) * Math.sin(z * 0.07) * 10.0;

            double shape = Math.exp(-Math.pow(dist / 35.0, 2.0));

            mountainHeight = (shape * 110.0) + (mountainNoise * shape);

            mountainHeight = Math.max(0.0, mountainHeight);
        }

        return baseHeight + mountainHeight;
    }

    private double getFlowerfieldSurface(int x, int z) {
        return getFlowerfieldSurfaceHeight(x, z);
    }

    public static double getWartsfieldSurfaceHeight(int x, int z) {
        // Amplitudes sum to 20 + 10 + 5 + 2 = 37, so the unblended height ranges from 38 to 112.
        double largeHills = Math.sin(x * 0.01) * Math.sin(z * 0.01) * 20.0;
        double mediumHills = Math.sin(x * 0.03 + 1.0) * Math.cos(z * 0.03 + 2.0) * 10.0;
        double smallHills = Math.cos(x * 0.06) * Math.sin(z * 0.06) * 5.0;
        double ridges = Math.sin(x * 0.1) * Math.cos(z * 0.1) * 2.0;

        double targetHeight = 75.0 + largeHills + mediumHills + smallHills + ridges;
        // Eases from a fixed 100 at z=12556000 to the hill height at 12556200. Example: z=12556050
        // gives blend 0.25, so the height is 75 plus a quarter of the hill height.
        double blend = (z - 12556000) / 200.0;
        if (blend < 1.0) {
            blend = Math.max(0.0, blend);
            double farlandsEdgeHeight = 100.0;
            targetHeight = farlandsEdgeHeight * (1.0 - blend) + targetHeight * blend;
        }
        return targetHeight;
    }

    // Height logic for the waveylands entrance
    public static double getWaveylandsEntranceHeight(int x, int z) {
        double largeHills = Math.sin(x * 0.015) * Math.sin(z * 0.015) * 8.0;
        double mediumHills = Math.sin(x * 0.04) * Math.cos(z * 0.04) * 4.0;
        double smallHills = Math.cos(x * 0.08) * Math.sin(z * 0.08) * 1.5;

        // progress goes from 0 to 1 over z 12558000 to 12558200. The base slides from 65 to 62,
        // and the hills are scaled by sin(progress * pi): zero at both ends and full at 12558100,
        // where the base is 63.5. Below 12558000 the result is exactly 65, and from 12558200 on it
        // is 62.
        double progress = (z - 12558000) / 200.0;
        double targetHeight;
        if (progress < 1.0) {
            progress = Math.max(0.0, progress);
            double base = (65.0 * (1.0 - progress)) + (62.0 * progress);
            double amp = Math.sin(progress * Math.PI);
            targetHeight = base + (largeHills + mediumHills + smallHills) * amp;
        } else {
            targetHeight = 62.0;
        }
        return targetHeight;
    }

    /**
     * Checks if coordinates lie on one of the wavy ribbons of the plot.
     * Uses two offset 3D crossing grids of east-west and north-south ribbons.
     */
    public static boolean isWaveylandsRibbon(int x, int y, int z) {
        // Ribbons exist only for y from 60 to 300 inclusive.
        if (y < 60 || y > 300) return false;

        double Sy = 32.0; // Altitude spacing
        double Sz = 48.0; // Corridor spacing (fixed)
        double Sx = 48.0; // Branching spacing (infinitely forward)
        double width = 7.0;

        // Grid Set A
        double closestY_A = Math.round(y / Sy) * Sy;
        // Rounds to the nearest multiple of the spacing. Example: z=70 gives round(1.458) = 1, so
        // closestZ is 48; |70 - 48| = 22 > 7, so z=70 lies outside an east-west ribbon. The width
        // test is inclusive, so each ribbon is 15 blocks wide.
        double closestZ_A = Math.round(z / Sz) * Sz;
        double closestX_A = Math.round(x / Sx) * Sx;

        double waveY_EW_A = closestY_A + Math.sin(x * 0.05) * 12;
        double waveY_NS_A = closestY_A + Math.sin(z * 0.05) * 12;

        // y must equal the rounded wave height exactly, so each ribbon is one block thick. The
        // wave swings ±12 around closestY, within the ±16 half-spacing, so the cell found from y
        // always holds its own ribbon. Example: x=0, y=64, z=0 gives closestY 64 and wave 64, so
        // it is a ribbon block.
        boolean inEW_A = Math.abs(z - closestZ_A) <= width && y == Math.round(waveY_EW_A);
        boolean inNS_A = Math.abs(x - closestX_A) <= width && y == Math.round(waveY_NS_A);
        boolean inA = inEW_A || inNS_A;

        // Grid Set B
        double closestY_B = Math.round((y - (Sy / 2)) / Sy) * Sy + (Sy / 2);
        // Set B shifts each grid by half a spacing (16 in y, 24 in x and z). The added pi negates
        // its wave, so its ribbons fall between and opposite those of set A.
        double closestZ_B = Math.round((z - (Sz / 2)) / Sz) * Sz + (Sz / 2);
        double closestX_B = Math.round((x - (Sx / 2)) / Sx) * Sx + (Sx / 2);

        double waveY_EW_B = closestY_B + Math.sin(x * 0.05 + Math.PI) * 12;
        double waveY_NS_B = closestY_B + Math.sin(z * 0.05 + Math.PI) * 12;

        boolean inEW_B = Math.abs(z - closestZ_B) <= width && y == Math.round(waveY_EW_B);
        boolean inNS_B = Math.abs(x - closestX_B) <= width && y == Math.round(waveY_NS_B);
        boolean inB = inEW_B || inNS_B;

        return inA || inB;
    }

    /**
     * Density check for Waveylands - solid base with ribbons above it
     */
    public static double getWaveylandsDensity(int x, int y, int z) {
        // Base of the world
        if (y <= 62) {
            // Solid ground sloping with depth: y=50 gives 24 and y=62 gives 0.
            return (62 - y) * 2.0;
        }

        if (y > 300) return -2.0;

        // Ribbon blocks and air get a fixed ±2.0 instead of a height-based slope.
        if (isWaveylandsRibbon(x, y, z)) {
            return 2.0;
        }

        return -2.0;
    }

    @Override
    public void method_40470(double[] densities, class_6910.class_6911 applier) {
        applier.method_40478(densities, this);
    }

    public class_6910 method_40469(class_6910.class_6915 visitor) {
        // Copies the record around the visited input, as in SpokelandsFunction.
        return visitor.apply((new SpokelandsSurfaceFunction(this.input.method_40469(visitor))));
    }

    public double comp_377() {
        return -2000.0D;
    }

    public double comp_378() {
        return this.input.comp_378() + 2000.0D;
    }

    public class_7243<? extends class_6910> method_41062() {
        return CODEC_HOLDER;
    }
}
