/*
 * Reports surface height in block y for the same virtual-x bands as CherryFarlandsFunction,
 * passing the input through outside them and where FarlandsConfig rejects the coordinate. The
 * formulas match those of the density wrapper, so for the spike, platform, hill, ridge and pillar
 * bands its (height - y) * 2 crosses zero exactly at the value returned here. From x 12802100 on
 * it returns -64.
 */
package net.selvetor.farlands;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.jalrivel.farlands.FarlandsConfig;

public record CherryFarlandsSurfaceFunction(DensityFunction input) implements DensityFunction {
	@Override
	public double compute(FunctionContext pos) {
		int x = FarlandsConfig.getVirtualX(pos.blockX());
		int z = FarlandsConfig.getVirtualZ(pos.blockZ());
		if (!FarlandsConfig.isVirtualCoordinateEnabled(x, z))
			return input.compute(pos);
		if (x >= 12575000 && x < 12580000) return getSpikesHeight(x, z);
		if (x >= 12600000 && x < 12630000) return getCherryHeight(x, z);
		if (x >= 12630000 && x < 12640000) return getGrasshillsHeight(x, z);
		if (x >= 12640000 && x < 12642000) return getSandhillsHeight(x, z);
		// The whole range 12642000 to 12650000 returns the input here; the chunk gaps the density
		// wrapper cuts in its upper part are not reflected in this height.
		if (x >= 12642000 && x < 12650000) return input.compute(pos);
		if (x >= 12650000 && x < 12800000) return getChunklandsHeight(x, z);
		if (x >= 12800000 && x < 12802100) return getDecayFarlandsBaseHeight(x, z);
		if (x >= 12802100) return -64.0;
		return input.compute(pos);
	}

	// Deterministic 64-bit mix of the chunk coordinates
	private static long chunkHash(int cx, int cz) {
		// Must stay identical to chunkHash in CherryFarlandsFunction, or the reported height and
		// the solid pillar tops disagree chunk by chunk.
		long h = (long) cx * 2654435761L ^ (long) cz * 2246822519L;
		h ^= h >>> 17;
		h *= -4658895280553007687L;
		h ^= h >>> 31;
		h *= -7723592293110705685L;
		h ^= h >>> 33;
		return h;
	}

	private static double getChunkPillarTop(int cx, int cz) {
		long h = chunkHash(cx, cz);
		double t = (h & 0x7FFFFFFFL) / (double) Integer.MAX_VALUE;
		return 200.0 + t * 30.0;
	}

	private double getChunklandsHeight(int x, int z) {
		int cx = Math.floorDiv(x, 16);
		int cz = Math.floorDiv(z, 16);
		double pillarTop = getChunkPillarTop(cx, cz);
		long h = chunkHash(cx, cz);
		double rand1 = (h & 0xFFFFL) / (double) 0xFFFF;
		double rand2 = ((h >> 16) & 0xFFFFL) / (double) 0xFFFF;
		double rand3 = ((h >> 32) & 0xFFFFL) / (double) 0xFFFF;
		double rand4 = ((h >> 48) & 0xFFFFL) / (double) 0xFFFF;
		double terrainNoise = 0.0;
		double f1 = 0.04 + rand1 * 0.06;
		double a1 = 4.0 + rand2 * 15.0;
		double f2 = 0.15 + rand3 * 0.10;
		double a2 = 1.0 + rand4 * 5.0;
		double px1 = rand2 * 100.0;
		double pz1 = rand3 * 100.0;
		double px2 = rand4 * 100.0;
		double pz2 = rand1 * 100.0;
		terrainNoise += a1 * Math.sin((x + px1) * f1) * Math.cos((z + pz1) * f1);
		terrainNoise += a2 * Math.sin((x + px2) * f2) * Math.cos((z + pz2) * f2);
		int archetype = (int) (rand1 * 5);
		switch (archetype) {
			case 0: terrainNoise *= 0.3; break;
			case 1: terrainNoise *= 2.5; terrainNoise += 5.0; break;
			case 2: terrainNoise = -Math.abs(terrainNoise) * 2.0; break;
			case 3: terrainNoise *= 1.2; break;
			case 4:
				double f3 = 0.4 + rand1 * 0.2;
				double a3 = 3.0 + rand2 * 3.0;
				terrainNoise += a3 * Math.sin((x + px1) * f3) * Math.cos((z + pz1) * f3);
				break;
		}
		return pillarTop + terrainNoise;
	}

