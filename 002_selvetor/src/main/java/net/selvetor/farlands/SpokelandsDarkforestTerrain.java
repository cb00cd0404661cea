/*
 * Places dark-oak-style trees straight into a chunk's sections, only where tree centres lie far
 * out on positive Z. populate walks every column from y=50 to 150 and asks getDarkforestTreeBlock
 * for a state at each block. That method checks the 3x3 block of 13-wide cells around the point
 * and rebuilds each cell's tree from a seed made only from cell coordinates, so every block is
 * decided on its own yet stays consistent across chunk borders. getDetailedTreeBlock turns the
 * tree's shape (a slanted, curved trunk in three rings plus an ellipsoid canopy from isLeafBlock)
 * into a block, using a random seeded by position. loadBlocks resolves the chain block once,
 * before any placement.
 */
package net.selvetor.farlands;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class SpokelandsDarkforestTerrain {

    /**
     * Cached result of loadBlocks; stays null until the first populate call, which always sets it
     * before any tree block is chosen.
     */
    private static Block chainBlock = null;

    /**
     * Defaults to iron bars, then scans the public static fields of Blocks for one whose
     * description id is the chain's and uses it if found; any reflection failure is printed and
     * leaves the default in place.
     */
    private static void loadBlocks() {
        if (chainBlock != null) return;
        chainBlock = Blocks.IRON_BARS;
        try {
            for (Field f : Blocks.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    Object val = f.get(null);
                    if (val instanceof Block b) {
                        if (b.getDescriptionId().equals("block.minecraft.chain")) {
                            chainBlock = b;
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void populate(ChunkAccess chunk) {
        loadBlocks();
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = 0; x < 16; x++) {
            int gx = startX + x;
            for (int z = 0; z < 16; z++) {
                int gz = startZ + z;
                
                // Every block in this band is tested, even in columns with no tree nearby; blocks
                // outside the band are never touched.
                for (int y = 50; y <= 150; y++) {
                    BlockState treeState = getDarkforestTreeBlock(gx, y, gz);
                    if (treeState != null) {
                        // Local chunk coordinates go in here; setBlockState masks x and z to 0..15
                        // anyway.
                        pos.set(x, y, z);
                        setBlockState(chunk, pos, treeState);
                    }
                }
            }
        }
    }

    private static BlockState getDarkforestTreeBlock(int gx, int y, int gz) {
        // floorDiv keeps cells 13 wide on negative coordinates too: gx=-1 gives cell -1, not 0.
        int cellX = Math.floorDiv(gx, 13);
        int cellZ = Math.floorDiv(gz, 13);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;

                // The seed depends only on the cell, so every call for the same cell redraws the
                // same presence, centre, variant and height; the order of the rand calls below
                // must stay fixed, or every tree moves.
                long cellSeed = 0x22b8L ^ (long)cx * 31298711L ^ (long)cz * 116129781L ^ 0x270fL;
                Random rand = new Random(cellSeed);
                // About 60% of cells hold a tree.
                if (rand.nextDouble() < 0.60) {
                    // Adds 2..10 to the cell origin, so the centre stays at least 2 blocks inside
                    // a 13-wide cell.
                    int tcX = cx * 13 + 2 + rand.nextInt(9);
                    int tcZ = cz * 13 + 2 + rand.nextInt(9);

                    if (Math.abs(gx - tcX) > 50 || Math.abs(gz - tcZ) > 50) continue;

                    // Only spawn far out on the positive Z axis
                    if (tcZ < 12559100) continue;

                    // Estimated ground height from layered hills
                    double largeHills = Math.abs(Math.sin(tcX * 0.015) * Math.sin(tcZ * 0.015)) * 8.0;
                    double mediumHills = Math.abs(Math.sin(tcX * 0.04) * Math.cos(tcZ * 0.04)) * 4.0;
                    double smallHills = Math.abs(Math.cos(tcX * 0.08) * Math.sin(tcZ * 0.08)) * 1.5;
                    // Each hill term is at least 0, so the estimate runs from 62 to 75.5 and tcY
                    // from 62 to 76.
                    double targetHeight = 62.0 + largeHills + mediumHills + smallHills;
                    
                    int tcY = (int)Math.round(targetHeight);
                    
                    if (tcY < 30) continue; 
                    {
                        int variant = rand.nextInt(3); // selects lean direction; variant 0 is also shorter
                        // Variant 0 trees are 15..19 tall; variants 1 and 2 are 24..31.
                        int H = variant == 0 ? 15 + rand.nextInt(5) : (24 + rand.nextInt(8));

                        // Skips this tree unless y lies from 5 below its base to 20 above its top,
                        // which covers the roots and the canopy (up to tcY+H+4).
                        if (y < tcY - 5 || y > tcY + H + 20) continue;

                        long treeSeed = 0x22b8L ^ (long)tcX * 73856093L ^ (long)tcZ * 19349663L ^ 0x1e61L;

                        // Per-block hash; leafNoise is its absolute value mod 100 divided by 100,
                        // so 0.00..0.99, widening the canopy edge unevenly.
                        long leafHash = 0x22b8L ^ (long)gx * 19349663L ^ (long)y * 83492791L ^ (long)gz * 73856093L;
                        double leafNoise = Math.abs(leafHash) % 100 / 100.0;

                        BlockState state = getDetailedTreeBlock(variant, tcX, tcY, tcZ, H, gx, y, gz, leafNoise, treeSeed);
                        // The first non-null state wins, so where trees overlap, the neighbour
                        // scanned first (dx, then dz, from -1) takes the block.
                        if (state != null) return state;
                    }
                }
            }
        }

        // Null means the block is left as it is.
        return null;
    }


    /**
     * Canopy is an ellipsoid centred at height tcY+H over the trunk point at progress (H-3)/H; y
     * counts 1.5 times, so it is flatter than it is wide. Example H=24, variant 1: progress 0.875,
     * curve 2.5*sin(0.875*PI)≈0.957, endX=round(tcX+1.31+0.96)=tcX+2,
     * endZ=round(tcZ-1.31-0.96)=tcZ-2.
     */
    private static boolean isLeafBlock(int variant, int tcX, int tcY, int tcZ, int H, int gx, int y, int gz, double leafNoise) {
        double progressLeaf = (double)(H - 3) / H;
        double curveOffsetLeaf = Math.sin(progressLeaf * Math.PI) * 2.5;
        double slantXLeaf = variant == 0 ? -3.0 : (variant == 2 ? 3.0 : 1.5);
        double slantZLeaf = variant == 0 ? 3.0 : (variant == 2 ? -3.0 : -1.5);
        int endX = (int)Math.round(tcX + progressLeaf * slantXLeaf + curveOffsetLeaf);
        int endZ = (int)Math.round(tcZ + progressLeaf * slantZLeaf - curveOffsetLeaf);

        if (y >= tcY + H - 3 && y <= tcY + H + 4) {
            double cdx = gx - endX;
            double cdy = y - (tcY + H);
            double cdz = gz - endZ;
            // Radius squared grows from 35 to just under 50 with leafNoise.
            if (cdx*cdx + cdy*cdy*1.5 + cdz*cdz <= 35.0 + leafNoise * 15.0) {
                return true;
            }
        }
        return false;
    }

    private static BlockState getDetailedTreeBlock(int variant, int tcX, int tcY, int tcZ, int H, int gx, int y, int gz, double leafNoise, long treeSeed) {
        // Seeded from the tree and the block position, so the same block always gets the same
        // roll; each branch below draws one value.
        Random lr = new Random(treeSeed ^ (long)gx * 31298711L ^ (long)y * 999983L ^ (long)gz * 116129781L);

        // Leaves calculation
        boolean isLeaf = isLeafBlock(variant, tcX, tcY, tcZ, H, gx, y, gz, leafNoise);

        // Trunk calculation
        boolean inTrunkCore = false;
        boolean inTrunkShell = false;
        boolean inTrunkOuter = false;
        double closestDx = 0, closestDz = 0;

        if (y <= tcY + H) {
            // Below the base, progress is clamped to 0, so the buried root part stands straight at
            // the centre; the curve is 0 at both ends and 2.5 at mid-height, moving the trunk
            // toward +x and -z.
            double progress = (double)(y - tcY) / H;
            if (progress < 0) progress = 0;
            double curveOffset = Math.sin(progress * Math.PI) * 2.5;
            double slantX = variant == 0 ? -3.0 : (variant == 2 ? 3.0 : 1.5);
            double slantZ = variant == 0 ? 3.0 : (variant == 2 ? -3.0 : -1.5);
            
            double cx = tcX + progress * slantX + curveOffset;
            double cz = tcZ + progress * slantZ - curveOffset;
            
            // Three horizontal rings around the trunk line: core up to 0.6, shell up to 1.2, outer
            // up to 1.8 blocks.
            double rad = 0.6; 
            double dx = gx - cx;
            double dz = gz - cz;
            double distSq = dx*dx + dz*dz;

            if (distSq <= rad * rad) {
                inTrunkCore = true;
                closestDx = dx; closestDz = dz;
            } else if (distSq <= (rad + 0.6) * (rad + 0.6)) {
                inTrunkShell = true;
                closestDx = dx; closestDz = dz;
            } else if (distSq <= (rad + 1.2) * (rad + 1.2)) {
                inTrunkOuter = true;
                closestDx = dx; closestDz = dz;
            }
        }

        // Trunk rings are checked before leaves, so wood overrides canopy, and the outer ring
        // returns null even where the canopy reaches.
        if (inTrunkCore) {
            double roll = lr.nextDouble();
            if (roll < 0.60) return Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
            if (roll < 0.85) return Blocks.DARK_OAK_LOG.defaultBlockState();
            return Blocks.DARK_OAK_WOOD.defaultBlockState();
        }

        if (inTrunkShell) {
            double roll = lr.nextDouble();
            // At the base (up to 2 above tcY) the shell gets roots, moss, stairs and slabs.
            if (y <= tcY + 2) {
                 if (roll < 0.15) return Blocks.DARK_OAK_STAIRS.defaultBlockState();
                 if (roll < 0.25) return Blocks.MANGROVE_ROOTS.defaultBlockState();
                 if (roll < 0.35) return Blocks.DARK_OAK_SLAB.defaultBlockState();
                 if (roll < 0.45) return Blocks.MOSS_BLOCK.defaultBlockState();
                 return (roll < 0.75) ? Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState() : Blocks.DARK_OAK_LOG.defaultBlockState();
            }
            // Thresholds are cumulative: 4% stairs, 4% slab, 4% trapdoor, 3% button, then logs.
            if (roll < 0.04) return Blocks.DARK_OAK_STAIRS.defaultBlockState();
            if (roll < 0.08) return Blocks.DARK_OAK_SLAB.defaultBlockState();
            if (roll < 0.12) return Blocks.DARK_OAK_TRAPDOOR.defaultBlockState();
            if (roll < 0.15) return Blocks.DARK_OAK_BUTTON.defaultBlockState();
            
            if (roll < 0.55) return Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
            if (roll < 0.85) return Blocks.DARK_OAK_LOG.defaultBlockState();
            return Blocks.DARK_OAK_WOOD.defaultBlockState();
        }

        if (inTrunkOuter) {
            double roll = lr.nextDouble();
            // H/2 is integer division; between tcY and tcY+H/2 the outer ring stays empty.
            if (y > tcY + H/2) {
                if (roll < 0.03) return Blocks.DARK_OAK_FENCE.defaultBlockState();
                if (roll < 0.05) return Blocks.DARK_OAK_FENCE_GATE.defaultBlockState();
                if (roll < 0.07) return Blocks.MUD_BRICK_WALL.defaultBlockState();
                if (roll < 0.10) return chainBlock.defaultBlockState();
            } else if (y <= tcY) {
                if (roll < 0.03) return Blocks.DARK_OAK_SLAB.defaultBlockState();
                if (roll < 0.05) return Blocks.MOSS_CARPET.defaultBlockState();
            }
            return null;
        }

        if (isLeaf) {
            double roll = lr.nextDouble();
            // PERSISTENT stops these leaves from decaying, since they may sit far from logs.
            if (roll < 0.60) return Blocks.DARK_OAK_LEAVES.defaultBlockState().setValue(BlockStateProperties.PERSISTENT, true);
            if (roll < 0.80) return Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState().setValue(BlockStateProperties.PERSISTENT, true);
            if (roll < 0.92) return Blocks.AZALEA_LEAVES.defaultBlockState().setValue(BlockStateProperties.PERSISTENT, true);
            return Blocks.MOSS_BLOCK.defaultBlockState();
        }

        // Blocks right under the canopy can hang vines (12%) or lichen (13%).
        boolean leafAbove = isLeafBlock(variant, tcX, tcY, tcZ, H, gx, y + 1, gz, leafNoise);
        if (leafAbove) {
            double roll = lr.nextDouble();
            if (roll < 0.12) return Blocks.CAVE_VINES.defaultBlockState();
            // The lichen clings to the leaf above it.
            if (roll < 0.25) return Blocks.GLOW_LICHEN.defaultBlockState().setValue(BlockStateProperties.UP, true);
        }

        return null; 
    }

    private static void setBlockState(ChunkAccess chunk, BlockPos pos, BlockState state) {
        LevelChunkSection[] sections = chunk.getSections();
        int y = pos.getY();
        // Sections are 16 tall and counted from y=-64: y=70 gives (70+64)>>4 = 8; out-of-range
        // indexes and null sections are skipped.
        int sectionIndex = (y - -64) >> 4;
        if (sectionIndex >= 0 && sectionIndex < sections.length) {
            LevelChunkSection section = sections[sectionIndex];
            if (section != null) {
                section.setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
            }
        }
    }
}
