// Stand-in of the game's DensityFunctions for the host stand-in: add, constants, and the codec that
// decodes the JSON forms the density files use (numbers, y_clamped_gradient, range_choice).
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.util.KeyDispatchDataCodec;

public final class DensityFunctions {
    static final Codec<Holder<DensityFunction>> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Holder<DensityFunction>> parse(DynamicOps<T> ops, T input) {
            // Casts the input to a Gson element, so only JSON ops work here, whereas the game's
            // codec takes any DynamicOps.
            try {
                return DataResult.success(Holder.direct(decode((JsonElement) input)));
            } catch (RuntimeException e) {
                return DataResult.error("Not a density function: " + e.getMessage());
            }
        }
    };

    private DensityFunctions() {
    }

    /**
     * A bare number becomes a constant. A string, which the game reads as the id of a registered
     * density function, fails here as a number and comes back from CODEC as an error. Only the two
     * object types below decode, where the game knows many more.
     */
    private static DensityFunction decode(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return constant(json.getAsDouble());
        }
        JsonObject object = json.getAsJsonObject();
        String type = object.get("type").getAsString().replace("minecraft:", "");
        return switch (type) {
            case "y_clamped_gradient" -> new YClampedGradient(object.get("from_y").getAsInt(), object.get("to_y").getAsInt(),
                    object.get("from_value").getAsDouble(), object.get("to_value").getAsDouble());
            case "range_choice" -> new RangeChoice(decode(object.get("input")), object.get("min_inclusive").getAsDouble(),
                    object.get("max_exclusive").getAsDouble(), decode(object.get("when_in_range")), decode(object.get("when_out_of_range")));
            default -> throw new IllegalArgumentException("unknown type " + type);
        };
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    public static DensityFunction add(DensityFunction a, DensityFunction b) {
        return new Add(a, b);
    }

    record Constant(double value) implements DensityFunction.SimpleFunction {
        @Override
        public double compute(FunctionContext context) {
            return value;
        }

        @Override
        public double minValue() {
            return value;
        }

        @Override
        public double maxValue() {
            return value;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            // A unit codec of this very value, as in the other records here, so encoding writes
            // none of its fields, unlike the game's codecs.
            return KeyDispatchDataCodec.of(MapCodec.unit(this));
        }
    }

    record Add(DensityFunction argument1, DensityFunction argument2) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return argument1.compute(context) + argument2.compute(context);
        }

        @Override
        public void fillArray(double[] densities, ContextProvider provider) {
            provider.fillAllDirectly(densities, this);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new Add(argument1.mapAll(visitor), argument2.mapAll(visitor)));
        }

        @Override
        public double minValue() {
            return argument1.minValue() + argument2.minValue();
        }

        @Override
        public double maxValue() {
            return argument1.maxValue() + argument2.maxValue();
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return KeyDispatchDataCodec.of(MapCodec.unit(this));
        }
    }

    record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements DensityFunction.SimpleFunction {
        @Override
        public double compute(FunctionContext context) {
            double t = Math.max(0.0, Math.min(1.0, (context.blockY() - fromY) / (double) (toY - fromY)));
            return fromValue + t * (toValue - fromValue);
        }

        @Override
        public double minValue() {
            return Math.min(fromValue, toValue);
        }

        @Override
        public double maxValue() {
            return Math.max(fromValue, toValue);
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return KeyDispatchDataCodec.of(MapCodec.unit(this));
        }
    }

    record RangeChoice(DensityFunction input, double minInclusive, double maxExclusive,
                       DensityFunction whenInRange, DensityFunction whenOutOfRange) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            double value = input.compute(context);
            return value >= minInclusive && value < maxExclusive ? whenInRange.compute(context) : whenOutOfRange.compute(context);
        }

        @Override
        public void fillArray(double[] densities, ContextProvider provider) {
            provider.fillAllDirectly(densities, this);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new RangeChoice(input.mapAll(visitor), minInclusive, maxExclusive,
                    whenInRange.mapAll(visitor), whenOutOfRange.mapAll(visitor)));
        }

        @Override
        public double minValue() {
            return Math.min(whenInRange.minValue(), whenOutOfRange.minValue());
        }

        @Override
        public double maxValue() {
            return Math.max(whenInRange.maxValue(), whenOutOfRange.maxValue());
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return KeyDispatchDataCodec.of(MapCodec.unit(this));
        }
    }
}
