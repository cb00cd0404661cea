/*
 * Rewrites blocks of one chunk by writing states straight into its sections through setBlockState.
 * populate walks every column from y 150 down. Columns in a fixed 5×5 footprint get a shaft whose
 * top matches the Fibers surface height that SpokelandsFunction computes; inside it a stone brick
 * staircase spirals around a central pillar down to a brick floor, and a doorway opens in the +z
 * wall. Every other column between y -63 and 40 is rebuilt as air, a noise-shaped floor, and thin
 * mud and deepslate strands drawn from the two noise helpers, kept clear near the doorway.
 */
package net.selvetor.farlands;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.bukkit.Bukkit;

/**
 * Holds only static members and no fields, so nothing is carried from one populate call to the
 * next.
 */
public class SpokelandsFibersTerrain {

    /**
     * Builds a stone brick stairs state with the given facing by parsing a block-data string
     * through Bukkit, then reflectively calling getState on the returned object to reach the
     * underlying BlockState. Any exception, including a missing method or a failed cast, returns
     * the default stairs state, which drops the requested facing. It runs once per placed stair,
     * so the reflection repeats each time.
     */
    private static BlockState getStairsState(String facing) {
        try {
            Object craftBlockData = Bukkit.createBlockData("minecraft:stone_brick_stairs[facing=" + facing + ",half=bottom,shape=straight]");
            Method m = craftBlockData.getClass().getMethod("getState");
            return (BlockState) m.invoke(craftBlockData);
        } catch (Exception e) {
            // Fallback to default if API fails
            return Blocks.STONE_BRICK_STAIRS.defaultBlockState();
        }
    }

