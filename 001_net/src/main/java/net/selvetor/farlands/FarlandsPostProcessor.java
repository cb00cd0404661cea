/*
 * Rewrites generated chunk blocks by virtual coordinate band in two phases:
 * applyBuildSurfacePostProcessing runs after surface building and
 * applyBiomeDecorationPostProcessing after decoration. Each phase maps the chunk's real minimum
 * corner to virtual coordinates through FarlandsConfig and returns when that config disables the
 * position. It then runs its band passes in a fixed order, and later passes read what earlier ones
 * wrote. Every write goes through setBlockState, which edits chunk sections directly and first
 * drops any block entity at the spot. The surface phase shares one static cache across calls: the
 * chunk at virtual X 12,799,984 stores a column snapshot that decay-band chunks with the same
 * level and chunk Z copy, waiting for it or building hashed fallback terrain when it is absent.
 * noise2D, smoothstep, noiseGrad and hash give the deterministic lattice noise used by the
 * hills-and-caverns pass.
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
import net.jalrivel.farlands.FarlandsConfig;

/**
 * Post-processing passes that rewrite chunk blocks for the individual virtual-coordinate
 * bands of the Farlands.
 */
public class FarlandsPostProcessor {

    /**
     * Block columns of the chunk at virtual X 12,799,984, keyed by its level and chunk Z, which
     * are copied into the decay band. Only the 128 chunk rows used last are kept; a decay chunk
     * whose row was dropped builds the fallback terrain, as after a restart.
     */
    private static final Map<List<Object>, BlockState[]> DECAY_SOURCE_CACHE = Collections.synchronizedMap(
            new LinkedHashMap<List<Object>, BlockState[]>(16, 0.75f, true) {
                // Access order (the third constructor argument, true) moves an entry to the end on
                // every get as well as put, so eviction drops the least recently used row. Because
                // get reorders the map, reads need the synchronized wrapper as much as writes do.
                @Override
                protected boolean removeEldestEntry(Map.Entry<List<Object>, BlockState[]> eldest) {
                    // Checked after each insertion; when the 129th key arrives the eldest is
                    // evicted, keeping at most 128 snapshots of 16·16·384 = 98,304 references each
                    // for 384-layer chunks.
                    return size() > 128;
                }
            });

    /**
     * Rewrites terrain per virtual X band after the surface phase. In the decay band
     * (X 12,800,000–12,802,000) the cached source terrain is copied and cut by hashed cells
     * that grow from 1 to 32 blocks starting at X 12,800,800.
     */
    public static void applyBuildSurfacePostProcessing(ChunkAccess chunk) {

        // Every band test below compares these virtual values, while reads and writes use
        // chunk-local x and z from 0 to 15 and Y from botY to topY.
        int realStartX = chunk.getPos().getMinBlockX();
        int realStartZ = chunk.getPos().getMinBlockZ();
        int startX = FarlandsConfig.getVirtualX(realStartX);
        int startZ = FarlandsConfig.getVirtualZ(realStartZ);

        // When the config disables this virtual corner the chunk is returned unchanged and no pass
        // below runs.
        if (!FarlandsConfig.isVirtualCoordinateEnabled(startX, startZ)) {
            return;
        }

        // The passes always walk Y −64 through 319, 384 layers, whatever the chunk's own height;
        // setBlockState drops writes outside the chunk's sections, and the snapshot packing below
        // needs at least 384 layers in the array.
        int botY = -64;
        int topY = 319;

        // Biome bands (X < 12,802,100; Z < 17,550,821)
        if (startX < 12_802_100 && startZ < 17_550_821) {

            // Pre-calculate the decay source arrays if we are at the start of the decay sequence
            if (startX == 12_799_984) {
                // The snapshot is taken before any pass in this method edits the chunk. Its array
                // length 16·16·height equals 98,304 for a 384-layer chunk, which is one past the
                // largest packed index, 15 | 240 | 383·256 = 98,303.
                int cz = Math.floorDiv(startZ, 16);
                BlockState[] layerArray = new BlockState[16 * 16 * chunk.getHeight()];
                BlockPos.MutableBlockPos sPos = new BlockPos.MutableBlockPos();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        for (int y = botY; y <= topY; y++) {
                            sPos.set(x, y, z);
                            // Packs x into bits 0–3, z into bits 4–7 and y - botY from bit 8 up.
                            // For example, x 3, z 5, y 70 gives 3 | 80 | 134·256 = 34,387. The
                            // read in the column loop below must use the same layout.
                            int index = x | (z << 4) | ((y - botY) << 8);
                            layerArray[index] = chunk.getBlockState(sPos);
                        }
                    }
                }
                // Every decay-band chunk of the level with the same chunk Z copies this single
                // 16×16 snapshot, so the source terrain repeats every 16 blocks along X. This runs
                // before the Sunshine Plains pass below repaints the same chunk, so the snapshot
                // holds the surface as it stood before that repaint.
                DECAY_SOURCE_CACHE.put(List.of(chunk.getHeightAccessorForGeneration(), cz), layerArray);
            }

