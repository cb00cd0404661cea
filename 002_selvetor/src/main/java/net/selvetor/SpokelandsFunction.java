/*
 * Density function that picks terrain by the block's z coordinate. Bands from 12552000 to 12600000
 * get hand-built terrain, while the band from 12555000 to 12556000 and every z outside the range
 * fall through to the wrapped input. Each hand-built band turns a surface height into density as
 * (height - y) * 2, which is positive below the surface and zero on it. Those heights come from
 * the static helpers in SpokelandsSurfaceFunction, so this density and that surface function
 * agree.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_6910;
import net.minecraft.class_7243;

public record SpokelandsFunction(class_6910 input)
        implements class_6910 {
    public static final MapCodec<SpokelandsFunction> CODEC = RecordCodecBuilder.mapCodec((instance) -> instance.group(class_6910.field_37059.fieldOf("input").forGetter(SpokelandsFunction::input)).apply(instance, SpokelandsFunction::new));
    public static final class_7243<SpokelandsFunction> CODEC_HOLDER = class_7243.method_42116(SpokelandsFunction.CODEC);

    public double method_40464(class_6910.class_6912 pos) {
        int x = pos.comp_371();
        int y = pos.comp_372();
        int z = pos.comp_373();

        // Flowerfield region (12552000 to 12555000) - NO EDGE HELL
        if (z >= 12552000 && z < 12555000) {
            return getFlowerfieldDensity(x, y, z);
        }
        // Edge hell between flowerfield and wartsfield (12555000 to 12556000)
        if (z >= 12555000 && z < 12556000) {
            return input.method_40464(pos);
        }
        // Wartsfield region (12556000 to 12558000)
        if (z >= 12556000 && z < 12558000) {
            return getWartsfieldDensity(x, y, z);
        }
        // Waveylands and beyond region
        if (z >= 12558000 && z < 12600000) {
            // Waveylands itself really has stuff down there
            if (z < 12559000) {
                if (z < 12558200) {
                    // Transition zone: waveylands entrance terrain
                    double targetHeight = SpokelandsSurfaceFunction.getWaveylandsEntranceHeight(x, z);
                    // Example: a height of 65 at y=60 gives (65 - 60) * 2 = 10, and at y=70 it
                    // gives -10.
                    return (targetHeight - y) * 2.0;
                }
                // Waveylands plot
                return SpokelandsSurfaceFunction.getWaveylandsDensity(x, y, z);
            }

            // Beyond waveylands, just density stuff
            double largeHills = Math.sin(x * 0.015) * Math.sin(z * 0.015) * 8.0;
            // Amplitudes sum to 8 + 4 + 1.5 = 13.5, so the target stays between 48.5 and 75.5.
            // SpokelandsSurfaceFunction repeats this same formula, and both must change together.
            double mediumHills = Math.sin(x * 0.04) * Math.cos(z * 0.04) * 4.0;
            double smallHills = Math.cos(x * 0.08) * Math.sin(z * 0.08) * 1.5;
            double targetHeight = 62.0 + largeHills + mediumHills + smallHills;

            return (targetHeight - y) * 2.0;
        }

        return input.method_40464(pos);
    }

    private double getFlowerfieldDensity(int x, int y, int z) {
        double targetHeight = SpokelandsSurfaceFunction.getFlowerfieldSurfaceHeight(x, z);
        return (targetHeight - y) * 2.0;
    }

    private double getWartsfieldDensity(int x, int y, int z) {
        double targetHeight = SpokelandsSurfaceFunction.getWartsfieldSurfaceHeight(x, z);
        // Blend near waveylands entrance
        if (z >= 12557800) {
            // blend runs from 0 at z=12557800 to 0.995 at 12557999. At these z the entrance height
            // is always 65, because its progress clamps to 0 and sin(0) is 0. So z=12557900 gives
            // half the wartsfield height plus 32.5.
            double blend = (z - 12557800) / 200.0;
            double waveHeight = SpokelandsSurfaceFunction.getWaveylandsEntranceHeight(x, z);
            targetHeight = targetHeight * (1.0 - blend) + waveHeight * blend;
        }
        return (targetHeight - y) * 2.0;
    }

    @Override
    public void method_40470(double[] densities, class_6910.class_6911 applier) {
        applier.method_40478(densities, this);
    }

    public class_6910 method_40469(class_6910.class_6915 visitor) {
        // Rebuilds the record around the visited input before handing it to the visitor, since a
        // record's input cannot be replaced in place.
        return visitor.apply((new SpokelandsFunction(this.input.method_40469(visitor))));
    }

    public double comp_377() {
        // A fixed -2000, while the method below adds 2000 to the input's own value. Neither
        // depends on which z band is in use.
        return -2000.0D;
    }

    public double comp_378() {
        return this.input.comp_378() + 2000.0D;
    }

    public class_7243<? extends class_6910> method_41062() {
        return CODEC_HOLDER;
    }
}
