/*
 * Fills a chunk with Warpforest terrain: a rolling heightmap that blends into the Ravenger terrain
 * on its low-z edge, a layered ground column, and giant procedural trees with forked trunks,
 * winding glowing bolts, curving branches and a drooping leaf canopy. populate walks every column
 * from top to bottom and asks getWarpforestTreeBlock about each voxel first, so tree blocks win
 * over terrain; only when that returns null does it use getWarpforestHeight and
 * getWarpforestGroundBlock. Tree placement keeps no state: both tree methods rebuild each 85-block
 * cell's tree from a seed mixed from the world seed and the cell coordinates, drawing random
 * values in the same order, so mud patches line up under trunks and any voxel can be evaluated on
 * its own.
 */
package net.selvetor.farlands;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class SpokelandsWarpforestTerrain {

    /**
     * Writes straight into the chunk's section array, taking the world floor as y -64 with 16
     * layers per section: y -64 maps to section 0 and y 319 to section 23. Positions outside the
     * array or in a null section are dropped without notice. Masking with 15 turns local or world
     * coordinates into in-section offsets, and it works for negative y because of two's complement
     * (-64 & 15 is 0).
     */
    private static void setBlockState(ChunkAccess chunk, BlockPos pos, BlockState state) {
        LevelChunkSection[] sections = chunk.getSections();
        int y = pos.getY();
        int sectionIndex = (y - (-64)) >> 4;
        if (sectionIndex >= 0 && sectionIndex < sections.length) {
            LevelChunkSection section = sections[sectionIndex];
            if (section != null) {
                section.setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
            }
        }
    }

    /**
     * Returns the surface height as a double: 90 plus three sine products with amplitudes 20, 10
     * and 3, so between 57 and 123 outside the transition. populate rounds it to get the top solid
     * block, and the tree code uses the value at a trunk's center as that tree's ground level.
     */
    private static double getWarpforestHeight(int gx, int gz) {
        // Gently rolling hill terrain for Warpforest
        double largeHills = Math.sin(gx * 0.015) * Math.sin(gz * 0.015) * 20.0;
        double mediumHills = Math.sin(gx * 0.04 + 1.0) * Math.cos(gz * 0.04 + 2.0) * 10.0;
        double smallHills = Math.cos(gx * 0.08) * Math.sin(gz * 0.08) * 3.0;
        double warpHeight = 90.0 + largeHills + mediumHills + smallHills;

        // In the 100 blocks below z 12620100 the height blends linearly toward the Ravenger
        // terrain; at gz 12620050 progress is 0.5 and the result is the average of both heights.
        // Below 12620000 progress clamps to 0 and the Ravenger height is returned unchanged. The
        // upper end needs no clamp, since this branch runs only while progress is under 1.
        int transitionStart = 12620000;
        int transitionEnd = 12620100;
        if (gz < transitionEnd) {
            double ravengerHeight = SpokelandsRavengerTerrain.getRavengerHeight(gx, gz);
            double progress = (double)(gz - transitionStart) / (transitionEnd - transitionStart);
            if (progress < 0.0) progress = 0.0;
            return ravengerHeight * (1.0 - progress) + warpHeight * progress;
        }
        return warpHeight;
    }

    // Mud and sculk ground patches around tree bases for Warpforest
    private static BlockState getWarpforestGroundBlock(long worldSeed, int gx, int gz) {
        // Cells are 85 blocks square, aligned to x 0 and to z 12620000, with floorDiv keeping
        // negative offsets in the right cell. A 3x3 neighbourhood is enough: a tree center lies 20
        // to 64 blocks into its cell and a patch reaches at most 34 blocks from it, so a patch
        // spills at most 14 blocks into a neighbouring cell.
        int cellX = Math.floorDiv(gx, 85);
        int cellZ = Math.floorDiv(gz - 12620000, 85);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;
                // This seed formula and the order of the following draws (chance, x offset, z
                // offset, radius) must match getWarpforestTreeBlock exactly, or the patches would
                // stop sitting under the trees they belong to.
                long cellSeed = worldSeed ^ (cx * 3249871L) ^ (cz * 91873111L) ^ 0xF4234L;
                Random cr = new Random(cellSeed);

                // Decide if a 3D tree spawns in this cell
                if (cr.nextDouble() < 0.45) {
                    int centerX = cx * 85 + 20 + cr.nextInt(45);
                    int centerZ = 12620000 + cz * 85 + 20 + cr.nextInt(45);

                    double baseRadius = 12.0 + cr.nextDouble() * 12.0;
                    double dx2 = gx - centerX;
                    double dz2 = gz - centerZ;
                    double distSqH = dx2 * dx2 + dz2 * dz2;
                    
                    // Quick skip check bounding box
                    double outerRadSq = (baseRadius + 10.0) * (baseRadius + 10.0);
                    // The patch edge is baseRadius + 4 + 6 * noise with noise in -1..1, so
                    // baseRadius + 10 is its largest reach and this squared test rejects far cells
                    // before the square root and sine calls.
                    if (distSqH <= outerRadSq) {
                        double distH = Math.sqrt(distSqH);
                        double noise = Math.sin(gx * 0.3) * Math.cos(gz * 0.3);
                        if (distH <= baseRadius + 4.0 + noise * 6.0) {
                            double sculkNoise = Math.sin(gx * 0.6) * Math.cos(gz * 0.6);
                            // Sculk appears only where a finer sine pattern peaks above 0.65; the
                            // rest of the patch is mud. The choice depends on gx and gz alone, so
                            // whichever cell matches first yields the same block.
                            if (sculkNoise > 0.65) {
                                return Blocks.SCULK.defaultBlockState();
                            }
                            return Blocks.MUD.defaultBlockState();
                        }
                    }
                }
            }
        }
        // Null means no patch covers this column; populate then lays warped nylium.
        return null;
    }

    /**
     * Returns the tree block at one voxel, or null if no tree in the 3x3 neighbouring cells
     * occupies it. Every call rebuilds each cell from its seed, and populate makes this call for
     * every voxel it visits. Within a cell the trunk is tested first and returns for voxels inside
     * it; only outside it are branch bark and leaves tested, and the first cell in loop order that
     * matches decides the block.
     */
    private static BlockState getWarpforestTreeBlock(long worldSeed, int gx, int y, int gz) {
        int cellX = Math.floorDiv(gx, 85);
        int cellZ = Math.floorDiv(gz - 12620000, 85);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;
                long cellSeed = worldSeed ^ (cx * 3249871L) ^ (cz * 91873111L) ^ 0xF4234L;
                Random cr = new Random(cellSeed);

                // Decide if a 3D tree spawns in this cell
                if (cr.nextDouble() < 0.45) {
                    int centerX = cx * 85 + 20 + cr.nextInt(45);
                    int centerZ = 12620000 + cz * 85 + 20 + cr.nextInt(45);

                    double baseRadius = 12.0 + cr.nextDouble() * 12.0; // 12.0 to 24.0 radius
                    int height = 120 + cr.nextInt(40); // 120 to 159 height
                    
                    // Bounds check in XZ plane
                    double dx2 = gx - centerX;
                    double dz2 = gz - centerZ;
                    double distSq = dx2 * dx2 + dz2 * dz2;
                    double distH = Math.sqrt(distSq);
                    double maxBranchReach = 50.0;
                    // Cheap horizontal cull before any height lookup: columns more than baseRadius
                    // + 60 blocks from the trunk axis skip this cell.
                    if (distH > baseRadius + maxBranchReach + 10.0) continue;

                    // Vertical bounds
                    double centerGround = getWarpforestHeight(centerX, centerZ);
                    // Ground level is taken once at the tree's center, so every part of the tree
                    // is measured from that one level even where the terrain slopes. The window
                    // from 20 below it to 110 above the trunk top contains every part tested
                    // below.
                    if (y < centerGround - 20.0 || y > centerGround + height + 110.0) continue;

                    // Taper uses a separate Random, so cr's draw order is untouched; it ranges 0.1
                    // to 0.18, making the trunk top 10 to 18 percent narrower than its base.
                    double taperRate = 0.1 + (new Random(cellSeed + 77L).nextDouble() * 0.08);
                    int numBranches = 6 + cr.nextInt(3); // 6 to 8 branches

                    double topRadius = baseRadius * (1.0 - taperRate);
                    double[] branchThetas = new double[numBranches];
                    double[] branchMaxOuts = new double[numBranches];
                    int[] branchLengths = new int[numBranches];
                    for (int i = 0; i < numBranches; i++) {
                        // Each branch gets its own Random seeded by its index, fixing its
                        // direction, outward reach (25 to 40 blocks) and length (40 to 59 blocks)
                        // regardless of other draws. Directions are evenly spaced around the trunk
                        // with up to 0.2 radians of jitter.
                        Random br = new Random(cellSeed + 200L + i * 37L);
                        branchThetas[i] = (i * 2.0 * Math.PI / numBranches) + br.nextDouble() * 0.2;
                        branchMaxOuts[i] = 25.0 + br.nextDouble() * 15.0;
                        branchLengths[i] = 40 + br.nextInt(20);
                    }

                    // 1. Check trunk
                    if (y >= centerGround - 20.0 && y <= centerGround + height) {
                        // Progress runs from 0 at the tree's ground level to 1 at its top; voxels
                        // below ground clamp to 0 and keep the full base radius and flare.
                        // Example: baseRadius 20 and taperRate 0.15 give radius 18.5 at progress
                        // 0.5.
                        double progress = (y - centerGround) / height;
                        if (progress < 0.0) progress = 0.0;
                        double radius = baseRadius * (1.0 - progress * taperRate);
                        if (radius < 1.0) radius = 1.0;

                        // Cylindrical angle for trunk noise
                        double angle = Math.atan2(dz2, dx2);

                        // Lower bark flare (non-uniform root spread)
                        double rootFlare = 0.0;
                        // The flare adds up to 5 blocks (3.5 + 1.5) in lobes around the base,
                        // fading linearly to nothing at progress 0.25; at progress 0.125 it is
                        // half strength.
                        if (progress < 0.25) {
                            double flareStrength = 1.0 - (progress / 0.25);
                            rootFlare = (Math.sin(angle * 6.0 + new Random(cellSeed + 99L).nextDouble() * 2.0) * 3.5 + 
                                         Math.cos(angle * 4.0) * 1.5) * flareStrength;
                        }

                        double effectiveRadius = radius + rootFlare;

                        boolean inTrunk = distH <= effectiveRadius;
                        
                        // Trunk forks into the branches over the top 18% (progress >= 0.82)
                        if (inTrunk && progress >= 0.82) {
                            // Near the top the trunk is eaten away between branch directions. The
                            // wrapped angle to the nearest branch, divided by half the gap between
                            // branches, gives 0 on a branch line and 1 midway. Example: 6
                            // branches, 15 degrees off the nearest one and progress 0.91 give
                            // betweenFactor 0.5, splitZone 0.5 and erosion of 0.1375 of the
                            // radius; at the very top the factor 1.1 clears the whole midway
                            // wedge, leaving separate prongs.
                            double splitZone = (progress - 0.82) / 0.18;
                            double minBranchAngleDiff = Math.PI; // starts at max possible
                            for (int i = 0; i < numBranches; i++) {
                                double bTheta = branchThetas[i];
                                // atan2 of sine and cosine wraps the difference into -pi..pi, so
                                // angles on either side of the 0/2pi seam compare correctly.
                                double diff = Math.abs(Math.atan2(Math.sin(angle - bTheta), Math.cos(angle - bTheta)));
                                if (diff < minBranchAngleDiff) minBranchAngleDiff = diff;
                            }
                            double halfGap = Math.PI / numBranches;
                            double betweenFactor = Math.min(minBranchAngleDiff / halfGap, 1.0);
                            double erosion = splitZone * splitZone * betweenFactor * effectiveRadius * 1.1;
                            if (distH > effectiveRadius - erosion) {
                                inTrunk = false;
                            }
                        }

                        // Twisted glowing bolts running up the trunk from base to top
                        if (progress < 1.0 && inTrunk) {
                            // numBolts and the later spot frequencies come from cr after the
                            // cell's earlier draws, so they stay fixed per tree only while the
                            // draws before them keep their order.
                            int numBolts = 2 + cr.nextInt(3); // 2 to 4 twisted glowing vines
                            boolean isLightning = false;
                            boolean isFroglight = false;
                            for (int j = 0; j < numBolts; j++) {
                                long boltSeed = cellSeed + j * 1000L;
                                Random br = new Random(boltSeed);
                                // Each bolt winds around the trunk: its base angle is spread
                                // evenly between bolts, then three sine terms in y shift it, so
                                // the same bolt sits on a different side at each height.
                                double boltAngleBase = (j * 2.0 * Math.PI / numBolts) + br.nextDouble() * 0.8;

                                // Wobbling frequency
                                double wiggleFreq1 = 0.04 + br.nextDouble() * 0.05;
                                double wiggleFreq2 = 0.1 + br.nextDouble() * 0.1;

                                // Full wobbling (spiral + sine wiggle) down to the very base
                                double boltAngle = boltAngleBase + (Math.sin(y * wiggleFreq1) * 0.6) + (Math.cos(y * wiggleFreq2) * 0.3) + Math.sin(y * 0.015) * 0.9;
                                
                                // Compute angular deviation
                                double angle2 = Math.atan2(dz2, dx2);
                                // angleDiff times effectiveRadius approximates the arc length on
                                // the trunk surface from the bolt's centerline; at radius 18 an
                                // angular miss of 0.1 radians is 1.8 blocks, inside a bolt 2
                                // blocks thick.
                                double angleDiff = Math.abs(Math.atan2(Math.sin(angle2 - boltAngle), Math.cos(angle2 - boltAngle)));
                                double linearDist = angleDiff * effectiveRadius;
                                double boltThickness = 2.0 + Math.sin(y * 0.05) * 0.8; // thickness from 1.2 to 2.8 blocks
                                
                                // A bolt shows as glass in the outer 1.4 blocks and as froglight
                                // up to 3.2 blocks deep. Deeper voxels of the same wedge set
                                // neither flag but still break, so they fall through to ordinary
                                // bark.
                                if (linearDist <= boltThickness) {
                                    // Bolt match! Check if on outer edge (Lightning Blue Stained Glass) or inner glow (Verdant Froglight)
                                    if (distH > effectiveRadius - 1.4) {
                                        isLightning = true;
                                    } else if (distH > effectiveRadius - 3.2) {
                                        isFroglight = true;
                                    }
                                    break;
                                }
                                
                                // 3. Diagonal branching crossbeams (small sprouting sub-twigs crossing the twisted bolt)
                                if (y > centerGround + height * 0.15 && y < centerGround + height * 0.85) {
                                    // Crossbeams appear only in the middle 70 percent of the trunk
                                    // and only at the sparse heights where this sine product
                                    // exceeds 0.84; they follow the bolt's angle plus a drift that
                                    // grows with height above ground.
                                    double branchStartVal = Math.sin(y * 0.08) * Math.cos(y * 0.12);
                                    if (branchStartVal > 0.84) {
                                        double branchWiggle = Math.sin(y * 0.25) * 0.9 + (y - centerGround) * 0.012; // drifts away from vertical cylinder
                                        double branchAngle = boltAngle + branchWiggle;
                                        
                                        double branchAngleDiff = Math.abs(Math.atan2(Math.sin(angle2 - branchAngle), Math.cos(angle2 - branchAngle)));
                                        double branchLinearDist = branchAngleDiff * effectiveRadius;
                                        double branchThickness = 1.0 + Math.cos(y * 0.06) * 0.4; // 0.6 to 1.4 blocks thick
                                        
                                        if (branchLinearDist <= branchThickness) {
                                            if (distH > effectiveRadius - 1.4) {
                                                isLightning = true;
                                            } else if (distH > effectiveRadius - 2.8) {
                                                isFroglight = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }

                            // At most one flag is set, since the loop stops at the first matching
                            // bolt or crossbeam.
                            if (isLightning) return Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState();
                            if (isFroglight) return Blocks.VERDANT_FROGLIGHT.defaultBlockState();

                            // Otherwise, render the surface bark textures
                            double angle2 = Math.atan2(dz2, dx2);
                            double spotFreqX = 2.0 + cr.nextDouble() * 2.0;
                            double spotFreqY = 0.04 + cr.nextDouble() * 0.04;

                            // Every remaining trunk voxel, inner or surface, gets bark. Dark
                            // prismarine takes spotVal peaks above 0.32, warped hyphae takes a
                            // wide band of the second pattern plus a rim around the spots (spotVal
                            // above 0.12), and the rest is mud, with sculk mixed in up to 12
                            // blocks above the tree's ground.
                            double spotVal = Math.sin(angle2 * spotFreqX + y * spotFreqY) * Math.cos(angle2 * 1.5 - y * 0.02) + Math.sin(y * 0.08) * 0.35;
                            if (spotVal > 0.32) {
                                return Blocks.DARK_PRISMARINE.defaultBlockState();
                            }

                            double hyphaeVal = Math.sin(angle2 * 4.0 - y * 0.07) * Math.cos(angle2 * 2.5 + y * 0.05) + Math.sin(y * 0.035) * 0.45;
                            if (hyphaeVal > -0.15 || spotVal > 0.12) {
                                return Blocks.WARPED_HYPHAE.defaultBlockState();
                            }

                            if (y <= centerGround + 12.0) {
                                double sculkTreeNoise = Math.sin(gx * 0.5) * Math.cos(gz * 0.5) * Math.sin(y * 0.5);
                                if (sculkTreeNoise > 0.45) {
                                    return Blocks.SCULK.defaultBlockState();
                                }
                            }
                            return Blocks.MUD.defaultBlockState();
                        }
                    }

                    // 2. Check leaves & canopy
                    if (y >= centerGround + height - 18.0 && y <= centerGround + height + 100.0) {
                        // The canopy is sized from the widest and longest branches so leaves sit
                        // over the branch tips: its radius is the largest outward reach plus 18,
                        // and its surface starts 2 blocks above the highest branch end.
                        double maxMaxOut = 0.0;
                        double maxBLength = 0.0;
                        for (int i = 0; i < numBranches; i++) {
                            if (branchMaxOuts[i] > maxMaxOut) maxMaxOut = branchMaxOuts[i];
                            if (branchLengths[i] > maxBLength) maxBLength = branchLengths[i];
                        }
                        double canopyRadius = maxMaxOut + 18.0;
                        boolean isLeaf = false;

                        if (distH <= canopyRadius) {
                            // Ideal canopy surface
                            double idealY = centerGround + height + maxBLength + 2.0;
                            
                            // Concave dip in the middle, steeper droop past the branch reach
                            double droop = 0.0;
                            // Droop lowers the surface by up to 4 blocks at the trunk axis,
                            // shrinking to 0 at the branch reach, then falls quadratically to 15
                            // blocks at the canopy rim. Example: reach 30 and distH 39 give
                            // outerProg 0.5 and a droop of 3.75.
                            if (distH < maxMaxOut) {
                                double innerProg = (maxMaxOut - distH) / maxMaxOut;
                                droop = Math.pow(innerProg, 2.0) * 4.0; // dip of up to 4 blocks
                            } else {
                                double outerProg = (distH - maxMaxOut) / 18.0;
                                droop = Math.pow(outerProg, 2.0) * 15.0;
                            }
                            idealY -= droop;

                            // Surface bumps and layers
                            double angle = Math.atan2(dz2, dx2);
                            // Ripples of up to 2 blocks by distance and 1.5 by angle, with twice
                            // as many angular lobes as branches.
                            double layerWave = Math.sin(distH * 0.3) * 2.0 + Math.cos(angle * numBranches * 2.0) * 1.5;
                            idealY += layerWave;
                            double dyLeaf = y - idealY;
                            double thickness = 3.5;
                            // The leaf sheet spans from 3.5 blocks below the surface to 1 above
                            // it; the 3D sine noise then drops voxels where it is at or below
                            // -0.2.
                            if (dyLeaf >= -thickness && dyLeaf <= 1.0) {
                                // 3D noise gaps to avoid solid plate
                                double noise = Math.sin(gx * 0.4) * Math.cos(gz * 0.4) * Math.sin(y * 0.5);
                                if (noise > -0.2) {
                                    isLeaf = true;
                                }
                            }
                            
                            // Outer half of the canopy gets a second, lower layer
                            double edgeProg = distH / canopyRadius;
                            // Past half the canopy radius a second, thinner sheet 4 to 5.5 blocks
                            // below the first thickens the drooping edge; it only fills voxels the
                            // first sheet left empty.
                            if (edgeProg > 0.5) {
                                // Create a secondary lower fluffy surface
                                double idealY2 = idealY - 4.0 - Math.sin(distH * 0.4) * 1.5;
                                double dyLeaf2 = y - idealY2;
                                if (!isLeaf && dyLeaf2 >= -2.0 && dyLeaf2 <= 0.0) {
                                    double noise2 = Math.sin(gx * 0.5 + 10.0) * Math.cos(gz * 0.5 - 10.0) * Math.sin(y * 0.6);
                                    if (noise2 > 0.0) {
                                        isLeaf = true;
                                    }
                                }
                            }
                        }

                        // 3. Check branches — tapered cylinders
                        boolean inBranch = false;
                        // Branches are tested only inside this vertical window, which contains
                        // their whole span from 15 below the start to bLength above it.
                        for (int i = 0; i < numBranches; i++) {
                            double theta = branchThetas[i];
                            // Each branch starts at 70 percent of the top radius from the trunk
                            // axis in its own direction, one block below the trunk top.
                            double branchStartX = centerX + Math.cos(theta) * topRadius * 0.7;
                            double branchStartZ = centerZ + Math.sin(theta) * topRadius * 0.7;
                            double branchStartY = centerGround + height - 1.0;
                            int bLength = branchLengths[i];
                            double maxOut = branchMaxOuts[i];

                            // s is the height above the branch start. Below the start prog clamps
                            // to 0, so the branch continues down as a vertical stub of radius 4.5
                            // that joins it to the forked trunk top.
                            int s = y - (int) Math.round(branchStartY);
                            if (!inBranch && s >= -15 && s <= bLength) {
                                double prog = (double) s / bLength;
                                if (prog < 0.0) prog = 0.0;
                                // Outward offset grows as prog to the power 1.6, so the branch
                                // climbs steeply first and spreads later: at prog 0.5 it is about
                                // 0.33 of maxOut. The sine terms add up to 1.5 blocks of wobble,
                                // and the radius narrows from 4.5 to 1.26 at the tip.
                                double out = Math.pow(prog, 1.6) * maxOut;
                                double branchX = branchStartX + Math.cos(theta) * out + Math.sin(prog * 5.0) * 1.5;
                                double branchZ = branchStartZ + Math.sin(theta) * out + Math.cos(prog * 5.0) * 1.5;
                                double branchRadius = 4.5 * (1.0 - prog * 0.72);
                                if (branchRadius < 1.2) branchRadius = 1.2;

                                double dx3 = gx - branchX;
                                double dz3 = gz - branchZ;
                                if (dx3 * dx3 + dz3 * dz3 <= branchRadius * branchRadius) {
                                    inBranch = true;
                                }
                            }
                        }

                        // Render branches with bark patterns like trunk
                        if (inBranch) {
                            // Branch bark reuses the trunk's pattern with fixed frequencies,
                            // measured by the angle around the trunk axis rather than around the
                            // branch. Bark is checked before leaves, so branches show through the
                            // canopy.
                            double angle = Math.atan2(dz2, dx2);
                            double spotVal = Math.sin(angle * 3.0 + y * 0.07) * Math.cos(angle * 2.0 - y * 0.04) + Math.sin(y * 0.12) * 0.35;
                            if (spotVal > 0.32) {
                                return Blocks.DARK_PRISMARINE.defaultBlockState();
                            }

                            double hyphaeVal = Math.sin(angle * 4.0 - y * 0.08) * Math.cos(angle * 2.5 + y * 0.06) + Math.sin(y * 0.04) * 0.45;
                            if (hyphaeVal > -0.15 || spotVal > 0.12) {
                                return Blocks.WARPED_HYPHAE.defaultBlockState();
                            }
                            return Blocks.MUD.defaultBlockState();
                        }

                        // Render leaves
                        if (isLeaf) {
                            return Blocks.WARPED_WART_BLOCK.defaultBlockState();
                        }
                    }
                }
            }
        }
        // Null lets populate fall back to terrain for this voxel.
        return null;
    }

    /**
     * Writes every block of the chunk from y 319 down to -64, column by column. Because the scan
     * runs downward, a column's air is written before its surface, so a plant placed one block
     * above the surface is not overwritten later in that column.
     */
    public static void populate(ChunkAccess chunk, long worldSeed) {
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();
        int botY = -64;
        int topY = 319;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = 0; x < 16; x++) {
            int gx = startX + x;
            for (int z = 0; z < 16; z++) {
                int gz = startZ + z;
                double targetHeight = getWarpforestHeight(gx, gz);
                // Height is rounded once per column; the tree methods use the unrounded height at
                // each trunk center instead.
                int groundY = (int) Math.round(targetHeight);

                for (int y = topY; y >= botY; y--) {
                    pos.set(x, y, z);

                    // Check for 3D trees and leaves first
                    BlockState treeState = getWarpforestTreeBlock(worldSeed, gx, y, gz);
                    // Tree blocks take precedence at every height, so roots reaching 20 blocks
                    // below a trunk's ground replace soil and stone.
                    if (treeState != null) {
                        setBlockState(chunk, pos, treeState);
                        continue;
                    }

                    if (y > groundY) {
                        setBlockState(chunk, pos, Blocks.AIR.defaultBlockState());
                        continue;
                    }

                    if (y == groundY) {
                        // Ground surface blocks: decide ground decor (Mud, Sculk, Warped Fungus, etc.)
                        BlockState groundDecor = getWarpforestGroundBlock(worldSeed, gx, gz);
                        if (groundDecor != null) {
                            setBlockState(chunk, pos, groundDecor);
                        } else {
                            setBlockState(chunk, pos, Blocks.WARPED_NYLIUM.defaultBlockState());

                            // Add scattered flora (~12% spawn rate)
                            long plantHash = worldSeed ^ (gx * 739391L) ^ (gz * 91873111L);
                            // Hundredths of the hash modulo 100 act as a per-column roll: below
                            // 0.08 places warped roots, 0.08 up to 0.12 places warped fungus, and
                            // the plant is skipped where a tree occupies the block above the
                            // surface.
                            double prand = (Math.abs(plantHash) % 100) / 100.0;
                            if (prand < 0.12 && getWarpforestTreeBlock(worldSeed, gx, y + 1, gz) == null) {
                                pos.set(x, y + 1, z);
                                if (prand < 0.08) {
                                    setBlockState(chunk, pos, Blocks.WARPED_ROOTS.defaultBlockState());
                                } else {
                                    setBlockState(chunk, pos, Blocks.WARPED_FUNGUS.defaultBlockState());
                                }
                                pos.set(x, y, z);
                            }
                        }
                    } else if (y >= groundY - 4) {
                        // Below the surface come four netherrack layers, then stone down to y -59,
                        // then bedrock in the bottom five layers, -64 to -60.
                        setBlockState(chunk, pos, Blocks.NETHERRACK.defaultBlockState());
                    } else if (y >= botY + 5) {
                        setBlockState(chunk, pos, Blocks.STONE.defaultBlockState());
                    } else {
                        setBlockState(chunk, pos, Blocks.BEDROCK.defaultBlockState());
                    }
                }
            }
        }
    }
}