            // Decay band (X 12,800,000–12,802,000)
            if (startX >= 12_800_000 && startX < 12_802_000) {
                // The lookup builds its key the same way as the put above; List.of yields a
                // value-equal list, so it hits whenever the generation height accessor compares
                // equal and the chunk Z matches.
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                int cz = Math.floorDiv(startZ, 16);
                List<Object> sourceKey = List.of(chunk.getHeightAccessorForGeneration(), cz);
                BlockState[] cache = DECAY_SOURCE_CACHE.get(sourceKey);

                // Only chunks where cutting has begun (X ≥ 12,800,800) wait, polling every 10 ms
                // for up to 2 s for another call to store the snapshot. Chunks from 12,800,000 to
                // 12,800,799 go straight to the fallback when it is missing.
                if (cache == null && startX >= 12_800_800) {
                    long deadline = System.currentTimeMillis() + 2000;
                    while (cache == null && System.currentTimeMillis() < deadline) {
                        // On interrupt the flag is restored and polling stops, leaving cache null
                        // so the fallback terrain is built.
                        try { Thread.sleep(10); } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                        cache = DECAY_SOURCE_CACHE.get(sourceKey);
                    }
                }

                for (int x = 0; x < 16; x++) {
                    int gx = startX + x;
                    for (int z = 0; z < 16; z++) {
                        int gz = startZ + z;

                        // scaleAlpha ramps linearly from 0 at X 12,800,800 to 1 at 12,802,000 and
                        // is clamped outside that span; for example gx 12,801,400 gives 600 / 1200
                        // = 0.5.
                        double scaleAlpha = (gx - 12_800_800.0) / 1200.0;
                        scaleAlpha = Math.max(0.0, Math.min(1.0, scaleAlpha));

                        // Cell size grows as 32^alpha, truncated: alpha 0 gives 1, alpha 0.5 gives
                        // 5.66 → 5, alpha 1 gives 32. The max(1, …) keeps the floorMod divisors
                        // below from ever being zero.
                        double cellSizeD = Math.pow(32.0, scaleAlpha);
                        int cellSize = Math.max(1, (int) cellSizeD);

                        // Steepness sets how fast survival drops with distance from the cell
                        // lattice: 0 at alpha 0, 0.625 at alpha 0.5, 2.5 at alpha 1.
                        double steepness = scaleAlpha * scaleAlpha * 2.5;

                        // These initial values matter only on the cache-null path, where the block
                        // below always overwrites the surface height before it is read.
                        int fallbackSurfY = -999;
                        BlockState topBlock = Blocks.GRASS_BLOCK.defaultBlockState();
                        BlockState fillBlock = Blocks.STONE.defaultBlockState();

                        if (cache == null) {
                            int cz2 = Math.floorDiv(gz, 16);
                            // Fallback terrain depends only on the block's chunk Z, so a whole row
                            // of decay chunks shares one flat surface height and block set. The
                            // xor-shift and multiply steps mix the value before its low 31 bits
                            // are scaled into tH in [0, 1].
                            long h = 0x78B5A92462B4FL ^ (cz2 * 2246822519L);
                            h ^= (h >>> 17); h *= -4658895280553007687L;
                            h ^= (h >>> 31); h *= -7723592293110705685L;
                            h ^= (h >>> 33);
                            double tH = (double)(h & 0x7fffffffL) / 2_147_483_647.0;
                            // The surface height is 200 + 30·tH, truncated, so it lies between 200
                            // and 230; each column gets topBlock at that Y, fillBlock for the four
                            // blocks below, stone further down and air above.
                            double pillarTop = 200.0 + tH * 30.0;
                            fallbackSurfY = (int)pillarTop;
                            
                            // The index-to-top-block choices match the Sunshine Plains pass: 8
                            // sand over sandstone, 9 and 19 red sand over terracotta, 5 and 6 snow
                            // block, 17 mycelium; every other index keeps grass, and the fill
                            // stays stone unless set here.
                            int biomeIdx = (int)(Math.abs(h) % 20);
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

                        for (int y = botY; y <= topY; y++) {
                            pos.set(x, y, z);

                            BlockState sourceState;
                            if (cache != null) {
                                // Reads the snapshot with the same packing it was written with, so
                                // a cell is copied from the same local x, z and Y of the source
                                // chunk.
                                int index = x | (z << 4) | ((y - botY) << 8);
                                sourceState = cache[index];
                            } else {
                                if (y <= fallbackSurfY) {
                                    if (y == fallbackSurfY) sourceState = topBlock;
                                    else if (y >= fallbackSurfY - 4) sourceState = fillBlock;
                                    else sourceState = Blocks.STONE.defaultBlockState();
                                } else {
                                    sourceState = Blocks.AIR.defaultBlockState();
                                }
                            }

                            // A null snapshot entry is treated as air.
                            if (sourceState == null) sourceState = Blocks.AIR.defaultBlockState();

                            // Lava from the source is never copied; its cell becomes air before
                            // the survival test.
                            if ((sourceState.getBlock() == Blocks.LAVA)) {
                                setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                continue;
                            }

                            // Air sources clear the target without the survival test and write
                            // only when the block is not already air, which skips a section write
                            // for cells that are already empty.
                            if (sourceState.isAir()) {
                                if (!chunk.getBlockState(pos).isAir()) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                }
                                continue;
                            }

                            // Per-axis distance from the nearest cell boundary, measured on
                            // virtual X, Y and virtual Z: with cellSize 5, mods 0–4 map to
                            // distances 0, 1, 2, 2, 1. floorMod keeps the results non-negative for
                            // negative coordinates.
                            int modX = Math.floorMod(gx, cellSize);
                            int modZ = Math.floorMod(gz, cellSize);
                            int modY = Math.floorMod(y,  cellSize);

                            int distX = Math.min(modX, cellSize - modX);
                            int distZ = Math.min(modZ, cellSize - modZ);
                            int distY = Math.min(modY, cellSize - modY);

                            // The largest axis distance drives survival, so a block must be near a
                            // boundary on all three axes, which leaves clusters round lattice
                            // corners. With cellSize 5 and steepness 0.625, distance 0 survives
                            // with probability 1, distance 1 with 0.375, distance 2 never; at
                            // alpha 1 only blocks with all three mods zero, one per 32³ cell,
                            // remain.
                            int chebDist = Math.max(distX, Math.max(distY, distZ));
                            double survivalProb = Math.max(0.0, 1.0 - chebDist * steepness);

                            // Multiplication binds tighter than xor, so the seed is x·73856093 ^
                            // y·19349663 ^ z·83492791 before mixing. The same block always gets
                            // the same rand, so regenerating a chunk reproduces the same cuts;
                            // rand is the low 31 bits scaled into [0, 1].
                            long bh = (long) gx  * 73856093L
                                    ^ (long) y   * 19349663L
                                    ^ (long) gz  * 83492791L;
                            bh ^= bh >>> 16; bh *= 2246822507L;
                            bh ^= bh >>> 13; bh *= 3266489909L;
                            bh ^= bh >>> 16;
                            double rand = (double)(bh & 0x7fffffffL) / 2_147_483_647.0;

                            // With survival 1 a block is removed only when its low 31 hash bits
                            // are all set, so before X 12,800,800 the source is copied essentially
                            // whole.
                            if (rand >= survivalProb) {
                                setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                            } else {
                                setBlockState(chunk, pos, sourceState, false);
                            }
                        }
                    }
                }
            }

