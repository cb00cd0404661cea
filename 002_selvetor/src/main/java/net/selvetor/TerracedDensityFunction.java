package net.selvetor;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_6910;
import net.minecraft.class_7243;

public record TerracedDensityFunction(class_6910 input) implements class_6910 {
    public static final MapCodec<TerracedDensityFunction> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    class_6910.field_37059.fieldOf("input").forGetter(TerracedDensityFunction::input)
            ).apply(instance, TerracedDensityFunction::new));

    public static final class_7243<TerracedDensityFunction> CODEC_HOLDER =
            class_7243.method_42116(CODEC);

    @Override
    public double method_40464(class_6912 pos) {
        double val = this.input.method_40464(pos);

        // Large-scale region mask selecting where terracing applies
        double regionNoise = Math.sin(pos.comp_371() / 600.0) * Math.cos(pos.comp_373() / 600.0);

        if (regionNoise > 0.3) {
            double stepSize = 0.08;
            // Logic: Instead of val = floor(val), we nudge val toward the floor
            // creating micro-terraces instead of giant walls.
            double stepped = Math.floor(val / stepSize) * stepSize;

            // Blend factor based on how deep into the terraced region we are
            double intensity = Math.min(1.0, (regionNoise - 0.3) * 2.5);
            return val * (1.0 - intensity) + stepped * intensity;
        }
        return val;
    }

    @Override
    public void method_40470(double[] densities, class_6911 applier) {
        applier.method_40478(densities, this);
    }

    @Override
    public class_6910 method_40469(class_6915 visitor) {
        return visitor.apply(new TerracedDensityFunction(this.input.method_40469(visitor)));
    }

    // Stepping floors a value by less than one 0.08 step.
    @Override public double comp_377() { return input.comp_377() - 0.08; }
    @Override public double comp_378() { return input.comp_378(); }

    @Override
    public class_7243<? extends class_6910> method_41062() { return CODEC_HOLDER; }
}
