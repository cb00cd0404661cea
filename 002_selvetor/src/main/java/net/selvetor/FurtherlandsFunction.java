/*
 * Computes a value for each position from its coordinates alone, and keeps no state between calls.
 * Positions at z above -17550000 get 0.0. Past that line, columns below y=60 are solid and a
 * stepped floor fills y 60 to 65. Higher up, cone-shaped peaks centred on one jittered point per
 * 22-block cell count as solid wherever they beat a threshold that grows with height.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_6910;
import net.minecraft.class_7243;

public record FurtherlandsFunction() implements class_6910.class_6913 {

    public static final MapCodec<FurtherlandsFunction> AXIS_VALUE_CODEC = MapCodec.unit(new FurtherlandsFunction());
    public static final class_7243<FurtherlandsFunction> CODEC_HOLDER;

    @Override
    public double method_40464(class_6910.class_6912 pos) {
        int x = pos.comp_371();
        int y = pos.comp_372();
        int z = pos.comp_373();

        // Any z above -17550000 short-circuits to 0.0, so the shape exists only beyond that line.
        if (z > -17550000) {
            return 0.0;
        }

        // Stepped floor from overlapping sine waves
        double floorDensity = (65.0 - y) * 100000.0;
        // The sum lies in [-3, 3]. Above 1.5 the floor rises a full block (100000 per block of y),
        // and above 0.5 it rises half a block; e.g. y=64 with stepHash 2 gives 100000 + 100000.
        double stepHash = Math.sin(x * 0.08) + Math.cos(z * 0.08) + Math.sin((x + z) * 0.05);
        if (stepHash > 1.5) {
            floorDensity += 100000.0;
        } else if (stepHash > 0.5) {
            floorDensity += 50000.0;
        }

        // Solid backdrop
        if (y < 60) return 100000.0;

        // Cellular peaks on a 22x22 lattice
        int cellWidth = 22; 
        // floorDiv rounds toward negative infinity, so x = -1 falls in cell -1, not 0.
        int cellX = Math.floorDiv(x, cellWidth);
        int cellZ = Math.floorDiv(z, cellWidth);
        double maxNoise = -10.0;
        
        // Warp shared by all cells
        double globalWarp = Math.sin(x * 0.12) + Math.cos(z * 0.14) + Math.sin((x + z) * 0.05);

        // The 3x3 scan is needed because a neighbouring cell's point can lie nearer than the point
        // in the position's own cell.
        for (int cx = -1; cx <= 1; cx++) {
            for (int cz = -1; cz <= 1; cz++) {
                int nX = cellX + cx;
                int nZ = cellZ + cz;

                long cellSeed = ((long) nX * 341873128712L ^ (long) nZ * 132897987541L);
                cellSeed = (cellSeed * cellSeed * 682348342L + (cellSeed * 11L));
                long terrainSeed = cellSeed ^ 0x7D18E;

                // cellSeed % 18 lies in -17..17, so the offset lands at 2..19 inside the 22-wide
                // cell.
                int targetX = nX * cellWidth + Math.abs((int)(cellSeed % (cellWidth - 4))) + 2;
                int targetZ = nZ * cellWidth + Math.abs((int)((cellSeed >> 16) % (cellWidth - 4))) + 2;

                double distance = Math.sqrt(((x - targetX) * (x - targetX) + (z - targetZ) * (z - targetZ)));

                // targetHash lies in [0, 1), giving each cell a steepness of 0.35..0.6 and a bulk
                // of 3.5..5.5.
                double targetHash = Math.abs((terrainSeed % 10000) / 10000.0);
                double steepness = 0.35 + (targetHash * 0.25);
                double bulk = 3.5 + targetHash * 2.0;
                
                // Example: bulk 3.5, steepness 0.35, distance 4 and zero warp give 2.1, which
                // stays above the threshold while y is below 117.5.
                double noise = bulk - (distance * steepness) + (globalWarp * 0.7);
                
                if (noise > maxNoise) {
                    maxNoise = noise;
                }
            }
        }

        // Threshold rises with height above y=65
        double threshold = 0.0 + (Math.max(y, 65) - 65.0) / 25.0;

        // Solid where a peak exceeds the threshold, otherwise void or the stepped floor
        if (maxNoise > threshold) {
            return 100000.0;
        } else if (floorDensity < 0) {
            // Negative floor density becomes void
            return -100000.0;
        }

        return floorDensity;
    }

    @Override
    public class_7243<? extends class_6910> method_41062() {
        return CODEC_HOLDER;
    }

    @Override
    public double comp_377() {
        return -100000.0;
    }

    @Override
    public double comp_378() {
        // The floor at y=60, five blocks below 65, with the full step: 5 * 100000 + 100000.
        return 600000.0;
    }

    static {
        // Runs after AXIS_VALUE_CODEC is set, since static initializers run in textual order.
        CODEC_HOLDER = class_7243.method_42116(AXIS_VALUE_CODEC);
    }
}