            // Hills and caverns zone (X 12,570,000–12,573,000)
            if (startX >= 12_570_000 && startX < 12_573_000) {
                // Per column, baseTerrainY = 80 + 60·amp + 15·base from two noise scales, and a
                // solid mask sums one X/Z noise with an X/Y and a Z/Y noise. Columns are scanned
                // top down so that wasAir tells whether the block just above was left empty.
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

                for (int x = 0; x < 16; x++) {
                    int gx = startX + x;
                    for (int z = 0; z < 16; z++) {
                        int gz = startZ + z;
                        
                        // Large hills
                        double amplitudeNoise = noise2D(gx * 0.004, gz * 0.004, 9999);
                        double baseTerrainNoise = noise2D(gx * 0.015, gz * 0.015, 8888);
                        double baseTerrainY = 80.0 + amplitudeNoise * 60.0 + baseTerrainNoise * 15.0;

                        // 2D part of the cavern mask
                        double cratersNoise = noise2D(gx * 0.01, gz * 0.01, 7777);

                        boolean wasAir = true;
                        for (int y = topY; y >= botY; y--) {
                            pos.set(x, y, z);
                            
                            // Y −50 and below is always cleared, so this zone has no floor under
                            // its terrain.
                            if (y <= -50) {
                                // Absolute void bottom
                                if (!chunk.getBlockState(pos).isAir()) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                }
                                wasAir = true;
                                continue;
                            }

                            // Solid only below the terrain height where the cavern mask is above 0.4
                            double maskX = noise2D(gx * 0.02, y * 0.05, 6666);
                            double maskZ = noise2D(gz * 0.02, y * 0.05, 5555);
                            double mask = cratersNoise + maskX + maskZ;
                            // A block is solid when it is at or below the column's terrain height
                            // and the summed mask exceeds 0.4; because two mask terms vary with Y,
                            // the mask carves caverns and overhangs into the hills.
                            if (y <= baseTerrainY && mask > 0.4) {
                                // From Y −49 to −45 solid blocks are always stone; higher up, the
                                // first solid block under air in this scan becomes grass.
                                if (y > -45) {
                                    if (wasAir) {
                                        setBlockState(chunk, pos, Blocks.GRASS_BLOCK.defaultBlockState(), false);
                                    } else {
                                        // Dirt if the block three above is outside the solid region, stone otherwise
                                        double maskXAbove = noise2D(gx * 0.02, (y + 3) * 0.05, 6666);
                                        double maskZAbove = noise2D(gz * 0.02, (y + 3) * 0.05, 5555);
                                        boolean wasTopRecent = y + 3 > baseTerrainY || cratersNoise + maskXAbove + maskZAbove <= 0.4;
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
                                // Non-solid blocks are cleared, and wasAir is set so the next
                                // solid block met further down becomes grass.
                                if (!chunk.getBlockState(pos).isAir()) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                }
                                wasAir = true;
                            }
                        }
                    }
                }
            }

