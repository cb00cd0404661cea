// Stand-in of the game's DensityFunction for the host stand-in: a value for each block position.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.util.KeyDispatchDataCodec;

public interface DensityFunction {
    Codec<Holder<DensityFunction>> CODEC = DensityFunctions.CODEC;

    double compute(FunctionContext context);

    void fillArray(double[] densities, ContextProvider provider);

    DensityFunction mapAll(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }

    interface ContextProvider {
        FunctionContext forIndex(int index);

        /**
         * A default loop over forIndex in this stub, whereas in the game each provider supplies
         * its own fillAllDirectly.
         */
        default void fillAllDirectly(double[] values, DensityFunction function) {
            for (int i = 0; i < values.length; i++) {
                values[i] = function.compute(forIndex(i));
            }
        }
    }

    interface Visitor {
        DensityFunction apply(DensityFunction function);
    }

    interface SimpleFunction extends DensityFunction {
        @Override
        default void fillArray(double[] densities, ContextProvider provider) {
            provider.fillAllDirectly(densities, this);
        }

        @Override
        default DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(this);
        }
    }
}
