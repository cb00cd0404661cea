package net.selvetor.farlands;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Has no fields, so every instance is equal and the unit codec below always decodes to this same
 * value.
 */
public record FurtherlandsFunction() implements DensityFunction.SimpleFunction {

    @Override
    public double compute(DensityFunction.FunctionContext pos) {
        int x = pos.blockX();
        int y = pos.blockY();
        int z = pos.blockZ();

        // Only the region far out on the negative Z axis is shaped; everywhere else is neutral
        if (z > -17550000) {
             return 0.0;
        }
        
        // Floor density falls off steeply above y=65
        double floorDensity = (65.0 - y) * 100000.0;

        // Step hash: raises the floor in abrupt steps depending on position
        double stepHash = Math.sin(x * 0.08) + Math.cos(z * 0.08) + Math.sin((x + z) * 0.05);
        // Steps change the surface by a fraction of a block. At y=66, +100000 gives exactly 0 and
        // +50000 gives -50000.
        if (stepHash > 1.5) {
            floorDensity += 100000.0;
        } else if (stepHash > 0.5) {
            floorDensity += 50000.0;
        }

        // Solid below y=60
        if (y < 60) {
            // Returns before the pillar test, so below y=60 is solid whatever the floor or noise.
            return 100000.0;
        }

        // Cellular noise: solid pillars around one jittered point per cell
        int cellWidth = 22;
        int cellX = Math.floorDiv(x, cellWidth);
        int cellZ = Math.floorDiv(z, cellWidth);

        double maxNoise = -10.0;

        // Low-frequency warp noise shared by all cells
        double globalWarp = Math.sin(x * 0.12) + Math.cos(z * 0.14) + Math.sin((x + z) * 0.05);

        // A 3x3 neighbourhood is enough. A pillar reaches at most (3.5 + 3*0.7) / 0.35 = 16 blocks
        // from its point, and any point two cells away is at least 25 blocks off.
        for (int cx = -1; cx <= 1; cx++) {
            for (int cz = -1; cz <= 1; cz++) {
                int nX = cellX + cx;
                int nZ = cellZ + cz;
                // Long overflow wraps, but deterministically, so each cell always gets the same
                // seed.
                long cellSeed = (long)nX * 341873128712L ^ (long)nZ * 132897987541L;
                cellSeed = cellSeed * cellSeed * 682348342L + cellSeed * 11L;
                long terrainSeed = cellSeed ^ 0x7d18eL;

                // Grid jitter
                int targetX = nX * cellWidth + Math.abs((int)(cellSeed % (cellWidth - 4))) + 2;
                int targetZ = nZ * cellWidth + Math.abs((int)((cellSeed >> 16) % (cellWidth - 4))) + 2;

                double distance = Math.sqrt((x - targetX) * (x - targetX) + (z - targetZ) * (z - targetZ));

                // Per-cell randomized steepness and bulk
                double targetHash = Math.abs((terrainSeed % 10000L) / 10000.0); 
                double steepness = 0.35 + targetHash * 0.25;      
                double bulk = 3.5 + targetHash * 2.0;             

                // Add global warp to break up the regular grid shapes
                double noise = bulk - (distance * steepness) + (globalWarp * 0.7);
                if (noise > maxNoise) maxNoise = noise;
            }
        }

        // Threshold rises with height above y=65, so pillars narrow upwards
        double threshold = 0.0 + (Math.max(y, 65.0) - 65.0) / 25.0;
        
        // Inside a pillar: solid
        if (maxNoise > threshold) {
            return 100000.0;
        }

        // Above the floor: air
        if (floorDensity < 0.0) return -100000.0;

        // Between y=60 and y=65 this is positive, so the floor is solid.
        return floorDensity;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return KeyDispatchDataCodec.of(MapCodec.unit(this));
    }

    @Override
    public double minValue() {
        return -100000.0;
    }

    @Override
    public double maxValue() {
        // The floor at y=60, five blocks below 65, with the full step: 5 * 100000 + 100000.
        return 600000.0;
    }
}