	public static double getCherryHeight(int x, int z) {
		double warp1X = Math.sin(z * 0.07) * 9.0 + Math.cos(z * 0.031) * 5.0;
		double warp1Z = Math.cos(x * 0.07) * 9.0 + Math.sin(x * 0.031) * 5.0;
		double warp2X = Math.sin((z + warp1Z) * 0.19) * 4.5;
		double warp2Z = Math.cos((x + warp1X) * 0.19) * 4.5;
		double dx = x + warp1X + warp2X;
		double dz = z + warp1Z + warp2Z;
		double platformSize = 5;
		// After two rounds of domain warp, of up to 14 and then 4.5 blocks with the second reading
		// the first, the point snaps to a 5-block cell, so the noise below reads one value per
		// bent platform.
		double cellX = Math.floor(dx / platformSize) * platformSize;
		double cellZ = Math.floor(dz / platformSize) * platformSize;
		double quiltFrequency = 0.018;
		double nx = cellX * quiltFrequency;
		double nz = cellZ * quiltFrequency;
		double e = 1.00 * Math.sin(nx * 1.0) * Math.cos(nz * 1.0)
				 + 0.60 * Math.sin(nx * 2.3 + 1.7) * Math.cos(nz * 2.3 + 1.7)
				 + 0.35 * Math.sin(nx * 5.1 + 0.9) * Math.cos(nz * 5.1 + 0.9)
				 + 0.20 * Math.sin(nx * 9.7 + 2.3) * Math.cos(nz * 9.7 + 2.3);
		// Dividing by the summed weights 2.15 keeps e within -1..1, so the base height stays
		// between 37 and 127.
		e /= (1.00 + 0.60 + 0.35 + 0.20);
		double height = 82.0 + e * 45.0;
		// progress is clamped to 0..1, so from x 12700000 on the ramp adds its full 130 blocks and
		// before 12600000 it adds nothing.
		double progress = Math.max(0.0, Math.min(1.0, (x - 12600000) / 100000.0));
		height += progress * 130;
		int stepSize = 6;
		// Flooring to multiples of 6 terraces the platforms, e.g. 131.4 becomes 126.
		height = Math.floor(height / stepSize) * stepSize;
		return height;
	}

	public static double getGrasshillsHeight(int x, int z) {
		double hills = Math.abs(Math.sin(x * 0.08) * Math.cos(z * 0.08)) * 80;
		hills += Math.abs(Math.sin(x * 0.15 + 2) * Math.cos(z * 0.15 + 1)) * 40;
		return 65.0 + hills;
	}

	public static double getSandhillsHeight(int x, int z) {
		double n1 = noise2D(x / 70.0, z / 70.0, 1234L);
		double n2 = noise2D(x / 35.0, z / 35.0, 5678L);
		double n3 = noise2D(x / 15.0, z / 15.0, 9012L);
		// 1 - |n| peaks where each layer crosses zero, turning smooth noise into ridges; weights
		// 65, 20 and 8 add at most 93 blocks above 64.
		double ridge1 = 1.0 - Math.abs(n1);
		double ridge2 = 1.0 - Math.abs(n2);
		double ridge3 = 1.0 - Math.abs(n3);
		double ridgeCombined = Math.pow(ridge1, 1.5) * 65 + Math.pow(ridge2, 1.5) * 20 + ridge3 * 8;
		return 64 + ridgeCombined;
	}

