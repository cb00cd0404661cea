/*
 * Rewrites the blocks of a generated chunk when the chunk's minimum block X or Z falls in one of
 * several fixed coordinate bands far from the origin. applyBuildSurfacePostProcessing and
 * applyBiomeDecorationPostProcessing each check the chunk origin against these bands in sequence,
 * and every matching band's pass runs in the order written. Later passes in a method therefore see
 * the blocks that earlier passes wrote. The only shared state is decaySourceCache: the surface
 * pass fills it from the chunk whose X origin is 12799984 and reads it back for chunks in the
 * 12800000 to 12802000 decay band. A decay chunk waits up to two seconds for that snapshot, or
 * builds a hashed fallback column if it never arrives. Every block write in this class goes
 * through setBlockState, which edits chunk sections directly, and noise2D, hash and grad form a
 * small gradient-noise generator used by one terrain band.
 */
package net.selvetor.farlands;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Has only static members, so the snapshot map is one instance for the whole JVM and is shared by
 * every thread that calls into it.
 */
public class FarlandsPostProcessor {

    // Column snapshots keyed by level and chunk Z, taken from the source chunk column and reused by
    // the decay zone. Only the 128 rows used last are kept; a decay chunk whose row was dropped
    // builds the fallback column, as after a restart.
    private static final Map<List<Object>, BlockState[]> decaySourceCache = Collections.synchronizedMap(
            new LinkedHashMap<List<Object>, BlockState[]>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<List<Object>, BlockState[]> eldest) {
                    // Runs after each put; once a put makes the size 129, the least recently
                    // accessed row is removed, so the map never holds more than 128 snapshots.
                    return size() > 128;
                }
            });

    /**
     * Reads the chunk's block origin and works over a fixed Y span of -64 to 319, 384 rows,
     * whatever the chunk's own height. Band checks run top to bottom and are not exclusive: a
     * chunk at X 12801936 runs both the decay pass and the later water strip, and the snapshot
     * chunk at 12799984 is copied before the 12650000 to 12800000 re-surfacing pass changes it.
     */
    public static void applyBuildSurfacePostProcessing(ChunkAccess chunk) {
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();
        int botY = -64;
        int topY = 319;

        // The first branch handles chunks whose origin is below both limits and dispatches on X
        // bands. The else branch handles every chunk whose origin reaches either limit, working
        // column by column.
        if (startX < 12802100 && startZ < 17550821) {
            // 12799984 is 16 times 799999, the last chunk origin below 12800000. Because this copy
            // runs before any other pass in this method, the snapshot holds that chunk's blocks as
            // they were when the pass began.
            if (startX == 12799984) {
                // startZ is a multiple of 16, so cz is the chunk Z coordinate. Within a level only
                // Z keys the map, so one snapshot serves every decay chunk in that row and its
                // pattern repeats every 16 blocks along X.
                int cz = Math.floorDiv(startZ, 16);
                // Sized for 256 columns times the chunk height. With a height of 384 the largest
                // index used is 255 + 383 * 256 = 98303, the last slot.
                BlockState[] cache = new BlockState[256 * chunk.getHeight()];
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        for (int y = botY; y <= topY; y++) {
                            pos.set(x, y, z);
                            // Packs x into bits 0 to 3, z into bits 4 to 7, and the row above botY
                            // from bit 8 up. For example x = 3, z = 2, y = -60 gives 3 | 32 | (4
                            // << 8) = 1059; the decay loop reads with the same formula.
                            int idx = x | (z << 4) | ((y - botY) << 8);
                            cache[idx] = chunk.getBlockState(pos);
                        }
                    }
                }
                // A later snapshot for the same level and row replaces the earlier one.
                decaySourceCache.put(List.of(chunk.getHeightAccessorForGeneration(), cz), cache);
            }

            // The decay band replaces each column with the snapshot column at the same local x and
            // z, then removes blocks at random, more of them the further east the column lies.
            if (startX >= 12800000 && startX < 12802000) {
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                int cz = Math.floorDiv(startZ, 16);
                List<Object> sourceKey = List.of(chunk.getHeightAccessorForGeneration(), cz);
                BlockState[] cache = decaySourceCache.get(sourceKey);
                // Further into the decay zone, wait briefly for the source snapshot to be produced
                if (cache == null && startX >= 12800800) {
                    // Polls every 10 ms for up to 2 s, about 200 lookups. The synchronized map makes
                    // a put made on another thread visible to this get. If the deadline passes,
                    // cache stays null and the hashed fallback column is used.
                    long deadline = System.currentTimeMillis() + 2000;
                    while (cache == null && System.currentTimeMillis() < deadline) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ie) {
                            // Puts the interrupt flag back so callers can still see it, then stops
                            // waiting; cache may still be null here.
                            Thread.currentThread().interrupt();
                            break;
                        }
                        cache = decaySourceCache.get(sourceKey);
                    }
                }

                for (int x = 0; x < 16; x++) {
                    int gx = startX + x;
                    for (int z = 0; z < 16; z++) {
                        int gz = startZ + z;

                        // Fade factor runs linearly from 0 at X 12800800 to 1 at X 12802000 and is
                        // clamped outside that span. For example gx = 12801400 gives 600 / 1200 =
                        // 0.5.
                        double fadeAlpha = (gx - 12800800.0) / 1200.0;
                        fadeAlpha = Math.max(0.0, Math.min(1.0, fadeAlpha));

                        // Cell size grows from 1 to 32 as the fade rises. At 0.5 it is 32^0.5 ≈
                        // 5.66, truncated to 5, and steepness is 0.25 * 2.5 = 0.625; at 1.0 it is
                        // 32 and 2.5.
                        double cellSizeD = Math.pow(32.0, fadeAlpha);
                        int cellSize = Math.max(1, (int) cellSizeD);
                        double steepness = fadeAlpha * fadeAlpha * 2.5;

                        // -999 marks no fallback surface; it is only read when cache is null, and
                        // then it has already been replaced.
                        int fallbackSurfY = -999;
                        BlockState topBlock = Blocks.GRASS_BLOCK.defaultBlockState();
                        BlockState fillBlock = Blocks.STONE.defaultBlockState();

                        // With no snapshot, a column is made up from a hash of the chunk Z alone,
                        // so every decay chunk in the same row builds the same column, as a shared
                        // snapshot would give.
                        if (cache == null) {
                            int czDecay = Math.floorDiv(gz, 16);
                            // Mixes the row number with alternating xor-shifts and 64-bit
                            // multiplies so neighbouring rows give unrelated values.
                            long hd = 0x78b5a92462b4fL ^ (long) czDecay * 2246822519L;
                            hd ^= hd >>> 17;
                            hd *= -4658895280553007687L;
                            hd ^= hd >>> 31;
                            hd *= -7723592293110705685L;
                            hd ^= hd >>> 33;
                            // Keeps the low 31 bits and scales them to 0..1, which puts the pillar
                            // top between 200 and 230.
                            double tH = (double) (hd & 0x7FFFFFFFL) / 2147483647.0;
                            double pillarTop = 200.0 + (tH * 30.0);
                            fallbackSurfY = (int) pillarTop;
                            // Picks one of 20 slots; slot 8 gives sand over sandstone, 9 and 19
                            // red sand over terracotta, 5 and 6 a snow top, 17 mycelium, and the
                            // rest keep grass over stone. This is the same slot table the 12650000
                            // band uses.
                            int biomeIdx = (int) (Math.abs(hd) % 20L);
                            if (biomeIdx == 8) {
                                topBlock = Blocks.SAND.defaultBlockState();
                                fillBlock = Blocks.SANDSTONE.defaultBlockState();
                            } else if (biomeIdx == 9 || biomeIdx == 19) {
                                topBlock = Blocks.RED_SAND.defaultBlockState();
                                fillBlock = Blocks.TERRACOTTA.defaultBlockState();
                            } else if (biomeIdx == 5 || biomeIdx == 6) {
                                topBlock = Blocks.SNOW_BLOCK.defaultBlockState();
                            } else if (biomeIdx == 17) {
                                topBlock = Blocks.MYCELIUM.defaultBlockState();
                            }
                        }

                        // Every row from -64 to 319 is written or checked, so the chunk's own
                        // terrain in this band is overwritten by the source column.
                        for (int y = botY; y <= topY; y++) {
                            pos.set(x, y, z);

                            BlockState srcBs;
                            if (cache != null) {
                                int idx = x | (z << 4) | ((y - botY) << 8);
                                srcBs = cache[idx];
                            } else {
                                // Fallback column: the top block at fallbackSurfY, four fill
                                // blocks under it, stone below, air above. For a surface of 215
                                // that is the top at 215, fill at 211 to 214 and stone at 210 and
                                // below.
                                if (y <= fallbackSurfY) {
                                    if (y == fallbackSurfY) srcBs = topBlock;
                                    else if (y >= fallbackSurfY - 4) srcBs = fillBlock;
                                    else srcBs = Blocks.STONE.defaultBlockState();
                                } else {
                                    srcBs = Blocks.AIR.defaultBlockState();
                                }
                            }

                            // A null snapshot slot is treated as air so the checks below never
                            // receive null.
                            if (srcBs == null) srcBs = Blocks.AIR.defaultBlockState();

                            // Lava is never carried over from the source.
                            if (srcBs.is(Blocks.LAVA)) {
                                setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                            } else if (srcBs.isAir()) {
                                // Reads the current block first so cells that are already air are
                                // not written again.
                                if (!chunk.getBlockState(pos).isAir()) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                }
                            } else {
                                // Measures, per axis, how far the block lies from the nearest
                                // multiple of the cell size, and takes the largest of the three,
                                // so only blocks near a grid point in all three axes keep a high
                                // survival chance.
                                int modX = Math.floorMod(gx, cellSize);
                                int modZ = Math.floorMod(gz, cellSize);
                                int modY = Math.floorMod(y, cellSize);

                                int distX = Math.min(modX, cellSize - modX);
                                int distZ = Math.min(modZ, cellSize - modZ);
                                int distY = Math.min(modY, cellSize - modY);

                                int chebDist = Math.max(distX, Math.max(distY, distZ));

                                // With cell size 5 and steepness 0.625: distance 0 keeps
                                // probability 1, distance 1 gives 0.375, and distance 2 goes below
                                // zero and clamps to 0. At full fade (32 and 2.5) only exact grid
                                // points survive.
                                double survivalProb = Math.max(0.0, 1.0 - (chebDist * steepness));

                                // Hashes the world position, so the same block gets the same roll
                                // each time the chunk is generated.
                                long bh = ((long) gx * 73856093L) ^ ((long) y * 19349663L) ^ ((long) gz * 83492791L);
                                bh ^= bh >>> 16;
                                bh *= 2246822507L;
                                bh ^= bh >>> 13;
                                bh *= 3266489909L;
                                bh ^= bh >>> 16;

                                // rand is in 0..1, so a probability of 1 keeps the block except
                                // when the low 31 bits are all set.
                                double rand = (double) (bh & 0x7FFFFFFFL) / 2147483647.0;

                                if (rand >= survivalProb) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                } else {
                                    setBlockState(chunk, pos, srcBs, false);
                                }
                            }
                        }
                    }
                }
            }

            // Rebuilds terrain from three noise fields. The column height h is 80 when both noise
            // values are 0, and a 3D-like mask made from one horizontal and two vertical noise
            // slices cuts overhangs and holes into it.
            if (startX >= 12570000 && startX < 12573000) {
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

                for (int x = 0; x < 16; x++) {
                    int gx = startX + x;
                    for (int z = 0; z < 16; z++) {
                        int gz = startZ + z;

                        double n1 = noise2D(gx * 0.004, gz * 0.004, 9999);
                        double n2 = noise2D(gx * 0.015, gz * 0.015, 8888);
                        double h = 80.0 + n1 * 60.0 + n2 * 15.0;

                        double m1 = noise2D(gx * 0.010, gz * 0.010, 7777);
                        boolean wasAir = true;

                        // Scans top down so wasAir says whether the cell just above was left open,
                        // which decides whether a solid cell gets grass.
                        for (int y = topY; y >= botY; y--) {
                            pos.set(x, y, z);

                            // Everything at or below -50 is cleared, leaving the terrain without a
                            // floor.
                            if (y <= -50) {
                                if (!chunk.getBlockState(pos).isAir()) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                }
                                wasAir = true;
                                continue;
                            }

                            double m2 = noise2D(gx * 0.020, y * 0.050, 6666);
                            double m3 = noise2D(gz * 0.020, y * 0.050, 5555);
                            double mask = m1 + m2 + m3;

                            if (y <= h && mask > 0.40) {
                                // Between -49 and -45, solid cells are always stone, never grass
                                // or dirt.
                                if (y > -45) {
                                    if (wasAir) {
                                        setBlockState(chunk, pos, Blocks.GRASS_BLOCK.defaultBlockState(), false);
                                    } else {
                                        double m2_u = noise2D(gx * 0.020, (y + 3) * 0.050, 6666);
                                        double m3_u = noise2D(gz * 0.020, (y + 3) * 0.050, 5555);
                                        // Only the single cell three rows up is tested. With open
                                        // space above a surface at y0, y0 gets grass, y0 - 1 and
                                        // y0 - 2 see an open cell and get dirt, and y0 - 3 sees y0
                                        // itself and gets stone.
                                        boolean wasTopRecent = (y + 3 > h) || (m1 + m2_u + m3_u <= 0.40);

                                        if (wasTopRecent) {
                                            setBlockState(chunk, pos, Blocks.DIRT.defaultBlockState(), false);
                                        } else {
                                            setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                                        }
                                    }
                                } else {
                                    setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                                }
                                wasAir = false;
                            } else {
                                if (!chunk.getBlockState(pos).isAir()) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                }
                                wasAir = true;
                            }
                        }
                    }
                }
            }

            // Re-surfaces every stone block with air directly above, including cave floors and
            // ledges, not only the first block from the top. Origins from 12640000 up use sand
            // over sandstone, the rest grass over dirt.
            if (startX >= 12630000 && startX < 12642000) {
                boolean isSandhills = startX >= 12640000;
                BlockState surfaceBlock = isSandhills ? Blocks.SAND.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
                BlockState underBlock = isSandhills ? Blocks.SANDSTONE.defaultBlockState() : Blocks.DIRT.defaultBlockState();

                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        for (int y = topY; y >= botY; y--) {
                            pos.set(x, y, z);
                            BlockState bs = chunk.getBlockState(pos);
                            // Air and fluids are skipped; only a solid block can be re-surfaced.
                            if (!bs.isAir() && !bs.is(Blocks.WATER) && !bs.is(Blocks.LAVA)) {

                                pos.set(x, y + 1, z);
                                // There is no row above topY in the scanned range, so the top row
                                // counts as open.
                                BlockState above = (y == topY) ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
                                boolean isExposed = above.isAir();

                                // pos was moved up one row to read the block above and must be
                                // reset before writing.
                                pos.set(x, y, z);
                                if (isExposed && bs.is(Blocks.STONE)) {
                                    setBlockState(chunk, pos, surfaceBlock, false);
                                    // Up to three stone blocks under the new surface are replaced;
                                    // a non-stone block in between is kept and the blocks under it
                                    // are still checked.
                                    for (int dy = 1; dy <= 3; dy++) {
                                        if (y - dy >= botY) {
                                            pos.set(x, y - dy, z);
                                            if (chunk.getBlockState(pos).is(Blocks.STONE)) {
                                                setBlockState(chunk, pos, underBlock, false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The first solid block from the top of each column becomes snow at Y 150 or above,
            // otherwise stone, and every grass or dirt block beneath it becomes stone.
            if (startX >= 12575000 && startX < 12580000) {
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        boolean foundTop = false;
                        for (int y = topY; y >= botY; y--) {
                            pos.set(x, y, z);
                            BlockState bs = chunk.getBlockState(pos);
                            if (!bs.isAir() && !bs.is(Blocks.WATER) && !bs.is(Blocks.LAVA)) {
                                if (!foundTop) {
                                    if (y >= 150) {
                                        setBlockState(chunk, pos, Blocks.SNOW_BLOCK.defaultBlockState(), false);
                                    } else {
                                        setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                                    }
                                    foundTop = true;
                                } else {
                                    if (bs.is(Blocks.GRASS_BLOCK) || bs.is(Blocks.DIRT)) {
                                        setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Flattens the band: each column is cleared completely and then rebuilt as stacked
            // layers, so no block generated earlier survives here.
            if (startX >= 12580000 && startX < 12600000) {
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                int cz = Math.floorDiv(startZ, 16);
                long hz = (long) cz * 2654435761L;
                hz ^= hz >>> 17;
                hz *= -4658895280553007687L;
                hz ^= hz >>> 31;
                hz *= -7723592293110705685L;
                hz ^= hz >>> 33;
                // Slot 0 to 4 from a hash of the chunk Z, so a whole chunk shares one slot. It
                // picks the top-layer tree and whether snow is laid.
                int biomeSlot = (int) (Math.abs(hz) % 5L);

                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int gz = startZ + z;
                        // Columns with absolute Z under 64 sit ten blocks lower, with a surface at
                        // 246 instead of 256.
                        boolean inValley = Math.abs(gz) < 64;
                        int surfY = inValley ? 246 : 256;

                        for (int y = botY; y <= topY; y++) {
                            pos.set(x, y, z);
                            if (!chunk.getBlockState(pos).isAir()) {
                                setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                            }
                        }

                        // Stacked layers every 20 blocks: grass, two dirt, two stone, then air
                        for (int y = botY; y <= surfY; y++) {
                            pos.set(x, y, z);
                            // Depth counts down from the surface. With a surface of 256: 256
                            // grass, 255 and 254 dirt, 253 and 252 stone, 251 to 237 left as air,
                            // 236 grass again. The pattern continues to -64, which is depth 320
                            // and cycle 0, so it is grass.
                            int depth = surfY - y;
                            int cycle = depth % 20;
                            if (cycle == 0) {
                                setBlockState(chunk, pos, Blocks.GRASS_BLOCK.defaultBlockState(), false);
                            } else if (cycle == 1 || cycle == 2) {
                                setBlockState(chunk, pos, Blocks.DIRT.defaultBlockState(), false);
                            } else if (cycle == 3 || cycle == 4) {
                                setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                            }
                        }

                        // The snow layer goes one block above the top grass.
                        if (!inValley && biomeSlot == 4) {
                            pos.set(x, surfY + 1, z);
                            setBlockState(chunk, pos, Blocks.SNOW.defaultBlockState(), false);
                        }
                    }
                }

                // Uses the chunk's middle Z so a chunk gets trees on all layers or none; the tree
                // column at local z 8 has the same Z.
                boolean chunkInValley = Math.abs(startZ + 8) < 64;
                if (!chunkInValley) {
                    int treeX = 8;
                    int treeZ = 8;
                    int baseSurfY = 256;

                    // One tree per layer surface: 256, 236 and so on down to -44 (botY + 20),
                    // which is 16 trees stacked in the same column.
                    for (int layerSurfY = baseSurfY; layerSurfY >= botY + 20; layerSurfY -= 20) {
                        int treeSurfY = layerSurfY + 1;
                        int trunkHeight = 5;
                        BlockState logBlock = Blocks.OAK_LOG.defaultBlockState();
                        BlockState leafBlock = Blocks.OAK_LEAVES.defaultBlockState();

                        // Only the top layer varies by slot; slot 3 and every lower layer use oak
                        // with a five-block trunk.
                        if (layerSurfY == baseSurfY) {
                            if (biomeSlot == 0) {
                                trunkHeight = 6;
                                logBlock = Blocks.BIRCH_LOG.defaultBlockState();
                                leafBlock = Blocks.BIRCH_LEAVES.defaultBlockState();
                            } else if (biomeSlot == 1) {
                                logBlock = Blocks.CHERRY_LOG.defaultBlockState();
                                leafBlock = Blocks.CHERRY_LEAVES.defaultBlockState();
                            } else if (biomeSlot == 2) {
                                logBlock = Blocks.DARK_OAK_LOG.defaultBlockState();
                                leafBlock = Blocks.DARK_OAK_LEAVES.defaultBlockState();
                            } else if (biomeSlot == 4) {
                                trunkHeight = 7;
                                logBlock = Blocks.SPRUCE_LOG.defaultBlockState();
                                leafBlock = Blocks.SPRUCE_LEAVES.defaultBlockState();
                            }
                        }

                        for (int ty = 0; ty < trunkHeight; ty++) {
                            if (treeSurfY + ty <= topY) {
                                pos.set(treeX, treeSurfY + ty, treeZ);
                                setBlockState(chunk, pos, logBlock, false);
                            }
                        }

                        // The leaf box is 5 by 5 wide and four rows tall, starting two rows below
                        // the trunk's top. Leaves only go into air, so the two trunk blocks inside
                        // the box are kept.
                        int topTrunk = treeSurfY + trunkHeight;
                        for (int lx = -2; lx <= 2; lx++) {
                            for (int lz = -2; lz <= 2; lz++) {
                                for (int ly = -2; ly <= 1; ly++) {
                                    int bx = treeX + lx, bz = treeZ + lz, by = topTrunk + ly;
                                    // treeX and treeZ are 8, so the x and z range is 6 to 10 and
                                    // always inside the chunk; only the top limit can cut the box.
                                    if (bx >= 0 && bx < 16 && bz >= 0 && bz < 16 && by <= topY) {
                                        // Cuts the four corners of the top and bottom leaf rows to
                                        // round the canopy.
                                        if (Math.abs(lx) == 2 && Math.abs(lz) == 2 && (ly == 1 || ly == -2)) continue;
                                        pos.set(bx, by, bz);
                                        if (chunk.getBlockState(pos).isAir()) {
                                            setBlockState(chunk, pos, leafBlock, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Re-surfaces exposed stone with a block pair picked from a 20-slot hash table, the
            // same table the decay fallback uses.
            if (startX >= 12650000 && startX < 12800000) {
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        // startX and startZ are multiples of 16, so cx and cz are the same for
                        // every column of the chunk and one slot covers the whole chunk.
                        int cx = Math.floorDiv(startX + x, 16);
                        int cz = Math.floorDiv(startZ + z, 16);
                        long h = (long) cx * 2654435761L ^ (long) cz * 2246822519L;
                        h ^= h >>> 17;
                        h *= -4658895280553007687L;
                        h ^= h >>> 31;
                        h *= -7723592293110705685L;
                        h ^= h >>> 33;
                        int biomeIdx = (int) (Math.abs(h) % 20L);

                        BlockState topBlock = Blocks.GRASS_BLOCK.defaultBlockState();
                        BlockState underBlock = Blocks.DIRT.defaultBlockState();

                        if (biomeIdx == 8) {
                            topBlock = Blocks.SAND.defaultBlockState();
                            underBlock = Blocks.SANDSTONE.defaultBlockState();
                        } else if (biomeIdx == 9 || biomeIdx == 19) {
                            topBlock = Blocks.RED_SAND.defaultBlockState();
                            underBlock = Blocks.TERRACOTTA.defaultBlockState();
                        } else if (biomeIdx == 5 || biomeIdx == 6) {
                            topBlock = Blocks.SNOW_BLOCK.defaultBlockState();
                        } else if (biomeIdx == 17) {
                            topBlock = Blocks.MYCELIUM.defaultBlockState();
                        }

                        for (int y = topY; y >= botY; y--) {
                            pos.set(x, y, z);
                            BlockState bs = chunk.getBlockState(pos);
                            if (!bs.isAir() && !bs.is(Blocks.WATER) && !bs.is(Blocks.LAVA)) {
                                pos.set(x, y + 1, z);
                                BlockState above = (y == topY) ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
                                // Here water above also counts as open, so stone under water is
                                // surfaced too, unlike the 12630000 band.
                                boolean isExposed = above.isAir() || above.is(Blocks.WATER);
                                pos.set(x, y, z);
                                if (isExposed && bs.is(Blocks.STONE)) {
                                    setBlockState(chunk, pos, topBlock, false);
                                    // Up to two stone blocks under the surface are replaced.
                                    for (int dy = 1; dy <= 2; dy++) {
                                        if (y - dy >= botY) {
                                            pos.set(x, y - dy, z);
                                            if (chunk.getBlockState(pos).is(Blocks.STONE)) {
                                                setBlockState(chunk, pos, underBlock, false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The first chunk origin at or above 12801930 is 12801936, and in that chunk only
            // local x 4 and up passes the column test, so the strip starts at X 12801940.
            if (startX >= 12801930 && startX < 12802100) {
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                for (int x = 0; x < 16; x++) {
                    int gx = startX + x;
                    if (gx >= 12801940 && gx < 12802100) {
                        for (int z = 0; z < 16; z++) {
                            for (int y = botY; y <= topY; y++) {
                                pos.set(x, y, z);
                                // Each strip column becomes a barrier floor at 59 with three rows
                                // of water at 60 to 62 on top; every other row is cleared.
                                if (y >= 60 && y <= 62) {
                                    setBlockState(chunk, pos, Blocks.WATER.defaultBlockState(), false);
                                } else if (y == 59) {
                                    setBlockState(chunk, pos, Blocks.BARRIER.defaultBlockState(), false);
                                } else {
                                    if (!chunk.getBlockState(pos).isAir()) {
                                        setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // Past either limit, columns below 13302100 in X and 22550821 in Z get a widening
            // sparse lattice. Columns beyond that get a repeating pattern of 512-block tiles.
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int gx = startX + x;
                    int gz = startZ + z;

                    if (gx < 13302100 && gz < 22550821) {
                        // A column needs to pass only one limit to get the lattice, so a column
                        // past the Z limit but short of the X limit is included.
                        if (gx >= 12802100 || gz >= 17550821) {
                            int dx = gx - 12802100;
                            int dz = gz - 17550821;
                            // Uses the larger of the overshoots past each limit, with negative
                            // overshoots counted as 0. For example dx = 600 with dz negative gives
                            // 600.
                            int maxDist = Math.max(Math.max(0, dx), Math.max(0, dz));

                            // Grid spacing grows by 1.5x every 250 blocks of distance
                            int zoneIndex = maxDist / 250;
                            // Continuing the example, 600 / 250 = 2, and 6 * 1.5^2 = 13.5
                            // truncates to a spacing of 13.
                            double cellSizeD = 6.0 * Math.pow(1.5, zoneIndex);
                            // The cap keeps the int cast in range once the power grows very large
                            // or reaches infinity.
                            int spacing = (int) Math.min(cellSizeD, 1000000.0);
                            // X always uses a spacing of 6 while Y and Z use the growing spacing.
                            // The add-and-modulo form keeps the remainder non-negative when dx or
                            // dz is below zero.
                            int mx = ((dx % 6) + 6) % 6;
                            int mz = ((dz % spacing) + spacing) % spacing;

                            for (int y = botY; y <= topY; y++) {
                                pos.set(x, y, z);
                                // Rows are counted from 102, so with a spacing of 13 grass appears
                                // at 102, 115, 89 and so on, but only in columns where mx and mz
                                // are both 0.
                                int my = (((y - 102) % spacing) + spacing) % spacing;
                                if (mx == 0 && my == 0 && mz == 0) {
                                    setBlockState(chunk, pos, Blocks.GRASS_BLOCK.defaultBlockState(), false);
                                } else {
                                    if (!chunk.getBlockState(pos).isAir()) {
                                        setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                    }
                                }
                            }
                        }
                    } else {
                        // Floor position inside a 512 by 512 tile; only the 128 by 128 corner at
                        // the tile's low X and low Z keeps blocks. For example gx = 13302200 gives
                        // 440, so that column is cleared.
                        int cx = ((gx % 512) + 512) % 512;
                        int cz = ((gz % 512) + 512) % 512;
                        if (cx < 128 && cz < 128) {
                            int mx = ((gx % 6) + 6) % 6;
                            int mz = ((gz % 6) + 6) % 6;
                            for (int y = botY; y <= topY; y++) {
                                pos.set(x, y, z);
                                // Grass lattice points fall every 6 blocks on all three axes up to
                                // 252, which is a multiple of 6, and everything above 252 is
                                // cleared.
                                if (y <= 252) {
                                    int my = ((y % 6) + 6) % 6;
                                    if (mx == 0 && my == 0 && mz == 0) {
                                        setBlockState(chunk, pos, Blocks.GRASS_BLOCK.defaultBlockState(), false);
                                    } else {
                                        if (!chunk.getBlockState(pos).isAir()) {
                                            setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                        }
                                    }
                                } else {
                                    if (!chunk.getBlockState(pos).isAir()) {
                                        setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                    }
                                }
                            }
                        } else {
                            for (int y = botY; y <= topY; y++) {
                                pos.set(x, y, z);
                                if (!chunk.getBlockState(pos).isAir()) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Second pass with the same fixed Y span. Its band checks are independent ifs, and the large
     * block keyed on absolute coordinates also matches negative X or Z.
     */
    public static void applyBiomeDecorationPostProcessing(ChunkAccess chunk) {
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();
        int botY = -64;
        int topY = 319;

        // Replaces fluids, sand, gravel and underwater plants with land shaped by the height that
        // CherryFarlandsSurfaceFunction returns for each column. Any other block is left in place.
        if (startX >= 12600000 && startX < 12630000) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            BlockPos.MutableBlockPos nPos = new BlockPos.MutableBlockPos();

            for (int x = 0; x < 16; x++) {
                int gx = startX + x;
                for (int z = 0; z < 16; z++) {
                    int gz = startZ + z;

                    double cherryHeight = CherryFarlandsSurfaceFunction.getCherryHeight(gx, gz);

                    for (int y = topY; y >= botY; y--) {
                        pos.set(x, y, z);
                        BlockState bs = chunk.getBlockState(pos);

                        if (bs.is(Blocks.WATER) || bs.is(Blocks.LAVA) || bs.is(Blocks.SAND) || bs.is(Blocks.GRAVEL) ||
                                bs.is(Blocks.SEAGRASS) || bs.is(Blocks.TALL_SEAGRASS) || bs.is(Blocks.KELP) || bs.is(Blocks.KELP_PLANT)) {
                            if (y <= cherryHeight) {
                                // The integer row equal to the floored height gets grass. For a
                                // height of 70.6: 70 grass, 67 to 69 dirt (above 66.6), 66 and
                                // below stone, 71 and up air, and only where one of the listed
                                // blocks stood.
                                if (y == Math.floor(cherryHeight)) {
                                    setBlockState(chunk, pos, Blocks.GRASS_BLOCK.defaultBlockState(), false);

                                    // The tree roll depends only on the column, so about 5 percent
                                    // of columns in the 0..1 range qualify. The y < topY - 10
                                    // check keeps the trunk and leaves, which reach y + 6, inside
                                    // the range.
                                    long h = (long) gx * 73856093L ^ (long) gz * 83492791L;
                                    double rand = (double) (Math.abs(h) & 0x7FFFFFFFL) / 2147483647.0;
                                    if (rand < 0.05 && y < topY - 10) {
                                        // Trunk logs overwrite whatever is above, even solid
                                        // blocks; rows above were already scanned by this top-down
                                        // loop.
                                        for (int ty = 1; ty <= 5; ty++) {
                                            nPos.set(x, y + ty, z);
                                            setBlockState(chunk, nPos, Blocks.CHERRY_LOG.defaultBlockState(), false);
                                        }
                                        for (int lx = -2; lx <= 2; lx++) {
                                            for (int lz = -2; lz <= 2; lz++) {
                                                for (int ly = 4; ly <= 6; ly++) {
                                                    if (Math.abs(lx) == 2 && Math.abs(lz) == 2 && ly == 6) continue;
                                                    nPos.set(x + lx, y + ly, z + lz);
                                                    // Leaves crossing the chunk's side borders are
                                                    // dropped, so trees near the edge end up cut off.
                                                    if (nPos.getX() >= 0 && nPos.getX() < 16 && nPos.getZ() >= 0 && nPos.getZ() < 16) {
                                                        if (chunk.getBlockState(nPos).isAir()) {
                                                            setBlockState(chunk, nPos, Blocks.CHERRY_LEAVES.defaultBlockState(), false);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (y > cherryHeight - 4.0) {
                                    setBlockState(chunk, pos, Blocks.DIRT.defaultBlockState(), false);
                                } else {
                                    setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                                }
                            } else {
                                setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                            }
                            // Re-reads the cell so the exposure test below sees the grass, dirt or
                            // air just written.
                            bs = chunk.getBlockState(pos);
                        }

                        // Dirt or grass becomes stone if any horizontal neighbour inside the chunk
                        // is air, or if the column lies on any chunk edge, so edge columns always
                        // lose their grass and dirt.
                        if (bs.is(Blocks.DIRT) || bs.is(Blocks.GRASS_BLOCK)) {
                            boolean isExposed = false;
                            if (x > 0) {
                                nPos.set(x - 1, y, z);
                                if (chunk.getBlockState(nPos).isAir()) isExposed = true;
                            } else { isExposed = true; }

                            if (!isExposed && x < 15) {
                                nPos.set(x + 1, y, z);
                                if (chunk.getBlockState(nPos).isAir()) isExposed = true;
                            } else if (x == 15) { isExposed = true; }

                            if (!isExposed && z > 0) {
                                nPos.set(x, y, z - 1);
                                if (chunk.getBlockState(nPos).isAir()) isExposed = true;
                            } else if (z == 0) { isExposed = true; }

                            if (!isExposed && z < 15) {
                                nPos.set(x, y, z + 1);
                                if (chunk.getBlockState(nPos).isAir()) isExposed = true;
                            } else if (z == 15) { isExposed = true; }

                            if (isExposed) {
                                setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                            }
                        }

                    }
                }
            }
        }

        // Fills every air cell from -64 up to the surface: stone below surfY - 3, dirt from surfY
        // - 3 to surfY - 1, grass at surfY. Any air gaps between stacked layers in this span
        // become stone.
        if (startX >= 12580000 && startX < 12600000) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int gz = startZ + z;
                    boolean inValley = Math.abs(gz) < 64;
                    int surfY = inValley ? 246 : 256;

                    for (int y = botY; y <= surfY; y++) {
                        pos.set(x, y, z);
                        if (chunk.getBlockState(pos).isAir()) {
                            BlockState fill;
                            if (y < surfY - 3) {
                                fill = Blocks.STONE.defaultBlockState();
                            } else if (y < surfY) {
                                fill = Blocks.DIRT.defaultBlockState();
                            } else {
                                fill = Blocks.GRASS_BLOCK.defaultBlockState();
                            }
                            setBlockState(chunk, pos, fill, false);
                        }
                    }
                }
            }
        }

        // Coarse chunk test first, then an exact per-column test at 12550821, so chunks that
        // straddle that limit are handled column by column.
        if (Math.max(Math.abs(startX), Math.abs(startZ)) >= 12550000) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int gx = startX + x;
                    int gz = startZ + z;
                    if (Math.max(Math.abs(gx), Math.abs(gz)) >= 12550821) {

                        // Inside the water strip only lava and water outside rows 60 to 62 are
                        // removed, which keeps the strip's three water rows.
                        if (gx >= 12801940 && gx < 12802100) {
                            for (int y = botY; y <= topY; y++) {
                                pos.set(x, y, z);
                                BlockState bs = chunk.getBlockState(pos);
                                if (bs.is(Blocks.LAVA)) setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                if (bs.is(Blocks.WATER) && (y < 60 || y > 62)) setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                            }
                        } else {
                            for (int y = botY; y <= topY; y++) {
                                pos.set(x, y, z);
                                BlockState bs = chunk.getBlockState(pos);
                                // bs is updated after each replacement so the later checks in the
                                // same row see the new block.
                                if (bs.is(Blocks.WATER) || bs.is(Blocks.LAVA)) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                    bs = Blocks.AIR.defaultBlockState();
                                }
                                if (bs.is(Blocks.GRANITE) || bs.is(Blocks.DIORITE) || bs.is(Blocks.ANDESITE) || bs.is(Blocks.TUFF) || bs.is(Blocks.GRAVEL) || bs.is(Blocks.COPPER_ORE) || bs.is(Blocks.IRON_ORE) || bs.is(Blocks.COAL_ORE)) {
                                    setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                                    bs = Blocks.STONE.defaultBlockState();
                                }
                                if (bs.is(Blocks.GLOW_LICHEN) || bs.is(Blocks.SCULK) || bs.is(Blocks.SCULK_VEIN) || bs.is(Blocks.DRIPSTONE_BLOCK) || bs.is(Blocks.POINTED_DRIPSTONE) || bs.is(Blocks.CAVE_VINES) || bs.is(Blocks.CAVE_VINES_PLANT) || bs.is(Blocks.SPORE_BLOSSOM) || bs.is(Blocks.AMETHYST_CLUSTER) || bs.is(Blocks.SMALL_AMETHYST_BUD) || bs.is(Blocks.MEDIUM_AMETHYST_BUD) || bs.is(Blocks.LARGE_AMETHYST_BUD) || bs.is(Blocks.BUDDING_AMETHYST) || bs.is(Blocks.AMETHYST_BLOCK) || bs.is(Blocks.CALCITE) || bs.is(Blocks.SMOOTH_BASALT) || bs.is(Blocks.SPAWNER) || bs.is(Blocks.BIG_DRIPLEAF) || bs.is(Blocks.SMALL_DRIPLEAF)) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                }
                            }
                        }
                    }
                }
            }

            // Z bands from 12550000 to 12670000 get vegetation cleanup, stone fill, and then the
            // sub-band populators.
            if (startZ >= 12550000 && startZ < 12670000) {

                // Chunks in these two Z ranges skip the cleanup and stone fill; none of the
                // populator ranges below covers them either.
                boolean isSpokelandsFarlands = ((startZ >= 12550000 && startZ < 12552000) || (startZ >= 12555000 && startZ < 12556000));

                if (!isSpokelandsFarlands) {
                    // startZ + 15 is the chunk's last Z, so a chunk that only partly overlaps
                    // 12552000 to 12555000 is treated as flower field.
                    boolean isFlowerfield = (startZ + 15 >= 12552000 && startZ < 12555000);
                    boolean allowGrass = startZ >= 12558000;

                    for (int x = 0; x < 16; x++) {
                        int gx = startX + x;
                        for (int z = 0; z < 16; z++) {
                            int gz = startZ + z;

                            for (int y = topY; y >= botY; y--) {
                                pos.set(x, y, z);
                                BlockState bs = chunk.getBlockState(pos);

                                // Clears logs, leaves, pumpkins and bushes, plus grass and ferns
                                // unless the chunk starts at 12558000 or above.
                                if (bs.is(BlockTags.LOGS) || bs.is(BlockTags.LEAVES) || bs.is(Blocks.PUMPKIN) || bs.is(Blocks.CARVED_PUMPKIN) || bs.is(Blocks.JACK_O_LANTERN) || (!allowGrass && (bs.is(Blocks.SHORT_GRASS) || bs.is(Blocks.TALL_GRASS) || bs.is(Blocks.FERN) || bs.is(Blocks.LARGE_FERN))) || bs.is(Blocks.SWEET_BERRY_BUSH) || bs.is(Blocks.DEAD_BUSH)) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                    bs = Blocks.AIR.defaultBlockState();
                                }

                                if (isFlowerfield && bs.is(Blocks.GRASS_BLOCK)) {
                                    // Each grass block in the flower field becomes moss, and a
                                    // flower is put above it if that cell is air or grass.
                                    setBlockState(chunk, pos, Blocks.MOSS_BLOCK.defaultBlockState(), false);
                                    pos.set(x, y + 1, z);
                                    BlockState above = y < topY ? chunk.getBlockState(pos) : Blocks.AIR.defaultBlockState();

                                    if (above.isAir() || above.is(Blocks.SHORT_GRASS) || above.is(Blocks.TALL_GRASS)) {
                                        long h = (long)gx * 31298711L ^ (long)gz * 116129781L;
                                        // |h| % 100 gives 0 to 99, so values 0 to 32 pick oxeye
                                        // daisy, 33 to 65 allium, and 66 to 99 dandelion. The
                                        // choice depends only on the column, so each column always
                                        // gets the same flower.
                                        double rand = (double)(Math.abs(h) % 100L) / 100.0;
                                        if (rand < 0.33) {
                                            setBlockState(chunk, pos, Blocks.OXEYE_DAISY.defaultBlockState(), false);
                                        } else if (rand < 0.66) {
                                            setBlockState(chunk, pos, Blocks.ALLIUM.defaultBlockState(), false);
                                        } else {
                                            setBlockState(chunk, pos, Blocks.DANDELION.defaultBlockState(), false);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Fill every hole below the highest solid block of each column with stone
                    for (int x = 0; x < 16; x++) {
                        int gx = startX + x;
                        for (int z = 0; z < 16; z++) {
                            int gz = startZ + z;

                            // Stays at botY when no qualifying block is found, which makes the
                            // fill loop below run zero times and leaves the column untouched.
                            int highestSolid = botY;
                            for (int y = topY; y >= botY; y--) {
                                pos.set(x, y, z);
                                BlockState bs = chunk.getBlockState(pos);

                                // Fluids, wood, leaves, grass and the flowers placed here do not
                                // count, so trees and plants never set the fill height.
                                if (!bs.isAir() && !bs.is(Blocks.WATER) && !bs.is(Blocks.LAVA) &&
                                        !bs.is(BlockTags.LEAVES) && !bs.is(BlockTags.LOGS) &&
                                        !bs.is(Blocks.SHORT_GRASS) && !bs.is(Blocks.TALL_GRASS) &&
                                        !bs.is(Blocks.POPPY) && !bs.is(Blocks.DANDELION) &&
                                        !bs.is(Blocks.OXEYE_DAISY) && !bs.is(Blocks.ALLIUM)) {

                                    // Decided by the chunk's Z, not the column's, so a whole chunk
                                    // uses the same rule.
                                    if (startZ >= 12558000 && startZ < 12600000) {
                                        double expectedSurface = SpokelandsSurfaceFunction.getWaveylandsEntranceHeight(gx, gz);

                                        if (startZ >= 12559000) {
                                            // The three terms add 0 to 8, 0 to 4 and 0 to 1.5, so
                                            // the expected surface lies between 62 and 75.5. Where
                                            // all the sines are zero it is 62, and solid blocks
                                            // above 67 are skipped.
                                            double largeHills = Math.abs(Math.sin(gx * 0.015) * Math.sin(gz * 0.015)) * 8.0;
                                            double mediumHills = Math.abs(Math.sin(gx * 0.04) * Math.cos(gz * 0.04)) * 4.0;
                                            double smallHills = Math.abs(Math.cos(gx * 0.08) * Math.sin(gz * 0.08)) * 1.5;
                                            expectedSurface = 62.0 + largeHills + mediumHills + smallHills;
                                        }

                                        // Solid blocks more than five above the expected surface
                                        // are ignored, so floating blocks do not make the fill
                                        // reach up to them.
                                        if (y > expectedSurface + 5) {
                                            continue;
                                        }
                                    }

                                    highestSolid = y;
                                    break;
                                }
                            }

                            // Fills air and fluid cells below the highest solid block with stone,
                            // which also closes caves in that column.
                            for (int y = highestSolid - 1; y >= botY; y--) {
                                pos.set(x, y, z);
                                BlockState bs = chunk.getBlockState(pos);
                                if (bs.isAir() || bs.is(Blocks.WATER) || bs.is(Blocks.LAVA)) {
                                    setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                                }
                            }
                        }
                    }
                }

                if (startZ >= 12556000 && startZ < 12558000) {
                    // Each populator runs on its own Z range. The ranges for dark forest and
                    // fibers overlap from 12559000 to 12570000, where dark forest runs first.
                    SpokelandsWartsfieldTerrain.populate(chunk);
                }
                if (startZ >= 12559000 && startZ < 12580000) {
                    SpokelandsDarkforestTerrain.populate(chunk);
                }
                if (startZ >= 12559000 && startZ < 12570000) {
                    SpokelandsFibersTerrain.populate(chunk);
                }
                // Bands tested with startZ + 15 include chunks whose last row reaches the band's
                // lower limit.
                if (startZ + 15 >= 12580000 && startZ < 12590000) {
                    SpokelandsBridgesTerrain.populate(chunk);
                }
                if (startZ + 15 >= 12590000 && startZ < 12600000) {
                    SpokelandsRainbowTerrain.populate(chunk);
                }
                if (startZ + 15 >= 12600000 && startZ < 12620000) {
                    SpokelandsRavengerTerrain.populate(chunk);
                }
                if (startZ + 15 >= 12620000 && startZ < 12670000) {
                    // The fixed seed gives the same result for a chunk in every world.
                    SpokelandsWarpforestTerrain.populate(chunk, 12345L);
                }
            }

            if (startX >= 12630000 && startX < 12640000) {
                for (int x = 0; x < 16; x++) {
                    int gx = startX + x;
                    for (int z = 0; z < 16; z++) {
                        int gz = startZ + z;
                        for (int y = topY; y >= botY; y--) {
                            pos.set(x, y, z);
                            BlockState bs = chunk.getBlockState(pos);

                            // bs still holds the old block after removal, so a removed log or leaf
                            // never matches the grass test below.
                            if (bs.is(BlockTags.LOGS) || bs.is(BlockTags.LEAVES)) {
                                setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                            }

                            // Grass with air or a grass plant above gets a flower on about 5
                            // percent of columns (poppy) and a further 15 percent (dandelion).
                            // Every qualifying grass block in a column gets the same result.
                            if (bs.is(Blocks.GRASS_BLOCK)) {
                                pos.set(x, y + 1, z);
                                BlockState above = y < topY ? chunk.getBlockState(pos) : Blocks.AIR.defaultBlockState();

                                if (above.isAir() || above.is(Blocks.SHORT_GRASS) || above.is(Blocks.TALL_GRASS)) {
                                    long h = (long) gx * 73856093L ^ (long) gz * 83492791L;
                                    double rand = (double) (Math.abs(h) & 0x7FFFFFFFL) / 2147483647.0;
                                    if (rand < 0.05) {
                                        setBlockState(chunk, pos, Blocks.POPPY.defaultBlockState(), false);
                                    } else if (rand < 0.20) {
                                        setBlockState(chunk, pos, Blocks.DANDELION.defaultBlockState(), false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Blends hashed gradients at the four integer corners around (x, z). It returns 0 when both
     * inputs are whole numbers, because every corner offset is then zero. Several callers pass a Y
     * value as the second coordinate to get a vertical slice.
     */
    private static double noise2D(double x, double z, long seed) {
        int xi = (int) Math.floor(x);
        int zi = (int) Math.floor(z);
        double xf = x - xi;
        double zf = z - zi;

        // Smoothstep curve 6t^5 - 15t^4 + 10t^3: it maps 0 to 0, 0.5 to 0.5 and 1 to 1 with flat
        // ends, so the blend has no creases at cell borders.
        double u = xf * xf * xf * (xf * (xf * 6.0 - 15.0) + 10.0);
        double v = zf * zf * zf * (zf * (zf * 6.0 - 15.0) + 10.0);

        // Each corner's value is its gradient dotted with the offset from that corner to the
        // point, hence the -1.0 for the far corners.
        double n00 = grad(hash(xi, zi, seed), xf, zf);
        double n10 = grad(hash(xi + 1, zi, seed), xf - 1.0, zf);
        double n01 = grad(hash(xi, zi + 1, seed), xf, zf - 1.0);
        double n11 = grad(hash(xi + 1, zi + 1, seed), xf - 1.0, zf - 1.0);

        // Blends along x on the lower and upper rows, then along z between the two results.
        double x1 = n00 + u * (n10 - n00);
        double x2 = n01 + u * (n11 - n01);
        return x1 + v * (x2 - x1);
    }

    private static int hash(int x, int z, long seed) {
        // The seed is folded in before mixing, so the callers' different seeds give unrelated
        // fields at the same coordinates.
        long h = seed ^ ((long) x * 3121L) ^ ((long) z * 1111L);
        h ^= h >>> 16;
        h *= 2246822507L;
        h ^= h >>> 13;
        h *= 3266489909L;
        h ^= h >>> 16;
        // Returns the low 32 bits; grad reads only the lowest two.
        return (int) h;
    }

    private static double grad(int hash, double x, double z) {
        // Bits 0 and 1 choose the result: 0 gives x + z, 1 and 2 give z - x, and 3 gives -x - z.
        int h = hash & 3;
        double u = h < 2 ? x : z;
        double v = h < 2 ? z : x;
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }

    // Writes straight into the chunk section, skipping heightmap and light updates
    private static void setBlockState(ChunkAccess chunk, BlockPos pos, BlockState state, boolean unused) {
        LevelChunkSection[] sections = chunk.getSections();
        int y = pos.getY();
        // Assumes the lowest section starts at -64: y = -64 gives index 0 and y = 319 gives 23.
        int sectionIndex = (y - (-64)) >> 4;

        // Rows outside the section array, or sections that are null, are ignored without error.
        if (sectionIndex < 0 || sectionIndex >= sections.length) return;
        LevelChunkSection section = sections[sectionIndex];
        if (section == null) return;

        // The & 15 masks give section-local coordinates for negative Y as well, so y = -60 becomes
        // row 4.
        section.setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
    }

}
