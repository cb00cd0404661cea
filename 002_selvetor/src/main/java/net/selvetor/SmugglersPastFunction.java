/*
 * A stateless, field-less class_6910.class_6913 that gives every position the same value and is
 * encoded through a unit codec.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_6910;
import net.minecraft.class_7243;

public record SmugglersPastFunction() implements class_6910.class_6913 {
    /**
     * The unit codec has no fields, so decoding yields this one shared instance.
     */
    public static final MapCodec<SmugglersPastFunction> AXIS_VALUE_CODEC = MapCodec.unit(new SmugglersPastFunction());
    public static final class_7243<SmugglersPastFunction> CODEC_HOLDER;

    @Override
    public double method_40464(class_6910.class_6912 pos) {
        // The density is always 0
        return 0;
    }

    @Override
    public class_7243<? extends class_6910> method_41062() {
        return CODEC_HOLDER;
    }

    @Override
    public double comp_377() {
        return 0;
    }

    @Override
    public double comp_378() {
        return 1000;
    }

    static {
        // Runs after AXIS_VALUE_CODEC is set, since static initializers run in textual order.
        CODEC_HOLDER = class_7243.method_42116(AXIS_VALUE_CODEC);
    }
}