	// Gradient noise with quintic fade interpolation
	private static double noise2D(double x, double z, long seed) {
		int xi = (int) Math.floor(x);
		int zi = (int) Math.floor(z);
		double xf = x - xi;
		double zf = z - zi;
		// Quintic fade maps 0, 0.5 and 1 to themselves with zero slope at both ends, so blends
		// show no creases at cell edges.
		double u = xf * xf * xf * (xf * (xf * 6 - 15) + 10);
		double v = zf * zf * zf * (zf * (zf * 6 - 15) + 10);
		// Each corner's gradient is dotted with the offset from that corner; at an exact lattice
		// point the offset from its own corner is zero and both fades are 0, so the noise there is
		// 0.
		double n00 = grad(hash(xi, zi, seed), xf, zf);
		double n10 = grad(hash(xi + 1, zi, seed), xf - 1, zf);
		double n01 = grad(hash(xi, zi + 1, seed), xf, zf - 1);
		double n11 = grad(hash(xi + 1, zi + 1, seed), xf - 1, zf - 1);
		double x1 = n00 + u * (n10 - n00);
		double x2 = n01 + u * (n11 - n01);
		return x1 + v * (x2 - x1);
	}

	private static int hash(int x, int z, long seed) {
		long h = seed ^ (x * 3121L) ^ (z * 1111L);
		h ^= h >>> 16;
		h *= 2246822507L;
		h ^= h >>> 13;
		h *= 3266489909L;
		h ^= h >>> 16;
		return (int) h;
	}

	private static double grad(int hash, double x, double z) {
		// The two low bits choose which offset comes first and the sign of each, returning a sum
		// of plus or minus x and plus or minus z.
		int h = hash & 3;
		double u = h < 2 ? x : z;
		double v = h < 2 ? z : x;
		return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
	}

	public static double getSpikesHeight(int x, int z) {
		double floorNoise = Math.sin(x * 0.05) * Math.cos(z * 0.05) * 2.0;
		double floorHeight = 64.0 + floorNoise;
		double spikeNoiseX = Math.sin(x * 0.2);
		double spikeNoiseZ = Math.cos(z * 0.2);
		// Shifting the product into 0..1 and raising it to the 15th power keeps most ground near
		// the floor: 0.9 gives about 0.21, or 51 blocks, while 1.0 reaches the full 250.
		double spikeIntensity = Math.pow((spikeNoiseX * spikeNoiseZ + 1.0) / 2.0, 15);
		return floorHeight + spikeIntensity * 250.0;
	}

	private double getDecayFarlandsBaseHeight(int x, int z) {
		int chunkX = 799999;
		int chunkZ = Math.floorDiv(z, 16);
		int localZ = z - chunkZ * 16;
		int patternZ = Math.floorMod(chunkZ, 3);
		int repeatedX = 12799984 + (x & 0xF);
		double terrainNoise = 0.0;
		terrainNoise += 8.0 * Math.sin(repeatedX * 0.1) * Math.cos(z * 0.1);
		terrainNoise += 4.0 * Math.sin(repeatedX * 0.3) * Math.cos(z * 0.3);
		double baseHeight = getChunkPillarTop(chunkX, chunkZ);
		double pillarHeight;
		if (patternZ == 0) pillarHeight = baseHeight + terrainNoise;
		else if (patternZ == 1) pillarHeight = baseHeight + terrainNoise;
		else {
			double slopeDrop = (15 - localZ) * 2.5;
			pillarHeight = baseHeight - slopeDrop + terrainNoise;
		}
		// Returns the pillar top without the -2000 offset the density version subtracts, so this
		// band reports a real height.
		return pillarHeight;
	}

	@Override
	public void fillArray(double[] densities, ContextProvider applier) {
		applier.fillAllDirectly(densities, this);
	}

	@Override
	public DensityFunction mapAll(Visitor visitor) {
		return visitor.apply(new CherryFarlandsSurfaceFunction(input.mapAll(visitor)));
	}

	public DensityFunction mapChildren(Visitor visitor) {
		return new CherryFarlandsSurfaceFunction(input.mapAll(visitor));
	}

	@Override
	public double minValue() {
		return input.minValue();
	}

	@Override
	public double maxValue() {
		return input.maxValue();
	}

	@Override
	public KeyDispatchDataCodec<? extends DensityFunction> codec() {
		return KeyDispatchDataCodec.of(MapCodec.unit(this));
	}
}
