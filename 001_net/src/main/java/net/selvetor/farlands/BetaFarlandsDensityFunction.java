package net.selvetor.farlands;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Old-style far-lands terrain: tall solid walls on a solid floor, broken by regular horizontal
 * gaps and repeating along both axes. Has no fields, so every instance is equal and the unit
 * codec below always decodes to this same value.
 */
public record BetaFarlandsDensityFunction() implements DensityFunction.SimpleFunction {
	@Override
	public double compute(DensityFunction.FunctionContext pos) {
		int x = pos.blockX();
		int y = pos.blockY();
		int z = pos.blockZ();
		// Nothing stands above the wall tops at Y 250.
		if (y > 250)
			return -1.0;
		// The floor is solid up to Y 40, under walls and slits alike.
		if (y <= 40)
			return 1.0;
		// Every 32 blocks along X hold a 29-block wall and a 3-block slit, and every 128 blocks
		// along Z the walls are cut by a 3-block slit: X 29 to 31 and Z 125 to 127 are open.
		if (Math.floorMod(x, 32) >= 29 || Math.floorMod(z, 128) >= 125)
			return -1.0;
		// The lowest 4 of every 16 blocks of height are a gap: Y 48 to 51 is open, 52 to 63 solid.
		if (Math.floorMod(y, 16) < 4)
			return -1.0;
		return 1.0;
	}

	@Override
	public double minValue() {
		return -1.0;
	}

	@Override
	public double maxValue() {
		return 1.0;
	}

	@Override
	public KeyDispatchDataCodec<? extends DensityFunction> codec() {
		return KeyDispatchDataCodec.of(MapCodec.unit(this));
	}
}