    /**
     * pos holds chunk-local x and z (0–15), while gx and gz are world coordinates used for every
     * region test and noise sample. Writes happen only from y -63 up to entranceY inside the shaft
     * footprint and from -63 to 40 elsewhere; all other blocks keep their existing state.
     */
    public static void populate(ChunkAccess chunk) {
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();
        
        // One mutable position is reused for every write; setBlockState reads it at once and keeps
        // no reference.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        
        // Surface height at the trapdoor column; the staircase runs down from it.
        double largeHills = Math.sin(0 * 0.015) * Math.sin(12559500 * 0.015) * 8.0;
        double mediumHills = Math.sin(0 * 0.04) * Math.cos(12559500 * 0.04) * 4.0;
        double smallHills = Math.cos(0 * 0.08) * Math.sin(12559500 * 0.08) * 1.5;
        // Repeats the Fibers surface formula from SpokelandsFunction at x 0, z 12559500 so the
        // grass and trapdoor layer meets the generated terrain. Because sin(0) is 0, only the
        // small-hill term contributes, so the result is 62, 63 or 64.
        int entranceY = (int) Math.round(62 + Math.abs(largeHills) + Math.abs(mediumHills) + Math.abs(smallHills));

        for (int x = 0; x < 16; x++) {
            int gx = startX + x;
            for (int z = 0; z < 16; z++) {
                int gz = startZ + z;
                
                // Chamber area bounds
                boolean inOuterWall = gx >= -1 && gx <= 3 && gz >= 12559499 && gz <= 12559503;
                // The 3×3 interior sits one block inside the 5×5 footprint; footprint cells
                // outside it form the one-block ring of walls.
                boolean inInterior = gx >= 0 && gx <= 2 && gz >= 12559500 && gz <= 12559502;
                
                // y -64 is visited, but every branch below requires y >= -63, so the bottom layer
                // is never changed.
                for (int y = 150; y >= -64; y--) {
                    pos.set(x, y, z);
                    
                    // Footprint columns are handled here and then skip the cave code through the
                    // continue, even above entranceY where nothing is written, so the cave never
                    // carves into the shaft.
                    if (inOuterWall && y >= -63 && y <= 150) {
                        if (y <= entranceY) {
                            if (y == entranceY) {
                                // Entrance floor
                                if (gx == 0 && gz == 12559500) {
                                    // The trapdoor cell is ring index 0 below, so the first stair
                                    // lies three blocks under it, just past the two corridor
                                    // layers.
                                    setBlockState(chunk, pos, Blocks.DARK_OAK_TRAPDOOR.defaultBlockState());
                                } else {
                                    setBlockState(chunk, pos, Blocks.GRASS_BLOCK.defaultBlockState());
                                }
                            } else if (y >= entranceY - 2) {
                                // Entrance corridor (air inside, stone brick walls)
                                if (inInterior) {
                                    // The pillar starts at the corridor layers and continues
                                    // through the staircase section down to the floor.
                                    boolean isCentreColumn = (gx == 1 && gz == 12559501);
                                    if (isCentreColumn) {
                                        setBlockState(chunk, pos, Blocks.STONE_BRICKS.defaultBlockState());
                                    } else {
                                        setBlockState(chunk, pos, Blocks.AIR.defaultBlockState());
                                    }
                                } else {
                                    setBlockState(chunk, pos, Blocks.STONE_BRICKS.defaultBlockState());
                                }
                            } else {
                                // Below entrance corridor (down to -63)
                                if (inInterior) {
                                    if (y == -63) {
                                        setBlockState(chunk, pos, Blocks.STONE_BRICKS.defaultBlockState());
                                    } else {
                                        // Staircase! 
                                        boolean isCentreColumn = (gx == 1 && gz == 12559501);
                                        if (isCentreColumn) {
                                            setBlockState(chunk, pos, Blocks.STONE_BRICKS.defaultBlockState());
                                        } else {
                                            // Numbers the eight ring cells around the pillar 0 to
                                            // 7 in clockwise order seen from above: east along the
                                            // north row, south along the east side, west along the
                                            // south row, then north. dir is the stair facing for
                                            // each cell.
                                            int i = -1;
                                            String dir = null;
                                            if (gz == 12559500) {
                                                if (gx == 0) { i = 0; dir = "west"; }
                                                else if (gx == 1) { i = 1; dir = "west"; }
                                                else if (gx == 2) { i = 2; dir = "north"; }
                                            } else if (gx == 2) {
                                                if (gz == 12559501) { i = 3; dir = "north"; }
                                                else if (gz == 12559502) { i = 4; dir = "east"; }
                                            } else if (gz == 12559502) {
                                                if (gx == 1) { i = 5; dir = "east"; }
                                                else if (gx == 0) { i = 6; dir = "south"; }
                                            } else if (gx == 0 && gz == 12559501) {
                                                i = 7; dir = "south";
                                            }
                                            
                                            if (i != -1) {
                                                // step counts blocks below the first stair layer at
                                                // entranceY - 3, wrapped to 0–7, so the stair moves
                                                // one ring cell per block down and completes a turn
                                                // every 8 blocks. Example: entranceY 63 and y 50
                                                // give 10 % 8 = 2, which puts a north-facing stair
                                                // at gx 2, gz 12559500.
                                                int step = (entranceY - 3 - y) % 8;
                                                // Java's % keeps the sign of the dividend; adding 8
                                                // and reducing again maps any negative remainder
                                                // into 0–7.
                                                step = (step + 8) % 8;
                                                
                                                // Exactly one ring cell holds a stair on each layer.
                                                // For an odd cell, the layer where the stair has
                                                // moved on to cell i + 1 (wrapping from 7 to 0) puts
                                                // stone bricks in cell i, directly beneath that
                                                // cell's stair one block higher. All other ring
                                                // cells are air.
                                                if (step == i) {
                                                    setBlockState(chunk, pos, getStairsState(dir));
                                                } else if (i % 2 == 1 && step == ((i + 1) % 8)) {
                                                    // Walls next to stairs on shifted inner corners (odd steps)
                                                    setBlockState(chunk, pos, Blocks.STONE_BRICKS.defaultBlockState());
                                                } else {
                                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState());
                                                }
                                            } else {
                                                setBlockState(chunk, pos, Blocks.AIR.defaultBlockState());
                                            }
                                        }
                                    }
                                } else {
                                    // Outer wall
                                    if (gx == 0 && gz == 12559503 && (y == -62 || y == -61)) {
                                        // The two blocks at y -62 and -61 in the +z wall at gx 0
                                        // form a doorway just above the brick floor at -63,
                                        // opening from the bottom of the stairs into the cave;
                                        // distToDoor below is measured from this column.
                                        setBlockState(chunk, pos, Blocks.AIR.defaultBlockState());
                                    } else {
                                        setBlockState(chunk, pos, Blocks.STONE_BRICKS.defaultBlockState());
                                    }
                                }
                            }
                        }
                        continue;
                    }
                    
                    // Only generate the Fibers cave below the surface (y <= 40)
                    if (y >= -63 && y <= 40) {
                        // Horizontal distance from the doorway column; it is used both to flatten
                        // the floor and to keep strands away from the opening.
                        double distToDoor = Math.sqrt(Math.pow(gx - 0, 2) + Math.pow(gz - 12559503, 2));
                        
                        // Calculate local floor Y for Mud and connection patches
                        int localFloorY = -63;
                        // Beyond 6 blocks the floor rises by the rounded noise sum. Between 3 and
                        // 6 blocks the sum is scaled by a blend running from 0 to 1, and within 3
                        // blocks the floor stays flat at -63. A sum of 0 or less also leaves -63.
                        // Example: combined 3.0 at distance 4.5 gives blend 0.5 and a floor at -63
                        // + round(1.5) = -61.
                        if (distToDoor > 6.0) {
                            double n1 = noise2D(gx * 0.02, gz * 0.02, 12345);
                            double n2 = noise2D(gx * 0.08, gz * 0.08, 54321);
                            // Example: n1 0.25 and n2 0.2 give 0.75 × 4 + 0.3 = 3.3, so far from
                            // the door the floor sits at -63 + 3 = -60.
                            double combined = (n1 + 0.5) * 4.0 + n2 * 1.5;
                            if (combined > 0) {
                                localFloorY = -63 + (int) Math.round(combined);
                            }
                        } else if (distToDoor > 3.0) {
                            double n1 = noise2D(gx * 0.02, gz * 0.02, 12345);
                            double n2 = noise2D(gx * 0.08, gz * 0.08, 54321);
                            double combined = (n1 + 0.5) * 4.0 + n2 * 1.5;
                            if (combined > 0) {
                                double blend = (distToDoor - 3.0) / 3.0;
                                localFloorY = -63 + (int) Math.round(combined * blend);
                            }
                        }
                        
                        if (y <= localFloorY) {
                            if (y == localFloorY) {
                                // Floor blocks
                                double mixNoise = noise2D(gx * 0.1, gz * 0.1, 54321);
                                // The noise depends only on gx and gz, so each column has a single
                                // surface material.
                                if (mixNoise > -0.2) {
                                    setBlockState(chunk, pos, Blocks.MUD.defaultBlockState());
                                } else if (mixNoise > -0.5) {
                                    setBlockState(chunk, pos, Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState());
                                } else {
                                    setBlockState(chunk, pos, Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                                }
                            } else {
                                // Floor connection to flat floor at y=-63
                                double mixNoise = noise2D(gx * 0.1, gz * 0.1, 12345);
                                // Seed 12345 replaces the surface's 54321, so the fill under the
                                // floor follows a different pattern. It also depends only on gx
                                // and gz, so one material fills each column from -63 up to just
                                // below the floor.
                                if (mixNoise > 0.0) {
                                    setBlockState(chunk, pos, Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                                } else {
                                    setBlockState(chunk, pos, Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState());
                                }
                            }
                        } else {
                            // 3D Cave system noise with Fibers shape!
                            double freq = 0.012;
                            double n1 = noise3D(gx * freq, y * freq, gz * freq, 123);
                            double n2 = noise3D(gx * freq, y * freq, gz * freq, 456);
                            // The squared sum is small only where both noises are near zero at
                            // once. That happens along the curves where two zero surfaces meet, so
                            // it yields thin strands rather than blobs. The second pair, with
                            // seeds 111 and 222, adds a separate set of strands.
                            double distSq1 = n1 * n1 + n2 * n2;
                            
                            double n3 = noise3D(gx * freq, y * freq, gz * freq, 111);
                            double n4 = noise3D(gx * freq, y * freq, gz * freq, 222);
                            double distSq2 = n3 * n3 + n4 * n4;
                            
                            // Vary the fiber thickness
                            double thickNoise = noise3D(gx * 0.01, y * 0.01, gz * 0.01, 789);
                            // Example: thickNoise 0.5 gives a threshold of 0.0069 + 0.00175 =
                            // 0.00865; n1 0.05 and n2 0.06 give 0.0061, which falls inside a
                            // strand.
                            double threshold = 0.0069 + (thickNoise * 0.0035);
                            
                            // Strands are left out within 4 blocks of the doorway, and every other
                            // cell above the floor and up to y 40 becomes air, so any existing
                            // terrain there is carved out.
                            if ((distSq1 < threshold || distSq2 < threshold) && distToDoor > 4.0) {
                                // Fill fiber strands with a mix of mud and deepslate blocks
                                double blockNoise = noise3D(gx * 0.1, y * 0.1, gz * 0.1, 999);
                                BlockState nState;
                                if (blockNoise > 0.4) {
                                    nState = Blocks.MUD.defaultBlockState();
                                } else if (blockNoise > 0.1) {
                                    nState = Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
                                } else if (blockNoise > -0.2) {
                                    nState = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
                                } else {
                                    nState = Blocks.DEEPSLATE.defaultBlockState();
                                }
                                setBlockState(chunk, pos, nState);
                            } else {
                                setBlockState(chunk, pos, Blocks.AIR.defaultBlockState());
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Writes directly into the section array, taking the lowest section to start at y -64: the
     * index is (y + 64) >> 4, so y -63 maps to section 0 and y 40 to section 6. Positions outside
     * the array or in a null section are dropped without error. y & 15 gives the offset within the
     * section even for negative y; for example, -63 & 15 is 1.
     */
    private static void setBlockState(ChunkAccess chunk, BlockPos pos, BlockState state) {
        LevelChunkSection[] sections = chunk.getSections();
        int y = pos.getY();
        int minY = -64;
        int sectionIndex = (y - minY) >> 4;
        
        if (sectionIndex >= 0 && sectionIndex < sections.length) {
            LevelChunkSection section = sections[sectionIndex];
            if (section != null) {
                section.setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
            }
        }
    }
    
    /**
     * Gradient noise: each of the four lattice corners around (x, z) is hashed with the seed and
     * gives the dot product of a chosen gradient with the offset to that corner. The four results
     * are blended with the quintic fade weights u and v. At integer inputs the offsets are 0, so
     * the result is 0.
     */
    private static double noise2D(double x, double z, long seed) {
        int xi = (int) Math.floor(x);
        int zi = (int) Math.floor(z);
        double xf = x - xi;
        double zf = z - zi;
        double u = xf * xf * xf * (xf * (xf * 6 - 15) + 10);
        double v = zf * zf * zf * (zf * (zf * 6 - 15) + 10);
        return lerp(v, lerp(u, grad(hash(xi, zi, seed), xf, zf), grad(hash(xi+1, zi, seed), xf-1, zf)),
                       lerp(u, grad(hash(xi, zi+1, seed), xf, zf-1), grad(hash(xi+1, zi+1, seed), xf-1, zf-1)));
    }
    
    private static double lerp(double t, double a, double b) { return a + t * (b - a); }
    /**
     * Picks a gradient from the low 4 bits of the hash and returns its dot product with (x, z).
     * Bits 0 and 1 flip the signs of the two terms, and for some values the second term is 0.
     */
    private static double grad(int hash, double x, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : z;
        double v = h < 4 ? z : h == 12 || h == 14 ? x : 0;
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }
    /**
     * Mixes the corner and the seed into an int with multiply and xor-shift steps. The coordinates
     * are multiplied by long constants, so the products use 64-bit arithmetic and wrap without
     * error.
     */
    private static int hash(int x, int z, long seed) {
        long h = seed + x * 374761393L + z * 668265263L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        return (int) (h ^ (h >>> 16));
    }

    /**
     * 6t^5 - 15t^4 + 10t^3 gives 0 at t 0 and 1 at t 1, with a flat slope at both ends, so blends
     * stay smooth across cell borders; noise2D inlines the same polynomial.
     */
    private static double fade(double t) {
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }
    
    /**
     * The low 4 bits choose which two of x, y and z are added, and bits 0 and 1 set their signs.
     */
    private static double grad3D(int hash, double x, double y, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : h == 12 || h == 14 ? x : z;
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }
    
    /**
     * Xors each coordinate, multiplied by its own 64-bit constant, into the seed, then applies two
     * xor-shift-multiply rounds and folds the result to an int.
     */
    private static int hashCoord3D(int x, int y, int z, long seed) {
        long h = seed;
        h ^= x * -7046029254386353131L;
        h ^= y * -8796714885883575311L;
        h ^= z * 7809847782465536322L;
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        return (int)(h ^ (h >>> 31));
    }
    
    /**
     * The eight corner contributions are blended along x, then y, then z with fade weights. Like
     * noise2D it returns 0 at integer coordinates, and populate treats points where two such
     * values are near 0 as strand centres.
     */
    private static double noise3D(double x, double y, double z, long seed) {
        int xi = (int) Math.floor(x);
        int yi = (int) Math.floor(y);
        int zi = (int) Math.floor(z);
        
        double xf = x - xi;
        double yf = y - yi;
        double zf = z - zi;
        
        double u = fade(xf);
        double v = fade(yf);
        double w = fade(zf);
        
        double n000 = grad3D(hashCoord3D(xi, yi, zi, seed), xf, yf, zf);
        double n100 = grad3D(hashCoord3D(xi + 1, yi, zi, seed), xf - 1, yf, zf);
        double n010 = grad3D(hashCoord3D(xi, yi + 1, zi, seed), xf, yf - 1, zf);
        double n110 = grad3D(hashCoord3D(xi + 1, yi + 1, zi, seed), xf - 1, yf - 1, zf);
        double n001 = grad3D(hashCoord3D(xi, yi, zi + 1, seed), xf, yf, zf - 1);
        double n101 = grad3D(hashCoord3D(xi + 1, yi, zi + 1, seed), xf - 1, yf, zf - 1);
        double n011 = grad3D(hashCoord3D(xi, yi + 1, zi + 1, seed), xf, yf - 1, zf - 1);
        double n111 = grad3D(hashCoord3D(xi + 1, yi + 1, zi + 1, seed), xf - 1, yf - 1, zf - 1);
        
        double x00 = lerp(u, n000, n100);
        double x10 = lerp(u, n010, n110);
        double x01 = lerp(u, n001, n101);
        double x11 = lerp(u, n011, n111);
        
        double y0 = lerp(v, x00, x10);
        double y1 = lerp(v, x01, x11);
        
        return lerp(w, y0, y1);
    }
}
