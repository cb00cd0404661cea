/*
 * Returns 0.0 when both comp_371 and comp_373 of the point are below radius, and -1.0 otherwise.
 * The radius is read from the integer field "radius".
 */
package net.selvetor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_6910;
import net.minecraft.class_7243;

public record BeyondFarlandsCheck(int radius) implements class_6910.class_6913 {

    public static final MapCodec<BeyondFarlandsCheck> AXIS_VALUE_CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(Codec.INT.fieldOf("radius").forGetter(BeyondFarlandsCheck::radius))
            .apply(instance, BeyondFarlandsCheck::new));

    public static final class_7243<BeyondFarlandsCheck> CODEC_HOLDER = class_7243.method_42116(AXIS_VALUE_CODEC);

    @Override
    public double method_40464(class_6910.class_6912 pos) {
        // The test is a strict less-than with no lower bound, so negative coordinates always pass.
        // For example, with radius 100, x=-5000 and z=50 give 0.0, while x=100 gives -1.0.
        if (pos.comp_371() < this.radius && pos.comp_373() < this.radius) {
            return 0.0;
        } else {
            return -1.0;
        }
    }

    @Override
    public class_7243<? extends class_6910> method_41062() {
        return CODEC_HOLDER;
    }

    @Override
    public double comp_377() {
        // Fixed at -1.0 whatever the radius.
        return -1.0;
    }

    @Override
    public double comp_378() {
        return 1.0;
    }
}
