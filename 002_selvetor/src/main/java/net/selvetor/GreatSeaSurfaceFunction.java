/*
 * Wraps another class_6910 and changes its value only inside the Great Sea zone of
 * GreatSeaTerrain. Inside the ocean rectangle it replaces the value with a noisy floor height. On
 * the beach bands it mixes the wrapped value with computeHeight, weighted by inlandBlendFactor.
 * Everywhere else it passes the wrapped value through unchanged.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_6910;
import net.minecraft.class_7243;

public record GreatSeaSurfaceFunction(class_6910 normalLevel) implements class_6910 {

    public static final MapCodec<GreatSeaSurfaceFunction> CODEC = RecordCodecBuilder.mapCodec(
        instance -> instance.group(
            class_6910.field_37059.fieldOf("normal").forGetter(GreatSeaSurfaceFunction::normalLevel)
        ).apply(instance, GreatSeaSurfaceFunction::new)
    );
    public static final class_7243<GreatSeaSurfaceFunction> CODEC_HOLDER = class_7243.method_42116(CODEC);

    @Override
    public double method_40464(class_6910.class_6912 pos) {
        double x = pos.comp_371();
        double z = pos.comp_373();
        double val = normalLevel.method_40464(pos);

        if (!GreatSeaTerrain.inGreatSeaZone(x, z)) {
            return val;
        }

        // Strict bounds leave the rectangle's edges to the beach branch, matching computeHeight.
        boolean inOcean = x < GreatSeaTerrain.OCEAN_X_MAX && x > GreatSeaTerrain.OCEAN_X_MIN
                && z > GreatSeaTerrain.OCEAN_Z_MIN && z < GreatSeaTerrain.OCEAN_Z_MAX;

        if (inOcean) {
            // noise2D returns roughly [-1, 1], so the floor sits near 37 ± 6.
            double floorNoise = GreatSeaTerrain.noise2D(x / 200.0, z / 150.0, 9001L) * 4.0
                    + GreatSeaTerrain.noise2D(x / 80.0, z / 60.0, 9002L) * 2.0;
            return GreatSeaTerrain.OCEAN_FLOOR + floorNoise;
        }

        double targetHeight = GreatSeaTerrain.computeHeight(x, z);
        double blend = GreatSeaTerrain.inlandBlendFactor(x, z);
        // The blend is 0 at a band's inland edge and reaches 1 after 164.2 blocks (821 * 0.2);
        // e.g. 82.1 blocks in gives an even mix of the wrapped value and the beach height.
        return val * (1.0 - blend) + targetHeight * blend;
    }

    @Override
    public void method_40470(double[] densities, class_6910.class_6911 applier) {
        applier.method_40478(densities, this);
    }

    @Override
    public class_6910 method_40469(class_6910.class_6915 visitor) {
        // The child is visited first, then the visitor receives the rebuilt wrapper.
        return visitor.apply(new GreatSeaSurfaceFunction(this.normalLevel.method_40469(visitor)));
    }

    @Override
    public double comp_377() {
        return -64.0;
    }

    @Override
    public double comp_378() {
        return 320.0;
    }

    public class_7243<? extends class_6910> method_41062() {
        return CODEC_HOLDER;
    }
}
