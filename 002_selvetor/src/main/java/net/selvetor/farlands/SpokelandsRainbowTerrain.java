/*
 * Generates terrain for each chunk column of a rolling-hill world. A sine-sum height sets a grass,
 * dirt and stone column with air above, and a hash of the column picks an optional flower or grass
 * tuft. Every block from the surface up is then asked whether it belongs to a procedural tree.
 * Trees sit on a 13-block cell grid, and each cell's tree type, variant, height and shape come
 * from Randoms seeded only by cell and tree coordinates, so every column that looks at a tree
 * rebuilds the same one. getRainbowTreeBlock finds nearby trees, getDetailedBlock picks leaf or
 * wood using isLeafBlock and getTreeCenters, and setBlockState writes straight into chunk
 * sections.
 */
package net.selvetor.farlands;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.craftbukkit.block.data.CraftBlockData;

/**
 * Has no fields, and every result is computed from world coordinates and constant seeds, which is
 * what lets neighbouring chunks agree on trees that cross their borders.
 */
public class SpokelandsRainbowTerrain {

    /**
     * Overwrites the chunk's 16x16 columns from y -64 up to 319 wherever a section exists, reading
     * none of the chunk's prior content. Each column runs four passes in a fixed order: terrain,
     * then air, then a plant, then trees, so each later pass replaces what an earlier one wrote at
     * the same position.
     */
    public static void populate(ChunkAccess chunk) {
        int chunkX = chunk.getPos().x;
        int chunkZ = chunk.getPos().z;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // lx and lz are chunk-local, while gx and gz are world coordinates, so chunk 2 with lx 5
        // gives gx 37 and chunk -1 with lx 0 gives gx -16.
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int gx = chunkX * 16 + lx;
                int gz = chunkZ * 16 + lz;

                double targetHeight = getRainbowHeight(gx, gz);
                // Rounding keeps the surface centred on the smooth height: 77.2 becomes 77 and
                // 77.5 becomes 78.
                int yTop = (int) Math.round(targetHeight);

                // With yTop 77 this places stone from -64 to 73, dirt at 74, 75 and 76, and grass
                // at 77. Since the height never drops below 48, every column gets exactly three
                // dirt blocks under its grass.
                for (int y = -64; y <= yTop; y++) {
                    pos.set(lx, y, lz);
                    if (y == yTop) {
                        setBlockState(chunk, pos, Blocks.GRASS_BLOCK.defaultBlockState());
                    } else if (y >= yTop - 3) {
                        setBlockState(chunk, pos, Blocks.DIRT.defaultBlockState());
                    } else {
                        setBlockState(chunk, pos, Blocks.STONE.defaultBlockState());
                    }
                }

                // Clears everything above the surface up to 319, so earlier chunk content becomes
                // air before the plant and tree passes add to it.
                for (int y = yTop + 1; y < 320; y++) {
                    pos.set(lx, y, lz);
                    setBlockState(chunk, pos, Blocks.AIR.defaultBlockState());
                }
                
                // The column hash depends only on gx and gz, so a column always gets the same
                // plant. The same two multipliers reappear in the tree seed and in the wood-mix
                // seed of getDetailedBlock.
                long flowerSeed = ((long)gx * 31298711L) ^ ((long)gz * 116129781L);
                Random fr = new Random(flowerSeed);
                // About one column in five gets a plant, and the second draw picks which. Each of
                // the twelve flowers takes a 0.05 slice below 0.60, and any roll from 0.60 up
                // keeps short grass, so short grass covers about 8% of columns and each flower
                // about 1%.
                if (fr.nextDouble() < 0.2) {
                    double roll = fr.nextDouble();
                    BlockState flower = Blocks.SHORT_GRASS.defaultBlockState();
                    if (roll < 0.05) flower = Blocks.DANDELION.defaultBlockState();
                    else if (roll < 0.10) flower = Blocks.POPPY.defaultBlockState();
                    else if (roll < 0.15) flower = Blocks.BLUE_ORCHID.defaultBlockState();
                    else if (roll < 0.20) flower = Blocks.ALLIUM.defaultBlockState();
                    else if (roll < 0.25) flower = Blocks.AZURE_BLUET.defaultBlockState();
                    else if (roll < 0.30) flower = Blocks.RED_TULIP.defaultBlockState();
                    else if (roll < 0.35) flower = Blocks.ORANGE_TULIP.defaultBlockState();
                    else if (roll < 0.40) flower = Blocks.WHITE_TULIP.defaultBlockState();
                    else if (roll < 0.45) flower = Blocks.PINK_TULIP.defaultBlockState();
                    else if (roll < 0.50) flower = Blocks.OXEYE_DAISY.defaultBlockState();
                    else if (roll < 0.55) flower = Blocks.CORNFLOWER.defaultBlockState();
                    else if (roll < 0.60) flower = Blocks.LILY_OF_THE_VALLEY.defaultBlockState();
                    
                    // The plant sits on the grass block, and because the tree pass runs
                    // afterwards, a trunk or leaf at yTop + 1 replaces it.
                    pos.set(lx, yTop + 1, lz);
                    setBlockState(chunk, pos, flower);
                }
                // Only the 80 blocks from the surface upward are queried, starting at yTop itself
                // so that a trunk base replaces the grass block. Each call scans up to 121 nearby
                // tree cells on its own.
                for (int y = yTop; y < yTop + 80; y++) {
                    BlockState treeBlock = getRainbowTreeBlock(gx, y, gz, yTop);
                    if (treeBlock != null) {
                        pos.set(lx, y, lz);
                        setBlockState(chunk, pos, treeBlock);
                    }
                }
            }
        }
    }

    public static double getRainbowHeight(int gx, int gz) {
        // High amplitude for dramatic rolling hills
        double largeHills = Math.sin(gx * 0.01) * Math.sin(gz * 0.01) * 22.0;
        double mediumHills = Math.sin(gx * 0.03 + 1.0) * Math.cos(gz * 0.03 + 2.0) * 8.0;
        double smallHills = Math.cos(gx * 0.07) * Math.sin(gz * 0.07) * 2.0;
        // Sums three products of sines and cosines with periods of about 628, 209 and 90 blocks,
        // and each term is bounded by its amplitude, so the result stays within 48 to 112. At gx
        // 0, gz 0 the large and small terms are 0 and the medium term is sin(1) * cos(2) * 8 ≈
        // -2.80, giving about 77.2.
        return 80.0 + largeHills + mediumHills + smallHills;
    }

    /**
     * Returns the block some nearby tree places at (gx, y, gz), or null when no tree does. Each
     * candidate tree is rebuilt from its cell seed, so the answer does not depend on which chunk
     * asks.
     */
    private static BlockState getRainbowTreeBlock(int gx, int y, int gz, int topY) {
        // 13x13 grid with a 60-block radius: the 11x11 neighbouring cells hold every tree whose
        // centre lies within 60 blocks on both axes
        int cellX = Math.floorDiv(gx, 13);
        // floorDiv keeps cells 13 wide on the negative side too: gx -1 falls in cell -1 and gx 12
        // in cell 0, where plain division would put -1 in cell 0.
        int cellZ = Math.floorDiv(gz, 13);

        // Cells are tried from dx -5 and dz -5 upward, and the first tree that yields a block
        // wins, so where trees overlap the tree whose cell comes first in this order takes the
        // block.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;

                // The cell seed depends only on the cell coordinates, so the draws below
                // (presence, position, type, variant, height) come out the same for every column
                // that visits this cell. Reordering these draws would change every generated tree.
                long cellSeed = ((long)cx * 73856093L) ^ ((long)cz * 19349663L) ^ 0x15b3L;
                Random rand = new Random(cellSeed);

                // 95% of cells hold a tree
                if (rand.nextDouble() < 0.95) {
                    // nextInt(9) gives 0 to 8, so the trunk centre lands 2 to 10 blocks into the
                    // cell, at least 2 blocks from either edge. For cx 3 the cell spans 39 to 51
                    // and tcX falls between 41 and 49.
                    int tcX = cx * 13 + 2 + rand.nextInt(9);
                    int tcZ = cz * 13 + 2 + rand.nextInt(9);

                    int dxDist = Math.abs(gx - tcX);
                    int dzDist = Math.abs(gz - tcZ);
                    // Trees whose centre is more than 60 blocks away on either axis are dropped
                    // before any further draws. Those later draws only shape this cell's own tree,
                    // so skipping them changes nothing else.
                    if (dxDist > 60 || dzDist > 60) continue;

                    // The tree stands on the smooth terrain height at its own centre, not at the
                    // queried column's surface, so all of its columns agree on where its base is.
                    int tcY = (int) Math.round(getRainbowHeight(tcX, tcZ));

                    // Evenly distributed types [0, 6] Mod 7
                    int treeType = rand.nextInt(7);
                    // Type 2 draws its variant from two values, and every other type draws from
                    // three.
                    int variant = (treeType == 2) ? rand.nextInt(2) : rand.nextInt(3);

                    // Each type then sets H from its own range: type 5 variant 2 gives 45 to 54,
                    // and type 0 variant 0 gives 15 to 19.
                    int H = 22 + rand.nextInt(10);
                    if (treeType == 0) {
                        H = (variant == 0) ? 15 + rand.nextInt(5) : 24 + rand.nextInt(8);
                    }
                    if (treeType == 1) {
                        H = (variant == 1) ? 35 + rand.nextInt(10) : 25 + rand.nextInt(8);
                    }
                    if (treeType == 2) {
                        H = 25 + rand.nextInt(10);
                    }
                    if (treeType == 3) {
                        H = (variant == 2) ? 15 + rand.nextInt(5) : 20 + rand.nextInt(8);
                    }
                    if (treeType == 4) {
                        H = (variant == 2) ? 35 + rand.nextInt(15) : 30 + rand.nextInt(15);
                    }
                    if (treeType == 5) {
                        H = (variant == 2) ? 45 + rand.nextInt(10) : 32 + rand.nextInt(12);
                    }
                    if (treeType == 6) {
                        H = (variant == 1) ? 28 + rand.nextInt(10) : 20 + rand.nextInt(8);
                    }

                    // Only heights from 5 below the base to 20 above the top are shape-tested.
                    // Outside that window this tree contributes nothing.
                    if (y < tcY - 5 || y > tcY + H + 20) {
                        continue;
                    }

                    // The tree seed mixes the trunk centre with the cell seed. The shape routines
                    // each build a fresh Random from it, so repeated calls replay the same jitter.
                    long treeSeed = ((long) tcX * 31298711L) ^ ((long) tcZ * 116129781L) ^ cellSeed;
                    Random tr = new Random(treeSeed);
                    
                    long leafHash = ((long)gx * 19349663L) ^ ((long)y * 83492791L) ^ ((long)gz * 73856093L);
                    // leafNoise is a per-block value from 0.00 to 0.99 that enlarges leaf radii by
                    // a varying amount to roughen canopy edges. It depends only on the block
                    // position, not on the tree.
                    double leafNoise = (Math.abs(leafHash) % 100) / 100.0;

                    BlockState state = getDetailedBlock(tr, treeType, variant, tcX, tcY, tcZ, H, gx, y, gz, leafNoise, treeSeed);
                    // A null result means this tree has neither leaf nor wood here, so the scan
                    // moves on to the next cell.
                    if (state != null) return state;
                }
            }
        }

        // null tells populate to keep whatever the terrain pass wrote at this position.
        return null;
    }

    /**
     * Fills outX, outZ and outRad with the horizontal centre and radius of each trunk or branch
     * cross-section this tree has at height targetY, and returns how many entries it wrote. That
     * count is at most six, so the twelve-slot arrays that callers pass have room. tr supplies
     * angle jitter and has to be a fresh Random seeded with the tree seed on each call, so the
     * jitter, and with it each branch, is the same at every height.
     */
    private static int getTreeCenters(int treeType, int variant, int tcX, int tcY, int tcZ, int H, int targetY, Random tr, double[] outX, double[] outZ, double[] outRad) {
        int count = 0;
        // Wood stops 3 blocks below the tree top, or 10 blocks below for type 4; above that height
        // this method reports no centres at all.
        int capOffset = (treeType == 4) ? 10 : 3;
        
        // Heights below the base are not rejected here: some shapes clamp them, and type 1 carries
        // its lean on below ground.
        if (targetY > tcY + H - capOffset) return 0;
        
        if (treeType == 0) { // Type 0: Dark Oak (Fluffy)
            if (variant == 1) {
                for (int b = 0; b < 4; b++) {
                    double angle = b * Math.PI / 2.0;
                    // Four branches fan out along +X, +Z, -X and -Z, moving 0.25 blocks outward
                    // per block of height, so 8 blocks above the base each centre is 2 blocks from
                    // the trunk axis. Below the base the spread is clamped to 0.
                    double spread = (targetY - tcY) * 0.25;
                    if (spread < 0) spread = 0;
                    outX[count] = tcX + Math.cos(angle) * spread;
                    outZ[count] = tcZ + Math.sin(angle) * spread;
                    outRad[count] = 0.32;
                    count++;
                }
            } else if (variant == 0) {
                outX[count] = tcX;
                outZ[count] = tcZ;
                outRad[count] = 0.4;
                count++;
            } else {
                // Up to 8 blocks above the base there is a single trunk of radius 0.4. Above that
                // it splits into six branches about 60 degrees apart.
                int splitY = tcY + 8;
                if (targetY <= splitY) {
                    outX[count] = tcX;
                    outZ[count] = tcZ;
                    outRad[count] = 0.4;
                    count++;
                } else {
                    for (int b = 0; b < 6; b++) {
                        double angle = b * Math.PI / 3.0 + tr.nextDouble() * 0.2;
                        double bHeight = H - 8;
                        double spreadMax = bHeight * 0.8;
                        // progress runs from 0 at the split to 1 after another H - 8 blocks and is
                        // capped at 1. With H 28, spreadMax is 0.8 * 20 = 16, so a branch is 8
                        // blocks out at progress 0.5.
                        double progress = (double)(targetY - splitY) / (H - 8);
                        if (progress > 1.0) progress = 1.0;
                        if (progress >= 0) {
                            outX[count] = tcX + Math.cos(angle) * spreadMax * progress;
                            outZ[count] = tcZ + Math.sin(angle) * spreadMax * progress;
                            outRad[count] = 0.22;
                            count++;
                        }
                    }
                }
            }
        } else if (treeType == 1) { // Type 1: Oak Tree (Bushy/Semi-round)
            // A single trunk leans by slantX and slantZ over its height and bows by up to 2.5
            // blocks in the middle. For variant 0 at progress 0.5 the bow is 2.5, giving an offset
            // of (-1.5 + 2.5, 1.5 - 2.5) = (+1, -1).
            double progress = (double)(targetY - tcY) / H;
            double curveOffset = Math.sin(progress * Math.PI) * 2.5;
            double slantX = (variant == 0) ? -3.0 : (variant == 2) ? 3.0 : 1.5;
            double slantZ = (variant == 0) ? 3.0 : (variant == 2) ? -3.0 : -1.5;
            outX[count] = tcX + progress * slantX + curveOffset;
            outZ[count] = tcZ + progress * slantZ - curveOffset;
            outRad[count] = 0.32;
            count++;
        } else if (treeType == 2) { // Type 2: Birch Tree (Taller, woodland trees)
            // The variant picks two, six or four boughs spaced evenly around the trunk, and each
            // is jittered by up to 0.1 radians from tr.
            int numBoughs = (variant == 1) ? 2 : (variant == 0) ? 6 : 4;
            double spreadMax = H * ((variant == 1) ? 0.8 : 0.5);
            for (int b = 0; b < numBoughs; b++) {
                double angle = b * Math.PI * 2.0 / numBoughs + tr.nextDouble() * 0.1;
                if (variant == 2) {
                    double progress = (double)(targetY - tcY) / H;
                    double spiralAngle = angle + (targetY - tcY) * 0.06;
                    double spiralSpread = Math.pow(progress, 1.2) * spreadMax;
                    outX[count] = tcX + Math.cos(spiralAngle) * spiralSpread;
                    outZ[count] = tcZ + Math.sin(spiralAngle) * spiralSpread;
                    outRad[count] = 0.32;
                    count++;
                } else {
                    double progress = (double)(targetY - tcY) / H;
                    if (progress >= 0) {
                        // The 0.7 exponent makes boughs flare out fast near the ground and steepen
                        // higher up. With variant 1 and H 30, spreadMax is 24, and at progress 0.5
                        // a bough is about 24 * 0.616 ≈ 14.8 blocks out.
                        outX[count] = tcX + Math.cos(angle) * spreadMax * Math.pow(progress, 0.7);
                        outZ[count] = tcZ + Math.sin(angle) * spreadMax * Math.pow(progress, 0.7);
                        // Bough radius tapers linearly from 0.3 at the base to 0.15 at progress 1.
                        outRad[count] = 0.3 * (1.0 - progress * 0.5);
                        count++;
                    }
                }
            }
        } else if (treeType == 3) { // Type 3: Cherry Tree (Circuitous / Wide Bushes)
            // The trunk rises along a curve to one third of H, using integer division, so H 25
            // splits 8 blocks above the base. Branches then continue from the point the curve
            // reached.
            int splitY = tcY + H / 3;
            double progress = (double)(targetY - tcY) / H;
            double bendMax = (variant == 2) ? 8.0 : 4.0;
            // These two sign draws come first from tr, so with a fresh tree-seeded Random they
            // match at every height and the trunk keeps bending the same way.
            double slantX = tr.nextBoolean() ? 1.0 : -1.0;
            double slantZ = tr.nextBoolean() ? 1.0 : -1.0;
            
            double progressSplit = (double)(splitY - tcY) / H;
            double splitX = tcX + Math.sin(progressSplit * 2.0 * Math.PI) * bendMax * 0.5 * slantX;
            // splitX and splitZ evaluate the trunk curve at the split height, so the branches
            // start exactly where the trunk ends.
            double splitZ = tcZ + (1.0 - Math.cos(progressSplit * 1.5 * Math.PI)) * bendMax * 0.5 * slantZ;
            
            if (targetY <= splitY) {
                outX[count] = tcX + Math.sin(progress * 2.0 * Math.PI) * bendMax * 0.5 * slantX;
                outZ[count] = tcZ + (1.0 - Math.cos(progress * 1.5 * Math.PI)) * bendMax * 0.5 * slantZ;
                outRad[count] = 0.35;
                count++;
            } else {
                int numBranches = (variant == 1) ? 2 : 1;
                // Above the split, one branch, or two mirrored ones for variant 1, bend away from
                // the split point. progressAbove runs from 0 at the split to 1 at the tree top.
                double progressAbove = (double)(targetY - splitY) / (tcY + H - splitY);
                for (int b = 0; b < numBranches; b++) {
                    double mul = (b == 1) ? -1.0 : 1.0;
                    outX[count] = splitX + Math.sin(progressAbove * 0.5 * Math.PI) * bendMax * 0.8 * slantX * mul;
                    outZ[count] = splitZ + progressAbove * bendMax * 0.8 * slantZ * mul;
                    outRad[count] = 0.26;
                    count++;
                }
            }
        } else if (treeType == 4) { // Type 4: Spruce Tree (Conifer)
            // Variant 2 adds a second spire 4 blocks further along both X and Z. Variant 1 leans
            // each spire 4 blocks on both axes over the height H.
            int numSpires = (variant == 2) ? 2 : 1;
            for (int s = 0; s < numSpires; s++) {
                int btcX = tcX + (s == 1 ? 4 : 0);
                int btcZ = tcZ + (s == 1 ? 4 : 0);
                double progress = (double)(targetY - tcY) / H;
                double slantX = (variant == 1) ? 4.0 : 0.0;
                double slantZ = (variant == 1) ? 4.0 : 0.0;
                outX[count] = (double)btcX + slantX * progress;
                outZ[count] = (double)btcZ + slantZ * progress;
                outRad[count] = (targetY >= tcY + H - 6) ? 0.22 : 0.35;
                count++;
            }
        } else if (treeType == 5) { // Type 5: Jungle Tree (Large / Sparse Canopy)
            if (variant == 2) {
                double progress = (double)(targetY - tcY) / H;
                // The variant 2 trunk swings along X only: +6 from the centre at the base, through
                // the centre at mid-height, towards -6 at the top.
                outX[count] = tcX + Math.cos(progress * Math.PI) * 6.0;
                outZ[count] = tcZ;
                outRad[count] = 0.35;
                count++;
            } else {
                int numCanopies = (variant == 1) ? 3 : 1;
                for (int c = 0; c < numCanopies; c++) {
                    // Variant 1 has three straight trunks offset by (0, -5), (5, 3) and (-5, 3)
                    // from the centre, and isLeafBlock uses the same offsets for its three
                    // canopies.
                    double cx = tcX + ((variant == 1) ? (c == 0 ? 0 : (c == 1 ? 5 : -5)) : 0);
                    double cz = tcZ + ((variant == 1) ? (c == 0 ? -5 : 3) : 0);
                    outX[count] = cx;
                    outZ[count] = cz;
                    outRad[count] = 0.35;
                    count++;
                }
            }
        } else if (treeType == 6) { // Type 6: Acacia Tree (Leaning / Dead-Header Branches)
            // Below one third of H the trunk is straight. Above it, three branches rise to tops 3
            // blocks apart: tcY + H, tcY + H - 3 and tcY + H - 6.
            int splitY = tcY + H / 3;
            if (targetY <= splitY) {
                outX[count] = tcX;
                outZ[count] = tcZ;
                outRad[count] = 0.32;
                count++;
            } else {
                for (int b = 0; b < 3; b++) {
                    int bTopY = tcY + H - b * 3;
                    // bTopY falls as b grows, so once one branch is skipped every later one is
                    // too. The tr draws for the branches that remain are therefore the same at
                    // every height.
                    if (targetY > bTopY) continue;
                    
                    double angle = (variant == 2) ? (0.5 + tr.nextDouble() * 0.3) : (b * (Math.PI * 2.0 / 3.0) + tr.nextDouble() * 0.2);
                    double spreadMax = 8.0 + tr.nextDouble() * 2.0;
                    if (variant == 1) {
                        // Variant 1 still makes both draws before overriding them, which keeps the
                        // draw sequence in step with isLeafBlock, where the same angle and spread
                        // logic places leaves at the branch ends.
                        angle = (b % 2 == 0) ? 0.0 : Math.PI;
                        spreadMax = 5.0;
                    }
                    
                    // progress goes from 0 at the split to 1 at the branch top, so a branch with
                    // spread 9 is 4.5 blocks out halfway up.
                    double progress = (double)(targetY - splitY) / (bTopY - splitY);
                    if (progress > 1.0) progress = 1.0;
                    outX[count] = tcX + Math.cos(angle) * spreadMax * progress;
                    outZ[count] = tcZ + Math.sin(angle) * spreadMax * progress;
                    outRad[count] = 0.22;
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Tests whether (gx, y, gz) falls inside one of this tree's leaf volumes. Types 0, 1, 2, 5 and
     * 6 use discs or ellipsoids around branch ends near the top, type 3 wraps discs around the
     * live branch centres, and type 4 builds a layered cone. leafNoise enlarges each limit
     * slightly per block, and each check starts with a height band so that blocks outside it fail
     * fast.
     */
    private static boolean isLeafBlock(int treeType, int variant, int tcX, int tcY, int tcZ, int H, int gx, int y, int gz, double leafNoise, long treeSeed) {
        // A fresh Random from the tree seed lets the bough and branch angles be re-derived the
        // same way for every block tested.
        Random tr = new Random(treeSeed);

        if (treeType == 0) { // Dark Oak leaves
            if (variant == 1) {
                for (int b = 0; b < 4; b++) {
                    double angle = b * Math.PI / 2.0;
                    double spread = H * 0.25;
                    int endX = tcX + (int) Math.round(Math.cos(angle) * spread);
                    int endZ = tcZ + (int) Math.round(Math.sin(angle) * spread);
                    // Each cluster is a flat disc five layers thick around a branch end H * 0.25
                    // out, with squared radius 25 to 34.9, about 5 to 5.9 blocks.
                    if (y < tcY + H - 2 || y > tcY + H + 2) continue;
                    double cdx = gx - endX;
                    double cdz = gz - endZ;
                    if (cdx * cdx + cdz * cdz <= 25.0 + leafNoise * 10.0) return true;
                }
            } else if (variant == 0) {
                // A single wide disc three layers thick sits on top of the trunk, with a radius of
                // about 10 to 11 blocks.
                if (y < tcY + H || y > tcY + H + 2) return false;
                double cdx = gx - tcX;
                double cdz = gz - tcZ;
                if (cdx * cdx + cdz * cdz <= 100.0 + leafNoise * 20.0) return true;
            } else {
                int splitY = tcY + 8;
                for (int b = 0; b < 6; b++) {
                    double angle = b * Math.PI / 3.0 + tr.nextDouble() * 0.5;
                    double bHeight = H - 8;
                    double spreadMax = bHeight * 0.8;
                    int endX = tcX + (int) Math.round(Math.cos(angle) * spreadMax);
                    int endZ = tcZ + (int) Math.round(Math.sin(angle) * spreadMax);
                    int endY = tcY + H;
                    if (y < endY - 2 || y > endY + 4) continue;
                    double cdx = gx - endX;
                    double cdy = y - endY;
                    double cdz = gz - endZ;
                    // cdy is weighted by 1.5, which squashes each clump vertically: a block 2
                    // layers above the end counts 6 toward the limit of 35 to 44.9.
                    if (cdx * cdx + cdy * cdy * 1.5 + cdz * cdz <= 35.0 + leafNoise * 10.0) return true;
                }
                if (y < tcY + H - 2 || y > tcY + H + 6) return false;
                double cdx = gx - tcX;
                double cdz = gz - tcZ;
                double cdy = y - (tcY + H);
                // A central dome over the trunk spans H - 2 to H + 6 above the base, with height
                // weighted twice.
                if (cdx * cdx + cdy * cdy * 2.0 + cdz * cdz <= 50.0 + leafNoise * 15.0) return true;
            }
        } else if (treeType == 1) { // Oak leaves
            // Evaluates the trunk path from getTreeCenters at H - 3, the highest height that still
            // has trunk, so the crown is placed over the trunk's last block.
            double progress = (double)(H - 3) / H;
            double curveOffset = Math.sin(progress * Math.PI) * 2.5;
            double slantX = (variant == 0) ? -3.0 : (variant == 2) ? 3.0 : 1.5;
            double slantZ = (variant == 0) ? 3.0 : (variant == 2) ? -3.0 : -1.5;
            int endX = (int) Math.round(tcX + progress * slantX + curveOffset);
            int endZ = (int) Math.round(tcZ + progress * slantZ - curveOffset);
            if (y < tcY + H - 3 || y > tcY + H + 4) return false;
            double cdx = gx - endX;
            double cdy = y - (tcY + H);
            double cdz = gz - endZ;
            // The ellipsoid is centred at tcY + H, three layers above the trunk's last block.
            if (cdx * cdx + cdy * cdy * 1.5 + cdz * cdz <= 35.0 + leafNoise * 15.0) return true;
        } else if (treeType == 2) { // Birch leaves
            int numBoughs = (variant == 1) ? 2 : (variant == 0) ? 6 : 4;
            double spreadMax = H * ((variant == 1) ? 0.8 : 0.5);
            for (int b = 0; b < numBoughs; b++) {
                double angle = b * Math.PI * 2.0 / numBoughs + tr.nextDouble() * 0.3;
                int endX = tcX + (int) Math.round(Math.cos(angle) * spreadMax);
                int endZ = tcZ + (int) Math.round(Math.sin(angle) * spreadMax);
                if (variant == 2) {
                    double spiralAngle = angle + H * 0.2;
                    double spiralSpread = spreadMax;
                    endX = tcX + (int) Math.round(Math.cos(spiralAngle) * spiralSpread);
                    endZ = tcZ + (int) Math.round(Math.sin(spiralAngle) * spiralSpread);
                }
                // Crown clumps sit at the full bough spread at the tree top.
                if (y >= tcY + H - 2 && y <= tcY + H + 4) {
                    double cdx = gx - endX;
                    double cdy = y - (tcY + H);
                    double cdz = gz - endZ;
                    if (cdx * cdx + cdy * cdy * 2.0 + cdz * cdz <= 20.0 + leafNoise * 8.0) return true;
                }
                if (variant != 2) {
                    // Below the crown, each bough gets small leaf plates every 5 blocks, from one
                    // third of H up to 4 below the top. They are placed on the bough's curve using
                    // the same 0.7 exponent as getTreeCenters.
                    for (int py = tcY + H / 3; py <= tcY + H - 4; py += 5) {
                        long plateHash = (long)py * 1337L ^ (long)tcX * 73L ^ (long)b * 91L;
                        Random pr = new Random(plateHash);
                        // The plate Random is seeded by plate height, tree X and bough index, so
                        // each plate's 80% presence roll and its radius bonus of 0 to 10 come out
                        // the same for every block tested against it.
                        if (pr.nextDouble() < 0.8) {
                            double pProg = (double)(py - tcY) / H;
                            int px = tcX + (int) Math.round(Math.cos(angle) * spreadMax * Math.pow(pProg, 0.7));
                            int pz = tcZ + (int) Math.round(Math.sin(angle) * spreadMax * Math.pow(pProg, 0.7));
                            if (y < py - 1 || y > py + 1) continue;
                            double pdx = gx - px;
                            double pdy = y - py;
                            double pdz = gz - pz;
                            // Height is weighted by 3, and together with the band check this keeps
                            // each plate three layers thick.
                            if (pdx * pdx + pdy * pdy * 3.0 + pdz * pdz <= 15.0 + pr.nextDouble() * 10.0) return true;
                        }
                    }
                }
            }
        } else if (treeType == 3) { // Cherry leaves
            // Leaves span from one third of H to 4 above the top, wrapping the branches from the
            // split upward.
            if (y < tcY + H / 3 || y > tcY + H + 4) return false;
            double[] activeX = new double[12];
            double[] activeZ = new double[12];
            double[] activeRad = new double[12];
            // Above H - 3 the trunk has no centres, so the top layers up to H + 4 reuse the
            // centres at H - 3.
            int checkY = Math.min(y, tcY + H - 3);
            int numCenters = getTreeCenters(treeType, variant, tcX, tcY, tcZ, H, checkY, new Random(treeSeed), activeX, activeZ, activeRad);
            for (int i = 0; i < numCenters; i++) {
                double dx = gx - activeX[i];
                double dz = gz - activeZ[i];
                // Each branch centre gets a disc with a radius of 4.2 to about 7.2 blocks.
                double leafRadius = 4.2 + leafNoise * 3.0;
                if (dx * dx + dz * dz <= leafRadius * leafRadius) return true;
            }
        } else if (treeType == 4) { // Spruce leaves
            int numSpires = (variant == 2) ? 2 : 1;
            for (int s = 0; s < numSpires; s++) {
                int btcX = tcX + (s == 1 ? 4 : 0);
                int btcZ = tcZ + (s == 1 ? 4 : 0);
                int slantX = (variant == 1) ? 4 : 0;
                int slantZ = (variant == 1) ? 4 : 0;
                // Builds a cone from one third of H up to H + 4, whose radius shrinks linearly
                // from 8.5 to 0 and which follows the leaning spire. With H 30 the cone runs from
                // tcY + 10 to tcY + 34, and at tcY + 22 the base radius is 4.25.
                int canopyStart = tcY + H / 3;
                int canopyTop = tcY + H + 4;
                if (y < canopyStart || y > canopyTop) continue;
                double progressC = (double)(y - canopyStart) / (canopyTop - canopyStart);
                double progressT = (double)(y - tcY) / H;
                int curX = btcX + (int) Math.round(slantX * progressT);
                int curZ = btcZ + (int) Math.round(slantZ * progressT);
                double radius = 8.5 * (1.0 - progressC);
                // layerMod trims up to 1.5 off the radius with a sine of 1.5 per layer, which
                // gives tiered layers: at tcY + 22 it is |sin 33| * 1.5 ≈ 1.5, leaving about 2.75.
                // The radius is floored at 0.5.
                double layerMod = Math.abs(Math.sin((y - tcY) * 1.5)) * 1.5;
                radius -= layerMod;
                if (radius < 0.5) radius = 0.5;
                // Measuring from curX + 0.5 puts the cone's axis between block columns, so it is
                // symmetric over a 2x2 group of columns.
                double cdx = gx - (curX + 0.5);
                double cdz = gz - (curZ + 0.5);
                if (cdx * cdx + cdz * cdz <= radius * radius) return true;
            }
        } else if (treeType == 5) { // Jungle leaves
            if (variant == 2) {
                int curX = tcX - 10;
                // The variant 2 canopy is centred 10 blocks toward -X from the tree centre, on the
                // side the trunk swings to at the top.
                if (y < tcY + H - 2 || y > tcY + H + 4) return false;
                double cdx = gx - curX;
                double cdy = y - (tcY + H);
                double cdz = gz - tcZ;
                if (cdx * cdx + cdy * cdy * 2.0 + cdz * cdz <= 60.0 + leafNoise * 20.0) return true;
            } else {
                int numCanopies = (variant == 1) ? 3 : 1;
                for (int c = 0; c < numCanopies; c++) {
                    int canopyX = tcX + ((variant == 1) ? (c == 0 ? 0 : (c == 1 ? 5 : -5)) : 0);
                    int canopyZ = tcZ + ((variant == 1) ? (c == 0 ? -5 : 3) : 0);
                    // Each canopy is an ellipsoid from the top up to 8 layers above it, with a
                    // horizontal radius of about 7.7 to 8.9.
                    if (y < tcY + H || y > tcY + H + 8) continue;
                    double cdx = gx - canopyX;
                    double cdy = y - (tcY + H);
                    double cdz = gz - canopyZ;
                    if (cdx * cdx + cdy * cdy * 2.0 + cdz * cdz <= 60.0 + leafNoise * 20.0) return true;
                }
            }
        } else if (treeType == 6) { // Acacia leaves
            int splitY = tcY + H / 3;
            for (int b = 0; b < 3; b++) {
                int bTopY = tcY + H - b * 3;
                // Uses the same two draws per branch and the same formulas as the type 6 branches
                // in getTreeCenters. Each flat leaf pad, three layers thick, therefore lands at
                // the full-spread end of its branch at that branch's top height.
                double angle = (variant == 2) ? (0.5 + tr.nextDouble() * 0.3) : (b * (Math.PI * 2.0 / 3.0) + tr.nextDouble() * 0.2);
                double spreadMax = 8.0 + tr.nextDouble() * 2.0;
                if (variant == 1) {
                    angle = (b % 2 == 0) ? 0.0 : Math.PI;
                    spreadMax = 5.0;
                }
                int bEndX = tcX + (int) Math.round(Math.cos(angle) * spreadMax);
                int bEndZ = tcZ + (int) Math.round(Math.sin(angle) * spreadMax);
                if (y < bTopY - 1 || y > bTopY + 1) continue;
                double cdx = gx - bEndX;
                double cdz = gz - bEndZ;
                if (cdx * cdx + cdz * cdz <= 25.0 + leafNoise * 10.0) return true;
            }
        }
        return false;
    }

    /**
     * Marks the leaves persistent so the game's leaf decay leaves them alone even when they sit
     * far from wood. The Bukkit block data is turned into the server's BlockState through
     * CraftBlockData.
     */
    private static BlockState getPersistentLeaves(Material material) {
        Leaves leaves = (Leaves) Bukkit.createBlockData(material);
        leaves.setPersistent(true);
        return ((CraftBlockData) leaves).getState();
    }

    /**
     * Decides what this tree puts at one block: leaves if isLeafBlock accepts it, wood if the
     * block is within a trunk or branch cross-section or the shell just outside it, and null
     * otherwise. Where leaves and wood overlap, leaves win.
     */
    private static BlockState getDetailedBlock(Random tr, int treeType, int variant, int tcX, int tcY, int tcZ, int H, int gx, int y, int gz, double leafNoise, long treeSeed) {
        // lr is seeded by the tree and the block position, so the wood mix chosen at each block
        // stays stable across regenerations and does not depend on scan order.
        Random lr = new Random(treeSeed ^ ((long)gx * 31298711L) ^ ((long)y * 999983L) ^ ((long)gz * 116129781L));

        boolean isLeaf = isLeafBlock(treeType, variant, tcX, tcY, tcZ, H, gx, y, gz, leafNoise, treeSeed);
        if (isLeaf) {
            if (treeType == 0) return getPersistentLeaves(Material.DARK_OAK_LEAVES);
            if (treeType == 1) return getPersistentLeaves(Material.OAK_LEAVES);
            if (treeType == 2) return getPersistentLeaves(Material.BIRCH_LEAVES);
            if (treeType == 3) return getPersistentLeaves(Material.CHERRY_LEAVES);
            if (treeType == 4) return getPersistentLeaves(Material.SPRUCE_LEAVES);
            if (treeType == 5) return getPersistentLeaves(Material.JUNGLE_LEAVES);
            if (treeType == 6) return getPersistentLeaves(Material.ACACIA_LEAVES);
        }

        double[] activeX = new double[12];
        double[] activeZ = new double[12];
        double[] activeRad = new double[12];
        // A fresh tree-seeded Random on each call keeps branch angles identical at every height.
        int numCenters = getTreeCenters(treeType, variant, tcX, tcY, tcZ, H, y, new Random(treeSeed), activeX, activeZ, activeRad);
        boolean inTrunkCore = false;
        boolean inTrunkShell = false;
        boolean inTrunkOuter = false;
        double closestDx = 0, closestDz = 0;
        // Sorts the block into rings around each centre: core within rad, shell up to rad + 0.6,
        // outer up to rad + 1.2. With rad 0.4 and an integer centre, only the centre column is
        // core, its four side neighbours at distance 1 are shell, and the diagonals at about 1.41
        // fall in the outer ring. Any centre that puts the block in its core makes it core.
        for (int i = 0; i < numCenters; i++) {
            double dx = gx - activeX[i];
            double dz = gz - activeZ[i];
            double distSq = dx * dx + dz * dz;
            double rad = activeRad[i];
            if (distSq <= rad * rad) {
                inTrunkCore = true;
                closestDx = dx;
                closestDz = dz;
            } else if (distSq <= (rad + 0.6) * (rad + 0.6)) {
                inTrunkShell = true;
                closestDx = dx;
                closestDz = dz;
            } else if (distSq <= (rad + 1.2) * (rad + 1.2)) {
                inTrunkOuter = true;
                closestDx = dx;
                closestDz = dz;
            }
        }

        // Core blocks are 60% stripped log, 25% log and 15% wood of the tree's own species.
        if (inTrunkCore) {
            double roll = lr.nextDouble();
            if (treeType == 0) {
                if (roll < 0.60) return Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.DARK_OAK_LOG.defaultBlockState();
                return Blocks.DARK_OAK_WOOD.defaultBlockState();
            } else if (treeType == 1) {
                if (roll < 0.60) return Blocks.STRIPPED_OAK_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.OAK_LOG.defaultBlockState();
                return Blocks.OAK_WOOD.defaultBlockState();
            } else if (treeType == 2) {
                if (roll < 0.60) return Blocks.STRIPPED_BIRCH_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.BIRCH_LOG.defaultBlockState();
                return Blocks.BIRCH_WOOD.defaultBlockState();
            } else if (treeType == 3) {
                if (roll < 0.60) return Blocks.STRIPPED_CHERRY_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.CHERRY_LOG.defaultBlockState();
                return Blocks.CHERRY_WOOD.defaultBlockState();
            } else if (treeType == 4) {
                if (roll < 0.60) return Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.SPRUCE_LOG.defaultBlockState();
                return Blocks.SPRUCE_WOOD.defaultBlockState();
            } else if (treeType == 5) {
                if (roll < 0.60) return Blocks.STRIPPED_JUNGLE_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.JUNGLE_LOG.defaultBlockState();
                return Blocks.JUNGLE_WOOD.defaultBlockState();
            } else {
                if (roll < 0.60) return Blocks.STRIPPED_ACACIA_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.ACACIA_LOG.defaultBlockState();
                return Blocks.ACACIA_WOOD.defaultBlockState();
            }
        }

        if (inTrunkShell) {
            double roll = lr.nextDouble();
            if (treeType == 0) {
                // Within 2 blocks of the base the shell flares into a mixed collar. For type 0
                // that is 15% wood, 10% mangrove roots, 10% slab, 10% moss, 30% stripped log and
                // 25% log.
                if (y <= tcY + 2) {
                    if (roll < 0.15) return Blocks.DARK_OAK_WOOD.defaultBlockState();
                    if (roll < 0.25) return Blocks.MANGROVE_ROOTS.defaultBlockState();
                    if (roll < 0.35) return Blocks.DARK_OAK_SLAB.defaultBlockState();
                    if (roll < 0.45) return Blocks.MOSS_BLOCK.defaultBlockState();
                    return roll < 0.75 ? Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState() : Blocks.DARK_OAK_LOG.defaultBlockState();
                }
                // Higher up, the shell is 4% wood, 8% slab, 3% button, 40% stripped log, 30% log
                // and another 15% wood, and every species follows this same split.
                if (roll < 0.04) return Blocks.DARK_OAK_WOOD.defaultBlockState();
                if (roll < 0.08) return Blocks.DARK_OAK_SLAB.defaultBlockState();
                if (roll < 0.12) return Blocks.DARK_OAK_SLAB.defaultBlockState();
                if (roll < 0.15) return Blocks.DARK_OAK_BUTTON.defaultBlockState();
                if (roll < 0.55) return Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.DARK_OAK_LOG.defaultBlockState();
                return Blocks.DARK_OAK_WOOD.defaultBlockState();
            } else if (treeType == 1) {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return Blocks.OAK_WOOD.defaultBlockState();
                    if (roll < 0.30) return Blocks.OAK_SLAB.defaultBlockState();
                    return roll < 0.70 ? Blocks.STRIPPED_OAK_LOG.defaultBlockState() : Blocks.OAK_LOG.defaultBlockState();
                }
                if (roll < 0.04) return Blocks.OAK_WOOD.defaultBlockState();
                if (roll < 0.08) return Blocks.OAK_SLAB.defaultBlockState();
                if (roll < 0.12) return Blocks.OAK_SLAB.defaultBlockState();
                if (roll < 0.15) return Blocks.OAK_BUTTON.defaultBlockState();
                if (roll < 0.55) return Blocks.STRIPPED_OAK_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.OAK_LOG.defaultBlockState();
                return Blocks.OAK_WOOD.defaultBlockState();
            } else if (treeType == 2) {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return Blocks.BIRCH_WOOD.defaultBlockState();
                    if (roll < 0.30) return Blocks.BIRCH_SLAB.defaultBlockState();
                    return roll < 0.70 ? Blocks.STRIPPED_BIRCH_LOG.defaultBlockState() : Blocks.BIRCH_LOG.defaultBlockState();
                }
                if (roll < 0.04) return Blocks.BIRCH_WOOD.defaultBlockState();
                if (roll < 0.08) return Blocks.BIRCH_SLAB.defaultBlockState();
                if (roll < 0.12) return Blocks.BIRCH_SLAB.defaultBlockState();
                if (roll < 0.15) return Blocks.BIRCH_BUTTON.defaultBlockState();
                if (roll < 0.55) return Blocks.STRIPPED_BIRCH_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.BIRCH_LOG.defaultBlockState();
                return Blocks.BIRCH_WOOD.defaultBlockState();
            } else if (treeType == 3) {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return Blocks.CHERRY_WOOD.defaultBlockState();
                    if (roll < 0.30) return Blocks.CHERRY_SLAB.defaultBlockState();
                    return roll < 0.70 ? Blocks.STRIPPED_CHERRY_LOG.defaultBlockState() : Blocks.CHERRY_LOG.defaultBlockState();
                }
                if (roll < 0.04) return Blocks.CHERRY_WOOD.defaultBlockState();
                if (roll < 0.08) return Blocks.CHERRY_SLAB.defaultBlockState();
                if (roll < 0.12) return Blocks.CHERRY_SLAB.defaultBlockState();
                if (roll < 0.15) return Blocks.CHERRY_BUTTON.defaultBlockState();
                if (roll < 0.55) return Blocks.STRIPPED_CHERRY_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.CHERRY_LOG.defaultBlockState();
                return Blocks.CHERRY_WOOD.defaultBlockState();
            } else if (treeType == 4) {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return Blocks.SPRUCE_WOOD.defaultBlockState();
                    // The spruce base collar mixes in 10% mud.
                    if (roll < 0.25) return Blocks.MUD.defaultBlockState();
                    if (roll < 0.35) return Blocks.SPRUCE_SLAB.defaultBlockState();
                    return roll < 0.70 ? Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState() : Blocks.SPRUCE_LOG.defaultBlockState();
                }
                if (roll < 0.04) return Blocks.SPRUCE_WOOD.defaultBlockState();
                if (roll < 0.08) return Blocks.SPRUCE_SLAB.defaultBlockState();
                if (roll < 0.12) return Blocks.SPRUCE_SLAB.defaultBlockState();
                if (roll < 0.15) return Blocks.SPRUCE_BUTTON.defaultBlockState();
                if (roll < 0.55) return Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.SPRUCE_LOG.defaultBlockState();
                return Blocks.SPRUCE_WOOD.defaultBlockState();
            } else if (treeType == 5) {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return Blocks.JUNGLE_WOOD.defaultBlockState();
                    // The jungle base collar uses 15% mangrove roots.
                    if (roll < 0.30) return Blocks.MANGROVE_ROOTS.defaultBlockState();
                    return roll < 0.70 ? Blocks.STRIPPED_JUNGLE_LOG.defaultBlockState() : Blocks.JUNGLE_LOG.defaultBlockState();
                }
                if (roll < 0.04) return Blocks.JUNGLE_WOOD.defaultBlockState();
                if (roll < 0.08) return Blocks.JUNGLE_SLAB.defaultBlockState();
                if (roll < 0.12) return Blocks.JUNGLE_SLAB.defaultBlockState();
                if (roll < 0.15) return Blocks.JUNGLE_BUTTON.defaultBlockState();
                if (roll < 0.55) return Blocks.STRIPPED_JUNGLE_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.JUNGLE_LOG.defaultBlockState();
                return Blocks.JUNGLE_WOOD.defaultBlockState();
            } else {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return Blocks.ACACIA_WOOD.defaultBlockState();
                    if (roll < 0.30) return Blocks.ACACIA_SLAB.defaultBlockState();
                    return roll < 0.70 ? Blocks.STRIPPED_ACACIA_LOG.defaultBlockState() : Blocks.ACACIA_LOG.defaultBlockState();
                }
                if (roll < 0.04) return Blocks.ACACIA_WOOD.defaultBlockState();
                if (roll < 0.08) return Blocks.ACACIA_SLAB.defaultBlockState();
                if (roll < 0.12) return Blocks.ACACIA_SLAB.defaultBlockState();
                if (roll < 0.15) return Blocks.ACACIA_BUTTON.defaultBlockState();
                if (roll < 0.55) return Blocks.STRIPPED_ACACIA_LOG.defaultBlockState();
                if (roll < 0.85) return Blocks.ACACIA_LOG.defaultBlockState();
                return Blocks.ACACIA_WOOD.defaultBlockState();
            }
        }

        // Anything outside the core and shell gets null, so getRainbowTreeBlock goes on to the
        // next cell.
        return null;
    }

    /**
     * Writes straight into the section's block storage instead of through the chunk's own
     * setBlockState. A position is skipped without notice when its section index falls outside the
     * array or its section is null.
     */
    private static void setBlockState(ChunkAccess chunk, BlockPos pos, BlockState state) {
        LevelChunkSection[] sections = chunk.getSections();
        int y = pos.getY();
        // Subtracting -64 makes the bottom section index 0: y -64 maps to 0, y 0 to 4 and y 319 to
        // 23.
        int sectionIndex = (y - (-64)) >> 4;
        if (sectionIndex >= 0 && sectionIndex < sections.length) {
            LevelChunkSection section = sections[sectionIndex];
            if (section != null) {
                // Masking with 15 gives section-local 0 to 15 and works for negatives too: -1 & 15
                // is 15, the top layer of the section holding y -16 to -1.
                section.setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
            }
        }
    }
}
