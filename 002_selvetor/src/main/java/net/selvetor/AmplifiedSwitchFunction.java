/*
 * Picks, for each query point, between two wrapped class_6910 instances: points whose comp_371
 * coordinate lands in the amplified range go to amplified, and all others go to normal. CODEC
 * reads both children from the keys "normal" and "amplified", and method_41062 exposes it through
 * CODEC_HOLDER. The visitor pass rebuilds the record from transformed children.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_6910;
import net.minecraft.class_7243;

/**
 * Switches between two density functions based on the x coordinate of the query point.
 * Uses the "amplified" function for x in [62,000, 1,000,000] outside of [700,000, 720,000],
 * otherwise the "normal" function.
 */
public record AmplifiedSwitchFunction(
        class_6910 normal,
        class_6910 amplified)
        implements class_6910 {

    public static final MapCodec<AmplifiedSwitchFunction> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    class_6910.field_37059.fieldOf("normal").forGetter(AmplifiedSwitchFunction::normal),
                    class_6910.field_37059
                            .fieldOf("amplified")
                            .forGetter(AmplifiedSwitchFunction::amplified))
            .apply(instance, AmplifiedSwitchFunction::new));

    public static final class_7243<AmplifiedSwitchFunction> CODEC_HOLDER = class_7243.method_42116(CODEC);

    @Override
    public double method_40464(class_6910.class_6912 pos) {
        double x = pos.comp_371();
        // Amplified between 62,000 and 1,000,000, except for the 700,000 - 720,000 band
        if (x >= 62000.0 && x <= 1000000 && !(x >= 700000.0 && x <= 720000.0)) {
            return this.amplified.method_40464(pos);
        } else {
            return this.normal.method_40464(pos);
        }
    }

    @Override
    public void method_40470(double[] densities, class_6910.class_6911 applier) {
        applier.method_40478(densities, this);
    }

    @Override
    public class_6910 method_40469(class_6910.class_6915 visitor) {
        // Each child is transformed first, and the visitor then receives the rebuilt record.
        return visitor.apply(new AmplifiedSwitchFunction(this.normal.method_40469(visitor),
                this.amplified.method_40469(visitor)));
    }

    @Override
    public double comp_377() {
        // Either branch may be chosen, so this takes the lower comp_377 of the two children.
        return Math.min(this.normal.comp_377(), this.amplified.comp_377());
    }

    @Override
    public double comp_378() {
        // Takes the higher comp_378 of the two children, for the same reason.
        return Math.max(this.normal.comp_378(), this.amplified.comp_378());
    }

    @Override
    public class_7243<? extends class_6910> method_41062() {
        return CODEC_HOLDER;
    }
}
