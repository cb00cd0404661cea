/*
 * Density function that maps block x and z through FarlandsConfig's virtual coordinates and
 * returns -1.0 once either virtual axis reaches radius in absolute value, otherwise 0.0. Positions
 * whose virtual coordinate FarlandsConfig rejects also give 0.0.
 */
package net.selvetor.farlands;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.jalrivel.farlands.FarlandsConfig;

public record BeyondFarlandsCheck(int radius) implements DensityFunction.SimpleFunction {
	@Override
	public double compute(DensityFunction.FunctionContext pos) {
		int vx = FarlandsConfig.getVirtualX(pos.blockX());
		int vz = FarlandsConfig.getVirtualZ(pos.blockZ());
		if (!FarlandsConfig.isVirtualCoordinateEnabled(vx, vz))
			return 0.0;
		return Math.abs(vx) >= radius || Math.abs(vz) >= radius ? -1.0 : 0.0;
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
