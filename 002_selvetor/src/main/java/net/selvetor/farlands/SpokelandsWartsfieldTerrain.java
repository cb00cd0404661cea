/*
 * Turns a generated chunk into nether-styled ground with leaning pale trees. populate walks every
 * column of the chunk, finds its top block that is not air, water or lava, and turns the grass,
 * dirt and stone near it into netherrack and crimson nylium. It then asks getPaleTreeBlock what
 * belongs at each height near that surface. Tree choices come from Random instances seeded only
 * from world coordinates, so a given position gets the same tree decision whichever chunk
 * evaluates it. All writes go straight into chunk sections through setBlockState.
 */
package net.selvetor.farlands;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class SpokelandsWartsfieldTerrain {

    /**
     * Filled lazily by loadBlocks and read only after it has run, from getDetailedTreeBlock.
     */
    private static Block paleLog = null;
    private static Block paleStripped = null;
    private static Block paleWood = null;
    private static Block paleSlab = null;
    private static Block paleLeaves = null;
    private static boolean blocksLoaded = false;

    /**
     * Looks up the pale oak blocks by field name through reflection, so the class still works when
     * Blocks has no such fields.
     */
    private static void loadBlocks() {
        if (blocksLoaded) {
            return;
        }
        try {
            paleLog = (Block) Blocks.class.getField("PALE_OAK_LOG").get(null);
            paleStripped = (Block) Blocks.class.getField("STRIPPED_PALE_OAK_LOG").get(null);
            paleWood = (Block) Blocks.class.getField("PALE_OAK_WOOD").get(null);
            paleSlab = (Block) Blocks.class.getField("PALE_OAK_SLAB").get(null);
            paleLeaves = (Block) Blocks.class.getField("PALE_OAK_LEAVES").get(null);
        } catch (Exception e) {
            paleLog = Blocks.BIRCH_LOG;
            paleStripped = Blocks.STRIPPED_BIRCH_LOG;
            paleWood = Blocks.BIRCH_WOOD;
            paleSlab = Blocks.BIRCH_SLAB;
            paleLeaves = Blocks.BIRCH_LEAVES;
        }
        blocksLoaded = true;
    }

    public static void populate(ChunkAccess chunk) {
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos up = new BlockPos.MutableBlockPos();

        // Replace the surface with nether blocks
        for (int x = 0; x < 16; x++) {
            int gx = startX + x;
            for (int z = 0; z < 16; z++) {
                int gz = startZ + z;
                // Kept at -64 when the whole column is air or fluid, so later loops then start at
                // the bottom of the world.
                int highestSolid = -64;

                // Check whats actually on the surface, then make it Wartsfield
                for (int y = 319; y >= -64; y--) {
                    pos.set(x, y, z);
                    BlockState bs = chunk.getBlockState(pos);
                    // Fluids are skipped, so under a lake the lake bed counts as the surface. If
                    // that top block is not grass, dirt or stone, it is left as it is.
                    if (!bs.isAir() && !bs.is(Blocks.WATER) && !bs.is(Blocks.LAVA)) {
                        highestSolid = y;
                        break;
                    }
                }

                for (int y = highestSolid; y >= -64; y--) {
                    pos.set(x, y, z);
                    BlockState bs = chunk.getBlockState(pos);

                    if (bs.is(Blocks.GRASS_BLOCK) || bs.is(Blocks.DIRT) || bs.is(Blocks.STONE)) {
                        // Example at gx = 0, gz = 0: sin(0)*cos(0) + sin(1)*0.5 ≈ 0.42, which is
                        // above 0.3, so the top block becomes netherrack.
                        double noise = Math.sin(gx * 0.15) * Math.cos(gz * 0.15) +
                                Math.sin(gx * 0.05 + 1) * 0.5;
                        if (y == highestSolid) {
                            if (noise > 0.3) {
                                setBlockState(chunk, pos, Blocks.NETHERRACK.defaultBlockState());
                            } else {
                                setBlockState(chunk, pos, Blocks.CRIMSON_NYLIUM.defaultBlockState());
                                up.set(x, y + 1, z);
                                // Roots need |noise| < 0.1, which is a narrow band inside the
                                // nylium case.
                                if (chunk.getBlockState(up).isAir() && Math.abs(noise) < 0.1) {
                                    setBlockState(chunk, up, Blocks.CRIMSON_ROOTS.defaultBlockState());
                                }
                            }
                        } else if (y >= highestSolid - 4) {
                            // Only the four blocks under the top are converted; deeper stone is
                            // left untouched.
                            setBlockState(chunk, pos, Blocks.NETHERRACK.defaultBlockState());
                        }
                    }
                }

                // The trees lol
                for (int y = highestSolid - 2; y <= highestSolid + 30; y++) {
                    // Trees may start two blocks below the surface and reach 30 above it; heights
                    // outside this window are never placed.
                    BlockState treeState = getPaleTreeBlock(gx, y, gz);
                    if (treeState != null) {
                        pos.set(x, y, z);
                        setBlockState(chunk, pos, treeState);
                    }
                }
            }
        }
    }

    private static BlockState getPaleTreeBlock(int gx, int y, int gz) {
        // Trees sit on a grid of 13-block cells. floorDiv keeps negative coordinates correct: gx =
        // -1 gives cell -1 and gx = 12 gives cell 0.
        int cellX = Math.floorDiv(gx, 13);
        int cellZ = Math.floorDiv(gz, 13);

        // Neighbouring cells are checked because a trunk leans several blocks and its crown
        // spreads past its own cell's edge.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;

                // The seed depends only on the cell, so every column sees the same tree for that
                // cell.
                long cellSeed = 0x270F ^ ((long) cx * 31_298_711L) ^ ((long) cz * 116_129_781L) ^ 0x22B8;
                Random rand = new Random(cellSeed);

                if (rand.nextDouble() < 0.60) {
                    // The base lands 2 to 10 blocks into the cell.
                    int tcX = cx * 13 + 2 + rand.nextInt(9);
                    int tcZ = cz * 13 + 2 + rand.nextInt(9);

                    // The draw order matters: chance, X, Z, variant, height. Reordering these
                    // calls moves every tree. Variant 1 is 20 to 24 tall; the others are 12 to 19.
                    int variant = rand.nextInt(3);
                    int H = (variant == 1) ? 20 + rand.nextInt(5) : 12 + rand.nextInt(8);
                    int tcY = (int) Math.round(SpokelandsSurfaceFunction.getWartsfieldSurfaceHeight(tcX, tcZ));

                    // A cheap vertical bound that skips the detailed shape test for heights far
                    // from this tree.
                    if (y < tcY - 5 || y > tcY + H + 15)
                        continue;

                    long treeSeed = 0x270F ^ ((long) tcX * 73_856_093L) ^ ((long) tcZ * 19_349_663L) ^ 0x1E61;
                    long leafHash = 0x270F ^ ((long) gx * 19_349_663L) ^ ((long) y * 83_492_791L) ^
                            ((long) gz * 73_856_093L);
                    // This gives a per-block value from 0.00 to 0.99 that roughens the crown edge.
                    double leafNoise = (double) (Math.abs(leafHash) % 100) / 100.0;

                    BlockState state = getDetailedTreeBlock(variant, tcX, tcY, tcZ, H, gx, y, gz, leafNoise, treeSeed);
                    // Where trees overlap, the first cell in dx-then-dz order wins.
                    if (state != null)
                        return state;
                }
            }
        }
        return null;
    }

    private static BlockState getDetailedTreeBlock(int variant, int tcX, int tcY, int tcZ, int H, int gx, int y, int gz,
            double leafNoise, long treeSeed) {
        // The seed is unique per tree and block position, so the material roll for a block is the
        // same on every call.
        Random lr = new Random(treeSeed ^ ((long) gx * 31_298_711L) ^ ((long) y * 999_983L)
                ^ ((long) gz * 116_129_781L));

        boolean isLeaf = false;
        // The crown centres on the trunk axis three blocks below its top. For H = 12, progress is
        // 0.75 and the curve offset is about 1.77. With variant 0 this gives endX = round(tcX -
        // 0.48) = tcX.
        double progressLeaf = (double) (H - 3) / H;
        double curveOffsetLeaf = Math.sin(progressLeaf * Math.PI) * 2.5;
        double slantXLeaf = variant == 0 ? -3.0 : (variant == 2 ? 3.0 : 1.5);
        double slantZLeaf = variant == 0 ? 3.0 : (variant == 2 ? -3.0 : -1.5);
        int endX = (int) Math.round(tcX + (progressLeaf * slantXLeaf) + curveOffsetLeaf);
        int endZ = (int) Math.round(tcZ + (progressLeaf * slantZLeaf) - curveOffsetLeaf);

        if (y >= tcY + H - 3 && y <= tcY + H + 4) {
            double cdx = gx - endX, cdy = y - (tcY + H), cdz = gz - endZ;
            // The crown is an ellipsoid flattened in y by the 1.5 weight. Its squared radius runs
            // from 35 to under 50 depending on leafNoise.
            if (cdx * cdx + cdy * cdy * 1.5 + cdz * cdz <= 35.0 + (leafNoise * 15.0)) {
                isLeaf = true;
            }
        }

        boolean inTrunkCore = false;
        boolean inTrunkShell = false;

        if (y <= tcY + H) {
            double progress = (double) (y - tcY) / H;
            // Below the base, progress is clamped to 0, so the buried part of the trunk stays
            // straight under tcY.
            if (progress < 0)
                progress = 0;

            double curveOffset = Math.sin(progress * Math.PI) * 2.5;
            double slantX = variant == 0 ? -3.0 : (variant == 2 ? 3.0 : 1.5);
            double slantZ = variant == 0 ? 3.0 : (variant == 2 ? -3.0 : -1.5);

            double cx = tcX + (progress * slantX) + curveOffset;
            double cz = tcZ + (progress * slantZ) - curveOffset;

            double rad = 0.6;
            double dx = gx - cx;
            double dz = gz - cz;
            double distSq = dx * dx + dz * dz;

            // The core takes squared distances up to 0.36 and the shell up to 1.44, which makes a
            // trunk about three blocks wide.
            if (distSq <= rad * rad) {
                inTrunkCore = true;
            } else if (distSq <= (rad + 0.6) * (rad + 0.6)) {
                inTrunkShell = true;
            }
        }

        // Must run before any pale block field is read below.
        loadBlocks();

        // Core beats shell, and shell beats leaves. In the core, 60% of blocks are stripped logs,
        // 25% logs and 15% wood.
        if (inTrunkCore) {
            double roll = lr.nextDouble();
            if (roll < 0.60) {
                return paleStripped.defaultBlockState();
            } else if (roll < 0.85) {
                return paleLog.defaultBlockState();
            }
            return paleWood.defaultBlockState();
        } else if (inTrunkShell) {
            double roll = lr.nextDouble();
            // The shell's bottom three layers get 30% slabs. Higher up, only 8% are slabs.
            if (y <= tcY + 2) {
                if (roll < 0.30)
                    return paleSlab.defaultBlockState();
                return roll < 0.70 ? paleStripped.defaultBlockState() : paleLog.defaultBlockState();
            }
            if (roll < 0.08)
                return paleSlab.defaultBlockState();
            if (roll < 0.55)
                return paleStripped.defaultBlockState();
            if (roll < 0.85)
                return paleLog.defaultBlockState();
            return paleWood.defaultBlockState();
        } else if (isLeaf) {
            BlockState leafState = paleLeaves.defaultBlockState();
            // The leaves are made persistent when the block supports it, so the placed crowns do
            // not decay.
            if (leafState.hasProperty(BlockStateProperties.PERSISTENT)) {
                leafState = leafState.setValue(BlockStateProperties.PERSISTENT, true);
            }
            return leafState;
        }

        return null;
    }

    private static void setBlockState(ChunkAccess chunk, BlockPos pos, BlockState state) {
        LevelChunkSection[] sections = chunk.getSections();
        int y = pos.getY();

        // The index assumes the lowest section starts at y = -64. For example, y = -64 gives 0 and
        // y = 319 gives 23. Out-of-range heights and null sections are silently skipped.
        int sectionIndex = (y - (-64)) >> 4;
        if (sectionIndex >= 0 && sectionIndex < sections.length) {
            LevelChunkSection section = sections[sectionIndex];
            if (section != null) {
                // The & 15 mask yields section-local coordinates for negative values too: y = -1
                // maps to 15 in section 3.
                section.setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
            }
        }
    }
}