            // Sky River Biome Recreation (X 12,630,000–12,642,000)
            if (startX >= 12_630_000 && startX < 12_642_000) {
                // The last 2,000 blocks of this band (X ≥ 12,640,000) paint sand over sandstone
                // instead of grass over dirt, chosen once per chunk from its start X.
                boolean isSandhills = startX >= 12_640_000;
                BlockState surfaceBlock = isSandhills
                        ? Blocks.SAND.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
                BlockState underBlock = isSandhills
                        ? Blocks.SANDSTONE.defaultBlockState() : Blocks.DIRT.defaultBlockState();

                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                BlockPos.MutableBlockPos surfacePos = new BlockPos.MutableBlockPos();

                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        // Scanning top down, every stone block with air directly above, cave
                        // floors included, becomes the surface block, and up to three stone blocks
                        // under it become the under block. Those are no longer stone, so when the
                        // scan reaches them they are left as they are.
                        for (int y = topY; y >= botY; y--) {
                            pos.set(x, y, z);
                            BlockState bs = chunk.getBlockState(pos);
                            if (bs.isAir() ||
                                bs.getBlock() == Blocks.WATER ||
                                bs.getBlock() == Blocks.LAVA) continue;

                            // Peek above to check if this block has air above it
                            surfacePos.set(x, y + 1, z);
                            // At topY nothing above can be read, so the column top counts as open
                            // to air.
                            BlockState above =
                                (y < topY) ? chunk.getBlockState(surfacePos) : Blocks.AIR.defaultBlockState();

                            boolean isExposed = above.isAir();

                            if (isExposed && bs.getBlock() == Blocks.STONE) {
                                // Surface block: grass or sand
                                pos.set(x, y, z);
                                setBlockState(chunk, pos, surfaceBlock, false);
                                // Subsurface: dirt or sandstone (3 blocks deep)
                                for (int dy = 1; dy <= 3; dy++) {
                                    if (y - dy >= botY) {
                                        pos.set(x, y - dy, z);
                                        BlockState sub =
                                            chunk.getBlockState(pos);
                                        if (sub.getBlock() == Blocks.STONE) {
                                            setBlockState(chunk, pos, underBlock, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Arid Highlands Biome (X 12,575,000–12,580,000)
            if (startX >= 12_575_000 && startX < 12_580_000) {
                // Only the first non-air, non-fluid block from the top of each column is restyled:
                // snow block at Y 150 and above, stone below. Every grass or dirt block under it
                // becomes stone, so lower surfaces such as cave floors lose their soil.
                BlockState iceBlock = Blocks.SNOW_BLOCK.defaultBlockState();
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        boolean foundTop = false;
                        for (int y = topY; y >= botY; y--) {
                            pos.set(x, y, z);
                            BlockState bs = chunk.getBlockState(pos);
                            if (bs.isAir() || bs.getBlock() == Blocks.WATER || bs.getBlock() == Blocks.LAVA) continue;

                            if (!foundTop) {
                                if (y >= 150) {
                                    setBlockState(chunk, pos, iceBlock, false);
                                } else {
                                    setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                                }
                                foundTop = true;
                            } else {
                                if (bs.getBlock() == Blocks.GRASS_BLOCK || bs.getBlock() == Blocks.DIRT) {
                                    setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                                }
                            }
                        }
                    }
                }
            }

            // Forest Biome (X 12,580,000–12,600,000)
            if (startX >= 12_580_000 && startX < 12_600_000) {
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                // biomeSlot 0–4 comes from a hash of the chunk Z alone, so every chunk in one Z
                // row of this band shares it: 0 birch, 1 cherry, 2 dark oak, 3 oak, 4 spruce with
                // snow cover.
                int cz = Math.floorDiv(startZ, 16);
                long hz = (long)cz * 2654435761L;
                hz ^= (hz >>> 17); hz *= -4658895280553007687L; hz ^= (hz >>> 31); hz *= -7723592293110705685L; hz ^= (hz >>> 33);
                int biomeSlot = (int)(Math.abs(hz) % 5);

                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int gz = startZ + z;
                        // Columns within 64 blocks of virtual Z 0 form the valley, whose surface
                        // is 10 blocks lower, 246 instead of 256.
                        boolean inValley = Math.abs(gz) < 64;
                        int surfY = inValley ? 246 : 256;

                        // Wipe the whole column
                        for (int y = botY; y <= topY; y++) {
                            pos.set(x, y, z);
                            if (!chunk.getBlockState(pos).isAir()) {
                                setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                            }
                        }

                        // Fill layers down from surfY, repeating every 20 blocks
                        for (int y = botY; y <= surfY; y++) {
                            pos.set(x, y, z);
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

                        // Add snow cover in high altitude biomes
                        if (!inValley) {
                            if (biomeSlot == 4) {
                                // Snow is a single layer on top of the grass, added only on
                                // non-valley columns of slot-4 chunks.
                                pos.set(x, surfY + 1, z);
                                setBlockState(chunk, pos, Blocks.SNOW.defaultBlockState(), false);
                            }
                        }
                    }
                }

                // One tree per layer at the chunk centre
                boolean chunkInValley = Math.abs(startZ + 8) < 64;
                if (!chunkInValley) {
                    int treeX = 8;
                    int treeZ = 8;
                    int baseSurfY = 256;
                    for (int layerSurfY = 256; layerSurfY >= botY + 20; layerSurfY -= 20) {
                        int treeSurfY = layerSurfY + 1;
                        int trunkHeight = 5;
                        BlockState logBlock = Blocks.OAK_LOG.defaultBlockState();
                        BlockState leafBlock = Blocks.OAK_LEAVES.defaultBlockState();

                        // Only the top floor uses the slot's species and trunk height; lower
                        // floors get 5-block oaks, which fit their 15-block gap: for floor 236 the
                        // trunk spans 237–241 and the leaves 240–243, below the next slab at 252.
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

                        // The trunk is written unconditionally, so on slot-4 chunks it replaces
                        // the snow layer at 257; blocks above topY are skipped.
                        for (int ty = 0; ty < trunkHeight; ty++) {
                            if (treeSurfY + ty <= topY) {
                                pos.set(treeX, treeSurfY + ty, treeZ);
                                setBlockState(chunk, pos, logBlock, false);
                            }
                        }

                        // The canopy is a 5×5 square over four layers, from two below the trunk
                        // top to one above it, minus the corners on its top and bottom layers.
                        // Leaves only fill air, so the trunk stays, and the bounds test keeps
                        // every leaf inside this chunk.
                        int topTrunk = treeSurfY + trunkHeight;
                        for (int lx = -2; lx <= 2; lx++) {
                            for (int lz = -2; lz <= 2; lz++) {
                                for (int ly = -2; ly <= 1; ly++) {
                                    int bx = treeX + lx;
                                    int bz = treeZ + lz;
                                    int by = topTrunk + ly;
                                    if (bx >= 0 && bx < 16 && bz >= 0 && bz < 16 && by <= topY) {
                                        if (Math.abs(lx) == 2 && Math.abs(lz) == 2 && (ly == 1 || ly == -2)) {
                                            continue;
                                        }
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

            // Sunshine Plains average biome variations (X 12,650,000–12,800,000)
            if (startX >= 12_650_000 && startX < 12_800_000) {
                // Each column picks its blocks from a hash of floorDiv(virtual X, 16) and
                // floorDiv(virtual Z, 16), giving each 16×16 virtual cell one of 20 indexes; 14 of
                // them keep grass over dirt.
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int cx = Math.floorDiv(startX + x, 16);
                        int cz = Math.floorDiv(startZ + z, 16);
                        long h = (long) cx * 2654435761L ^ ((long) cz * 2246822519L);
                        h ^= h >>> 17; h *= -4658895280553007687L; h ^= h >>> 31; h *= -7723592293110705685L; h ^= h >>> 33;
                        int biomeIdx = (int) (Math.abs(h) % 20);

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
                            if (bs.isAir() || bs.getBlock() == Blocks.WATER || bs.getBlock() == Blocks.LAVA) continue;

                            pos.set(x, y + 1, z);
                            BlockState above = (y < topY) ? chunk.getBlockState(pos) : Blocks.AIR.defaultBlockState();
                            // Unlike the Sky River pass, stone under water also counts as exposed,
                            // so lake and river beds are repainted too, and the under block
                            // reaches two stone blocks down.
                            boolean isExposed = above.isAir() || above.getBlock() == Blocks.WATER;

                            // pos was moved up to read the block above and must be reset before
                            // the writes.
                            pos.set(x, y, z);
                            if (isExposed && bs.getBlock() == Blocks.STONE) {
                                setBlockState(chunk, pos, topBlock, false);
                                for (int dy = 1; dy <= 2; dy++) {
                                    if (y - dy >= botY) {
                                        pos.set(x, y - dy, z);
                                        BlockState sub = chunk.getBlockState(pos);
                                        if (sub.getBlock() == Blocks.STONE) {
                                            setBlockState(chunk, pos, underBlock, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Spawn Ocean Lake (X 12,801,940–12,802,099)
            if (startX >= 12_801_930 && startX < 12_802_100) {
                // This runs after the decay pass, so in chunks covered by both, the lake columns
                // replace the decayed terrain. Each column from X 12,801,940 to 12,802,099 becomes
                // water at Y 60–62 on a barrier floor at 59 with air elsewhere; other columns of
                // the chunk are left alone.
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                for (int x = 0; x < 16; x++) {
                    int gx = startX + x;
                    if (gx >= 12_801_940 && gx < 12_802_100) {
                        for (int z = 0; z < 16; z++) {
                            for (int y = botY; y <= topY; y++) {
                                pos.set(x, y, z);
                                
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

            // Chunks wholly inside the biome bands never reach the staircase and grid passes below.
            // A chunk across a band edge goes on, and the staircase pass takes only its columns past
            // the edge.
            if (startX + 15 < 12_802_100 && startZ + 15 < 17_550_821) return;
        }

        // Beyond the biome bands (X >= 12,802,100 or Z >= 17,550,821)
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Columns are tested one by one, so in a chunk straddling a band edge the columns still
        // inside both biome limits pass through the staircase branch untouched.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int gx = startX + x;
                int gz = startZ + z;

                // Staircase zone (X < 13,302,100 and Z < 22,550,821)
                if (gx < 13_302_100 && gz < 22_550_821) {
                    if (gx >= 12_802_100 || gz >= 17_550_821) {
                        // Distances past each band edge; one may be negative when only the other
                        // edge is crossed, and only positive parts count toward the zone. For
                        // example gx 12,802,400 with gz 0 gives distX 300, maxDist 300, zone 1 and
                        // interval 6·1.5 = 9.
                        int distX = gx - 12_802_100;
                        int distZ = gz - 17_550_821;
                        int maxDist = Math.max(Math.max(0, distX), Math.max(0, distZ));
                        int zone = maxDist / 250;
                        
                        // Interval grows by 50% every 250 blocks
                        double cellSizeD = 6.0 * Math.pow(1.5, zone);
                        // zone is never negative, so the interval is at least 6 and the modulo
                        // never divides by zero. Along Z the zone reaches 19,999, where 1.5^zone
                        // overflows to infinity; the cap turns that into 1,000,000 before the int
                        // cast.
                        int interval = (int) Math.min(cellSizeD, 1_000_000.0); // Cap at 1 million
                        
                        // Horizontal stairs
                        int mx = distX % 6;
                        if (mx < 0) mx += 6;
                        int mz = distZ % interval;
                        if (mz < 0) mz += interval;
                        
                        for (int y = botY; y <= topY; y++) {
                            pos.set(x, y, z);
                            // Y steps are anchored at Y 102: with interval 9 grass sits at 102,
                            // 93, 111 and every 9 blocks beyond; once the interval exceeds 217
                            // only Y 102 remains in the column.
                            int my = (y - 102) % interval;
                            if (my < 0) my += interval;
                            
                            // A block is grass only where all three remainders are zero; every
                            // other block of the column is cleared.
                            if (mx == 0 && my == 0 && mz == 0) {
                                setBlockState(chunk, pos, Blocks.GRASS_BLOCK.defaultBlockState(), false);
                            } else {
                                if (!chunk.getBlockState(pos).isAir()) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                }
                            }
                        }
                    }
                    // Staircase columns, and columns still inside the biome bands, never reach the
                    // grid logic below.
                    continue;
                }

                // chunkX and chunkZ hold the column's position inside a 512-block tile of virtual
                // space, 0–511, with the sign fix wrapping negative coordinates.
                int chunkX = gx % 512;
                if (chunkX < 0) chunkX += 512;
                int chunkZ = gz % 512;
                if (chunkZ < 0) chunkZ += 512;

                // Only the 128×128 corner of each tile, one sixteenth of its area, gets the grass
                // lattice; the rest is emptied.
                if (chunkX < 128 && chunkZ < 128) {
                    // Grid of grass blocks every 6 blocks up to Y 252
                    int mx = gx % 6;
                    if (mx < 0) mx += 6;
                    int mz = gz % 6;
                    if (mz < 0) mz += 6;
                    
                    for (int y = botY; y <= topY; y++) {
                        pos.set(x, y, z);
                        // The lattice stops at Y 252, a multiple of 6, and its lowest point is −60
                        // because −64 leaves remainder 2; above 252 the column is air.
                        if (y <= 252) {
                            int my = y % 6;
                            if (my < 0) my += 6;
                            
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
                    // Everything else is cleared to air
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

    /**
     * Repaints biome-specific surfaces and cleans up decorations after the
     * Build Surface phase.
     */
    public static void applyBiomeDecorationPostProcessing(ChunkAccess chunk) {

        // Uses the same virtual-corner mapping and enable check as the surface phase; the passes
        // below run in order, each reading what earlier ones wrote.
        int realStartX = chunk.getPos().getMinBlockX();
        int realStartZ = chunk.getPos().getMinBlockZ();
        int startX = FarlandsConfig.getVirtualX(realStartX);
        int startZ = FarlandsConfig.getVirtualZ(realStartZ);

        if (!FarlandsConfig.isVirtualCoordinateEnabled(startX, startZ)) {
            return;
        }

        int botY = -64;
        int topY = 319;

        // Cherry Members Club Biome (X 12,600,000–12,630,000) — cherry surfaces & custom tree logs
        if (startX >= 12_600_000 && startX < 12_630_000) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            BlockPos.MutableBlockPos nPos = new BlockPos.MutableBlockPos();

            for (int x = 0; x < 16; x++) {
                int gx = startX + x;
                for (int z = 0; z < 16; z++) {
                    int gz = startZ + z;
                    
                    // The height is a double: y ≤ cherryHeight bounds the fill while the grass row
                    // uses its floor, so 87.6 puts grass at 87, dirt at 84–86 and stone at 83 and
                    // below.
                    double cherryHeight = CherryFarlandsSurfaceFunction.getCherryHeight(gx, gz);
                    
                    // Replace fluids, sand, gravel and sea plants: with terrain up to cherryHeight, with air above it
                    for (int y = topY; y >= botY; y--) {
                        pos.set(x, y, z);
                        BlockState bs = chunk.getBlockState(pos);
                        
                        // Only fluids, sand, gravel and sea plants are rewritten; stone, air and
                        // other blocks keep their state, so this fills water-covered or sandy
                        // hollows up to the cherry surface and clears such blocks above it.
                        if (bs.getBlock() == Blocks.WATER || 
                            bs.getBlock() == Blocks.LAVA ||
                            bs.getBlock() == Blocks.SAND ||
                            bs.getBlock() == Blocks.GRAVEL ||
                            bs.getBlock() == Blocks.SEAGRASS ||
                            bs.getBlock() == Blocks.TALL_SEAGRASS ||
                            bs.getBlock() == Blocks.KELP ||
                            bs.getBlock() == Blocks.KELP_PLANT) {
                            
                            if (y <= cherryHeight) {
                                // Under cherry terrain: grass at the surface, then dirt, then stone by depth
                                if (y == floorDouble(cherryHeight)) {
                                    setBlockState(chunk, pos, Blocks.GRASS_BLOCK.defaultBlockState(), false);
                                    
                                    // Smattering of cherry trees
                                    long h = (long) gx * 73856093L ^ (long) gz * 83492791L;
                                    double rand = (double)(Math.abs(h) & 0x7fffffffL) / 2_147_483_647.0;
                                    if (rand < 0.05 && y < topY - 10) {
                                        // Logs overwrite whatever is above, but a tree only grows
                                        // from a grass cell that replaced one of the listed
                                        // blocks.
                                        for (int ty = 1; ty <= 5; ty++) {
                                            nPos.set(x, y + ty, z);
                                            setBlockState(chunk, nPos, Blocks.CHERRY_LOG.defaultBlockState(), false);
                                        }
                                        for (int lx = -2; lx <= 2; lx++) {
                                            for (int lz = -2; lz <= 2; lz++) {
                                                for (int ly = 4; ly <= 6; ly++) {
                                                    if (Math.abs(lx) == 2 && Math.abs(lz) == 2 && ly == 6) continue;
                                                    // Leaves may reach neighbour columns; the check
                                                    // keeps them inside the chunk, and since they only
                                                    // fill air the trunk blocks at y + 4 and y + 5 stay.
                                                    nPos.set(x + lx, y + ly, z + lz);
                                                    if (nPos.getX() >= 0 && nPos.getX() < 16 && nPos.getZ() >= 0 && nPos.getZ() < 16) {
                                                        if (chunk.getBlockState(nPos).isAir()) {
                                                            setBlockState(chunk, nPos, Blocks.CHERRY_LEAVES.defaultBlockState(), false);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (y > cherryHeight - 4) {
                                    setBlockState(chunk, pos, Blocks.DIRT.defaultBlockState(), false);
                                } else {
                                    setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                                }
                            } else {
                                // Above the cherry surface: set to AIR
                                setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                            }
                            
                            // Re-reads the state just written so the exposure check below sees the
                            // new grass or dirt.
                            bs = chunk.getBlockState(pos);
                        }
                        
                        // Dirt or grass with air beside it or on the chunk edge becomes stone
                        if (bs.getBlock() == Blocks.DIRT || bs.getBlock() == Blocks.GRASS_BLOCK) {
                            boolean isExposed = false;
                            if (x > 0) { nPos.set(x - 1, y, z); if (chunk.getBlockState(nPos).isAir()) isExposed = true; } else isExposed = true;
                            // These else-if branches fire only when that side is off the chunk,
                            // which makes every edge column exposed; once isExposed is true they
                            // change nothing.
                            if (!isExposed && x < 15) { nPos.set(x + 1, y, z); if (chunk.getBlockState(nPos).isAir()) isExposed = true; } else if (x == 15) isExposed = true;
                            if (!isExposed && z > 0) { nPos.set(x, y, z - 1); if (chunk.getBlockState(nPos).isAir()) isExposed = true; } else if (z == 0) isExposed = true;
                            if (!isExposed && z < 15) { nPos.set(x, y, z + 1); if (chunk.getBlockState(nPos).isAir()) isExposed = true; } else if (z == 15) isExposed = true;
                            
                            if (isExposed) {
                                setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                            }
                        }
                    }
                }
            }
        }

        // Valleys Biome (X 12,580,000–12,600,000) — fill air below the surface
        if (startX >= 12_580_000 && startX < 12_600_000) {
            // Fills every air block from botY up to the Forest pass's surface Y (246 in the
            // valley, 256 elsewhere): stone below surfY − 3, dirt for the three blocks under it,
            // grass at surfY. The gaps between that pass's slabs become solid, while log and leaf
            // blocks are not air and stay.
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

        // Farlands cleanup (|X| or |Z| >= 12,550,000)
        int maxAbsStart = Math.max(Math.abs(startX), Math.abs(startZ));
        // Cleanup covers chunks whose virtual start is at least 12,550,000 from the origin on
        // either axis; inside it, columns whose larger absolute coordinate is below
        // FarlandsConfig.BASE_X are skipped.
        if (maxAbsStart >= 12_550_000) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int gx = startX + x;
                    int gz = startZ + z;
                    
                    int maxAbsVal = Math.max(Math.abs(gx), Math.abs(gz));
                    if (maxAbsVal < FarlandsConfig.BASE_X) continue;
                    
                    // Spawn Zone Ocean
                    if (gx >= 12_801_940 && gx < 12_802_100) {
                        for (int y = botY; y <= topY; y++) {
                            pos.set(x, y, z);
                            BlockState bs = chunk.getBlockState(pos);
                            if (bs.getBlock() == Blocks.LAVA) {
                                setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                continue;
                            }
                            if (bs.getBlock() == Blocks.WATER) {
                                if (y < 60 || y > 62) {
                                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                                }
                            }
                        }
                        continue;
                    }
                    
                    // Everywhere else
                    for (int y = botY; y <= topY; y++) {
                        pos.set(x, y, z);
                        BlockState bs = chunk.getBlockState(pos);
                        
                        // Purge stray lava and sea-fluids to Air
                        if (bs.getBlock() == Blocks.WATER || bs.getBlock() == Blocks.LAVA) {
                            setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                            bs = Blocks.AIR.defaultBlockState();
                        }
                        
                        // Purge ores and stone variants to pure Stone
                        if (bs.getBlock() == Blocks.GRANITE || 
                            bs.getBlock() == Blocks.DIORITE || 
                            bs.getBlock() == Blocks.ANDESITE || 
                            bs.getBlock() == Blocks.TUFF || 
                            bs.getBlock() == Blocks.GRAVEL || 
                            bs.getBlock() == Blocks.COPPER_ORE || 
                            bs.getBlock() == Blocks.IRON_ORE || 
                            bs.getBlock() == Blocks.COAL_ORE) {
                            setBlockState(chunk, pos, Blocks.STONE.defaultBlockState(), false);
                            bs = Blocks.STONE.defaultBlockState();
                        }
                        
                        // Purge cave decorations, cave flora, amethyst geodes and spawners
                        if (bs.getBlock() == Blocks.GLOW_LICHEN ||
                            bs.getBlock() == Blocks.SCULK ||
                            bs.getBlock() == Blocks.SCULK_VEIN ||
                            bs.getBlock() == Blocks.DRIPSTONE_BLOCK ||
                            bs.getBlock() == Blocks.POINTED_DRIPSTONE ||
                            bs.getBlock() == Blocks.CAVE_VINES ||
                            bs.getBlock() == Blocks.CAVE_VINES_PLANT ||
                            bs.getBlock() == Blocks.SPORE_BLOSSOM ||
                            bs.getBlock() == Blocks.AMETHYST_CLUSTER ||
                            bs.getBlock() == Blocks.SMALL_AMETHYST_BUD ||
                            bs.getBlock() == Blocks.MEDIUM_AMETHYST_BUD ||
                            bs.getBlock() == Blocks.LARGE_AMETHYST_BUD ||
                            bs.getBlock() == Blocks.BUDDING_AMETHYST ||
                            bs.getBlock() == Blocks.AMETHYST_BLOCK ||
                            bs.getBlock() == Blocks.CALCITE ||
                            bs.getBlock() == Blocks.SMOOTH_BASALT ||
                            bs.getBlock() == Blocks.SPAWNER ||
                            bs.getBlock() == Blocks.BIG_DRIPLEAF ||
                            bs.getBlock() == Blocks.SMALL_DRIPLEAF) {
                            setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                        }
                    }
                }
            }
            
            // Strip trees and place flowers above grass (X 12,630,000–12,640,000)
            if (startX >= 12_630_000 && startX < 12_640_000) {
                for (int x = 0; x < 16; x++) {
                    int gx = startX + x;
                    for (int z = 0; z < 16; z++) {
                        int gz = startZ + z;
                        for (int y = topY; y >= botY; y--) {
                            pos.set(x, y, z);
                            BlockState bs = chunk.getBlockState(pos);
                            if (bs.is(BlockTags.LOGS) || bs.is(BlockTags.LEAVES)) {
                                setBlockState(chunk, pos, Blocks.AIR.defaultBlockState(), false);
                            }
                            // A flower goes on y + 1 only when that spot is air or short or tall
                            // grass. The choice hashes only the column's X and Z, so every such
                            // grass cell in one column gets the same result: under 0.05 a poppy,
                            // 0.05 to 0.2 a dandelion, otherwise nothing.
                            if (bs.getBlock() == Blocks.GRASS_BLOCK) {
                                pos.set(x, y + 1, z);
                                BlockState above = (y < topY) ? chunk.getBlockState(pos) : Blocks.AIR.defaultBlockState();
                                if (above.isAir() || above.getBlock() == Blocks.SHORT_GRASS || above.getBlock() == Blocks.TALL_GRASS) {
                                    long h = (long) gx * 73856093L ^ (long) gz * 83492791L;
                                    double rand = (double)(Math.abs(h) & 0x7fffffffL) / 2_147_483_647.0;
                                    if (rand < 0.05) {
                                        setBlockState(chunk, pos, Blocks.POPPY.defaultBlockState(), false);
                                    } else if (rand < 0.2) {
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
     * Floors toward negative infinity, so −0.5 gives −1 where a plain int cast would give 0.
     */
    private static int floorDouble(double val) {
        return (int) Math.floor(val);
    }

    /**
     * Generates 2D smoothed gradient noise.
     */
    private static double noise2D(double x, double z, long seed) {
        // Finds the lattice cell holding (x, z), takes a gradient contribution from each of its
        // four corners and blends them with smoothstep weights, first along x, then along z. At
        // integer inputs both fractions are 0, so the result is the corner's own contribution,
        // which is 0; callers scale block coordinates, so 0.004 spans 250 blocks per cell.
        int x0 = (int)Math.floor(x);
        int z0 = (int)Math.floor(z);
        double fracX = x - x0;
        double fracZ = z - z0;

        double u = smoothstep(fracX);
        double v = smoothstep(fracZ);

        double a = noiseGrad(x0, z0, seed, fracX, fracZ);
        double b = noiseGrad(x0 + 1, z0, seed, fracX - 1, fracZ);
        double c = noiseGrad(x0, z0 + 1, seed, fracX, fracZ - 1);
        double d = noiseGrad(x0 + 1, z0 + 1, seed, fracX - 1, fracZ - 1);

        double x1 = a + u * (b - a);
        double x2 = c + u * (d - c);
        return x1 + v * (x2 - x1);
    }

    private static double smoothstep(double t) {
        // Quintic fade 6t⁵ − 15t⁴ + 10t³ in Horner form: 0 at t 0, 0.5 at t 0.5, 1 at t 1, with
        // zero first and second derivatives at both ends so the blend shows no seams at cell
        // edges.
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    /**
     * Calculates the noise gradient contribution for a specific 2D integer lattice cell corner.
     */
    private static double noiseGrad(int x, int z, long seed, double dx, double dz) {
        // The two low hash bits choose the signs and order of the offset terms, giving a dot
        // product of a diagonal gradient with the corner offset (dx, dz); for example h 0 gives dx
        // + dz and h 3 gives −dz − dx.
        int hash = hash(x, z, seed);
        int h = hash & 3;
        double u = h < 2 ? dx : dz;
        double v = h < 2 ? dz : dx;
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }

    /**
     * Custom fast hashing logic for generating deterministic noise gradients.
     */
    private static int hash(int x, int z, long seed) {
        // Multiplication binds tighter than xor, so this starts from seed ^ (x·3121) ^ (z·1111);
        // the shift-xor and multiply steps then fold high bits into the low ones that noiseGrad
        // reads. The cast keeps the low 32 bits.
        long h = seed ^ (long)x * 3121 ^ (long)z * 1111;
        h ^= (h >>> 16);
        h *= 2246822507L;
        h ^= (h >>> 13);
        h *= 3266489909L;
        h ^= (h >>> 16);
        return (int) h;
    }

    private static void setBlockState(ChunkAccess chunk, BlockPos pos, BlockState state, boolean logChanges) {
        // Any block entity at the position is removed first, whatever the new state, so no entity
        // is left behind for a block that no longer holds one. The state then goes straight into
        // its section at the masked chunk-local position.
        chunk.removeBlockEntity(pos);
        LevelChunkSection[] sections = chunk.getSections();
        int y = pos.getY();
        // The index assumes the lowest section starts at Y −64: Y −64 gives 0 and Y 319 gives 23.
        // Indexes outside the array and null sections are skipped, so such writes are dropped
        // silently; y & 15 also works for negatives, placing Y −1 in section 3 at local 15.
        int sectionIdx = (y - -64) >> 4;
        if (sectionIdx >= 0 && sectionIdx < sections.length) {
            LevelChunkSection section = sections[sectionIdx];
            if (section != null) {
                section.setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
            }
        }
    }
}
