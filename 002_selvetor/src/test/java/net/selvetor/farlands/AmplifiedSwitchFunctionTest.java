/*
 * Samples AmplifiedSwitchFunction along X at Y 64, Z 0, with constant inputs -1 and 1, so the
 * result shows which input it picks. It gives 1 from 62000 through 699999 and from 720001 through
 * 1000000. It gives -1 below 62000, in the gap from 700000 to 720000, and above 1000000.
 */
package net.selvetor.farlands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

import org.junit.jupiter.api.Test;

class AmplifiedSwitchFunctionTest {
    private static double at(int x) {
        DensityFunction function = new AmplifiedSwitchFunction(DensityFunctions.constant(-1), DensityFunctions.constant(1));
        return function.compute(new DensityFunction.SinglePointContext(x, 64, 0));
    }

    @Test
    void amplifiedFromBoundToBoundSaveTheGap() {
        assertEquals(-1, at(61_999));
        assertEquals(1, at(62_000));
        assertEquals(1, at(699_999));
        assertEquals(-1, at(700_000));
        assertEquals(-1, at(720_000));
        assertEquals(1, at(720_001));
        assertEquals(1, at(1_000_000));
        assertEquals(-1, at(1_000_001));
    }
}
