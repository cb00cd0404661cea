/*
 * Uses the same zone split as GreatSeaSurfaceFunction, but returns a value that is positive below
 * a target surface and negative above it, rather than the height itself. The ocean uses the noisy
 * floor with a gradient of 0.1 per block. The beach bands use computeHeight with 0.05 per block,
 * mixed with the wrapped value. Outside the zone the wrapped value passes through.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_6910;
import net.minecraft.class_7243;

public record GreatSeaSwitchFunction(class_6910 normal) implements class_6910 {

    public static final MapCodec<GreatSeaSwitchFunction> CODEC = RecordCodecBuilder.mapCodec(
        instance -> instance.group(
            class_6910.field_37059.fieldOf("normal").forGetter(GreatSeaSwitchFunction::normal)
        ).apply(instance, GreatSeaSwitchFunction::new)
    );

    public static final class_7243<GreatSeaSwitchFunction> CODEC_HOLDER = class_7243.method_42116(CODEC);

    @Override
    public double method_40464(class_6910.class_6912 pos) {
        double x = pos.comp_371();
        double y = pos.comp_372();
        double z = pos.comp_373();
        
        double val = normal.method_40464(pos);

        if (!GreatSeaTerrain.inGreatSeaZone(x, z)) {
            return val;
        }

        boolean inOcean = x < GreatSeaTerrain.OCEAN_X_MAX && x > GreatSeaTerrain.OCEAN_X_MIN
                && z > GreatSeaTerrain.OCEAN_Z_MIN && z < GreatSeaTerrain.OCEAN_Z_MAX;

        if (inOcean) {
            double floorNoise = GreatSeaTerrain.noise2D(x / 200.0, z / 150.0, 9001L) * 4.0
                    + GreatSeaTerrain.noise2D(x / 80.0, z / 60.0, 9002L) * 2.0;
            double floorY = GreatSeaTerrain.OCEAN_FLOOR + floorNoise;
            // Example: a floorY of 37 gives 1.0 at y=27, 0 at y=37 and -1.0 at y=47.
            return (floorY - y) * 0.1;
        }

        double targetHeight = GreatSeaTerrain.computeHeight(x, z);
        // With the gentler 0.05 slope, a point 20 blocks below the beach height scores 1.0.
        double beachDensity = (targetHeight - y) * 0.05;

        double blend = GreatSeaTerrain.inlandBlendFactor(x, z);
        // Near a band's inland edge the wrapped value dominates, so the beach surface fades into
        // the surrounding terrain.
        return val * (1.0 - blend) + beachDensity * blend;
    }

    @Override
    public void method_40470(double[] densities, class_6910.class_6911 applier) {
        applier.method_40478(densities, this);
    }

    @Override
    public class_6910 method_40469(class_6910.class_6915 visitor) {
        // Rebuilds with the visited child, then hands the new wrapper to the visitor.
        return visitor.apply(new GreatSeaSwitchFunction(this.normal.method_40469(visitor)));
    }

    @Override
    public double comp_377() {
        return -1.0;
    }

    @Override
    public double comp_378() {
        return 1.0;
    }

    @Override
    public class_7243<? extends class_6910> method_41062() {
        return CODEC_HOLDER;
    }
}
