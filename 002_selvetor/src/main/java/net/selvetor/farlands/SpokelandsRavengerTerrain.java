/*
 * Fills a chunk with one terrain type: rolling red ground from getRavengerHeight, terracotta
 * buttes from getMountainHeight where z is at least 12600200, and a red sandstone roof slab across
 * z 12600700..12600900. populate is the entry point. For each column it computes the ground height
 * and the butte top once, then walks y from 319 down to -64 and sets every block through
 * setBlockState. Buttes come from a Random seeded by the coordinates of a 110-block cell, so every
 * chunk derives the same butte for a given cell, and neighbouring chunks join up.
 */
package net.selvetor.farlands;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class SpokelandsRavengerTerrain {
    
    /**
     * Turns an absolute y into a section index, assuming a bottom of -64 and 16-high sections. For
     * y=70 that is (70+64)>>4 = 8, with local y 70&15 = 6. For y=-1 it is section 3, local 15.
     * Writes outside the section array or into a null section are dropped silently.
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
     * Three sine products around 80 with amplitudes 22, 8 and 2, so heights stay within 48..112.
     * At (0,0) only the middle term is nonzero: sin(1)*cos(2)*8 ≈ -2.8, giving about 77.2.
     */
    public static double getRavengerHeight(int gx, int gz) {
        double largeHills = Math.sin(gx * 0.01) * Math.sin(gz * 0.01) * 22.0;
        double mediumHills = Math.sin(gx * 0.03 + 1.0) * Math.cos(gz * 0.03 + 2.0) * 8.0;
        double smallHills = Math.cos(gx * 0.07) * Math.sin(gz * 0.07) * 2.0;
        return 80.0 + largeHills + mediumHills + smallHills;
    }

    /**
     * Looks at the 3x3 cells around the column and, for each cell that holds a butte, finds how
     * high that butte covers this column. It returns the largest of these tops, or 0 when none
     * covers the column.
     */
    private static double getMountainHeight(int gx, int gz) {
        if (gz < 12600200) return 0.0;
        // floorDiv keeps negative coordinates in the correct cell, so gx=-1 falls in cell -1, not
        // cell 0.
        int cellX = Math.floorDiv(gx, 110), cellZ = Math.floorDiv(gz - 12600200, 110);
        double maxHeight = 0.0;
        
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx, cz = cellZ + dz;
                // Cells before the first row are skipped, so butte centres always lie at z
                // 12600210 or more.
                if (cz < 0) continue;
                long cHash = (cx * 42398471L) ^ (cz * 91873111L) ^ 8888;
                Random cr = new Random(cHash);
                // The order of draws from cr fixes each butte: chance, centre x, centre z, height,
                // radius, two shifts, phase. Reordering or adding a draw reshapes every butte.
                // Each centre lands 10..99 blocks into its cell.
                if (cr.nextDouble() < 0.8) {
                    double centerX = cx * 110 + 10 + cr.nextInt(90);
                    double centerZ = 12600200 + cz * 110 + 10 + cr.nextInt(90);
                    double centerGround = getRavengerHeight((int)centerX, (int)centerZ);
                    double butteHeight = 120 + cr.nextDouble() * 100;
                    
                    // A butte centred in the roof band has its drawn height replaced, so that its
                    // peak sits 3 blocks above the same roof-base formula populate uses with 265.
                    // That makes it reach into the roof.
                    if (centerZ >= 12600700 && centerZ <= 12600900) {
                        double targetRoofY = 265;
                        double roofBase = targetRoofY + Math.sin(centerX * 0.06) * Math.cos(centerZ * 0.06) * 10.0 + Math.cos(centerX * 0.03) * 6.0;
                        butteHeight = (roofBase - centerGround) + 3;
                    }
                    
                    // baseRadius spans 24..56. The shifts lie in [-2.5, 2.5) and are scaled by 6
                    // later, so the axis sways up to 15 blocks.
                    double baseRadius = 24 + cr.nextDouble() * 32;
                    double shiftX = cr.nextDouble() * 5 - 2.5;
                    double shiftZ = cr.nextDouble() * 5 - 2.5;
                    double phase = cr.nextDouble() * Math.PI * 2;
                    double peakY = centerGround + butteHeight;
                    
                    double distFromCenter = Math.sqrt((gx - centerX) * (gx - centerX) + (gz - centerZ) * (gz - centerZ));
                    if (distFromCenter > baseRadius * 1.8 + 8) continue;

                    // Overhanging top slab: find the highest Y where this column is still inside
                    int peakYInt = (int) Math.round(peakY);
                    int groundInt = (int) Math.round(centerGround);
                    int foundY = -1;
                    
                    // Coarse downward scan in steps of 8 from the peak to the ground, stopping at
                    // the first height whose cross-section contains this column. An inside stretch
                    // shorter than 8 blocks can be stepped over.
                    for (int y = peakYInt; y >= groundInt; y -= 8) {
                        // progress runs from 0 at the ground to 1 at the peak. Taper shrinks
                        // linearly, and above 0.85 the square-root factor rounds the top. At 0.96,
                        // pt ≈ 0.267, so taper ≈ 0.04*0.516 ≈ 0.021.
                        double progress = (y - centerGround) / butteHeight;
                        double curCenterX = centerX + Math.sin(progress * Math.PI + phase) * shiftX * 6.0;
                        double curCenterZ = centerZ + Math.cos(progress * Math.PI + phase) * shiftZ * 6.0;
                        double taper = (1.0 - progress);
                        // bulge stays between 0.70 and 1.30.
                        double bulge = 1.0 + 0.22 * Math.sin(progress * 3.5 * Math.PI) + 0.08 * Math.sin(progress * 10.0 * Math.PI);
                        if (progress > 0.85) { double pt = (1.0 - progress) / 0.15; taper *= Math.sqrt(pt); }
                        double angle = Math.atan2(gz - curCenterZ, gx - curCenterX);
                        // Three-lobed and seven-lobed outline; the factor stays between 0.5 and
                        // 1.5.
                        double radiusMod = 1.0 + 0.35 * Math.sin(angle * 3.0 + phase) + 0.15 * Math.cos(angle * 7.0 - phase);
                        double radius = baseRadius * taper * bulge * radiusMod;
                        // Noise is added to the distance, so a positive value pulls the edge
                        // inward by up to 2.1 blocks.
                        double borderNoise = Math.sin(angle * 5.0) * 1.5 + Math.cos(angle * 12.0) * 0.6;
                        double cdx = gx - curCenterX, cdz = gz - curCenterZ;
                        double dist = Math.sqrt(cdx*cdx + cdz*cdz) + borderNoise;
                        
                        if (dist <= radius) {
                            foundY = y;
                            break;
                        }
                    }
                    
                    // If we found an inside point, check how high the top slab extends at this specific XZ
                    if (foundY >= groundInt) {
                        // Fine upward scan from the coarse hit, at most 15 blocks and never above
                        // the peak. With foundY=200 and peak 205, a column inside at every step
                        // gets 205. One that leaves at 203 gets 202.
                        for (int y = foundY; y <= Math.min(foundY + 15, peakYInt); y++) {
                            double progress = (y - centerGround) / butteHeight;
                            double curCenterX = centerX + Math.sin(progress * Math.PI + phase) * shiftX * 6.0;
                            double curCenterZ = centerZ + Math.cos(progress * Math.PI + phase) * shiftZ * 6.0;
                            double taper = (1.0 - progress);
                            double bulge = 1.0 + 0.22 * Math.sin(progress * 3.5 * Math.PI) + 0.08 * Math.sin(progress * 10.0 * Math.PI);
                            if (progress > 0.85) { double pt = (1.0 - progress) / 0.15; taper *= Math.sqrt(pt); }
                            double angle = Math.atan2(gz - curCenterZ, gx - curCenterX);
                            double radiusMod = 1.0 + 0.35 * Math.sin(angle * 3.0 + phase) + 0.15 * Math.cos(angle * 7.0 - phase);
                            double radius = baseRadius * taper * bulge * radiusMod;
                            double borderNoise = Math.sin(angle * 5.0) * 1.5 + Math.cos(angle * 12.0) * 0.6;
                            double cdx = gx - curCenterX, cdz = gz - curCenterZ;
                            double dist = Math.sqrt(cdx*cdx + cdz*cdz) + borderNoise;
                            
                            if (dist > radius) {
                                // foundY passed the same test, so the first failure is at foundY+1
                                // or higher and the recorded top is never below foundY.
                                if (y - 1 > maxHeight) maxHeight = y - 1;
                                break;
                            }
                            // If we hit the absolute peak tolerance, this point is solid
                            if (y == Math.min(foundY + 15, peakYInt) && y > maxHeight) {
                                maxHeight = y;
                            }
                        }
                    }
                }
            }
        }
        return maxHeight;
    }

    /**
     * Strata repeat every 20 blocks, and bandNoise (±1.5) makes the bands wave. At (0,100,0) the
     * noise is 0 and 100 mod 20 = 0, giving orange. floorMod keeps negative y in 0..19. Layers
     * 17..19 fall to the default.
     */
    private static BlockState getMountainBlock(int gx, int y, int gz) {
        double bandNoise = Math.sin(gx * 0.05) * Math.cos(gz * 0.05) * 1.5;
        int stratifiedY = (int) Math.round(y + bandNoise);
        int layer = Math.floorMod(stratifiedY, 20);
        switch (layer) {
            case 0: case 1: case 2: return Blocks.ORANGE_TERRACOTTA.defaultBlockState();
            case 3:                 return Blocks.TERRACOTTA.defaultBlockState();
            case 4: case 5:         return Blocks.YELLOW_TERRACOTTA.defaultBlockState();
            case 6:                 return Blocks.WHITE_TERRACOTTA.defaultBlockState();
            case 7: case 8: case 9: return Blocks.RED_TERRACOTTA.defaultBlockState();
            case 10:                return Blocks.BROWN_TERRACOTTA.defaultBlockState();
            case 11: case 12: case 13: case 14: return Blocks.RED_SANDSTONE.defaultBlockState();
            case 15: case 16:       return Blocks.ORANGE_TERRACOTTA.defaultBlockState();
            default:                return Blocks.TERRACOTTA.defaultBlockState();
        }
    }

    /**
     * Each column is rewritten from 319 down to -64, air included, so earlier contents are
     * replaced. The checks run in this order: roof, butte, air, surface, subsurface, stone, then
     * bedrock.
     */
    public static void populate(ChunkAccess chunk) {
        int startX = chunk.getPos().getMinBlockX(), startZ = chunk.getPos().getMinBlockZ(), botY = -64, topY = 319;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            int gx = startX + x;
            for (int z = 0; z < 16; z++) {
                int gz = startZ + z; 
                double targetHeight = getRavengerHeight(gx, gz);
                int groundY = (int) Math.round(targetHeight);
                double mountainTopY = getMountainHeight(gx, gz);
                
                for (int y = topY; y >= botY; y--) {
                    pos.set(x, y, z); 
                    
                    // Red sandstone roof slab across this Z band, fading out at its edges
                    if (gz >= 12600700 && gz <= 12600900) {
                        double f=1.0;
                        // f ramps from 0 to 1 over the first and last 50 blocks of the band. At
                        // gz=12600725, f=0.5 and the slab is half as thick. At the band edges f is
                        // 0 and no roof is placed.
                        if (gz<12600750) f=(gz-12600700)/50.0; else if (gz>12600850) f=(12600900-gz)/50.0;
                        if (f>0) {
                            double targetRoofY = Math.min(265, (double)topY - 15);
                            double roofBase = targetRoofY + Math.sin(gx*0.06)*Math.cos(gz*0.06)*10.0+Math.cos(gx*0.03)*6.0;
                            double thickness = (6.0+Math.sin(gx*0.04)*3.0)*f;
                            // Thickness is 3..9 before scaling by f, split evenly around roofBase.
                            int rLow=(int)Math.round(roofBase-thickness/2.0), rHigh=(int)Math.round(roofBase+thickness/2.0);
                            // The continue makes the roof win over butte, air and ground at the
                            // same block.
                            if (y>=rLow && y<=rHigh) { setBlockState(chunk, pos, Blocks.RED_SANDSTONE.defaultBlockState()); continue; }
                        }
                    }

                    // Butte blocks start at groundY, so they replace the surface block. A top of 0
                    // means no butte covers the column.
                    if (mountainTopY > 0 && y >= groundY && y <= mountainTopY) {
                        setBlockState(chunk, pos, getMountainBlock(gx, y, gz));
                    } else if (y > groundY) setBlockState(chunk, pos, Blocks.AIR.defaultBlockState());
                    else if (y == groundY) {
                        // The parity of a per-column hash picks red sand or red sandstone.
                        // Math.abs leaves Long.MIN_VALUE negative, but it is even and still picks
                        // red sand.
                        long surfaceHash = gx * 739391L ^ gz * 91873111L;
                        if (Math.abs(surfaceHash) % 2 == 0) {
                            setBlockState(chunk, pos, Blocks.RED_SAND.defaultBlockState());
                        } else {
                            setBlockState(chunk, pos, Blocks.RED_SANDSTONE.defaultBlockState());
                        }
                    }
                    else if (y >= groundY - 4) setBlockState(chunk, pos, Blocks.RED_SANDSTONE.defaultBlockState());
                    else if (y >= botY+5) {
                        boolean deep = y < 0;
                        setBlockState(chunk, pos, deep ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState());
                    }
                    else setBlockState(chunk, pos, Blocks.BEDROCK.defaultBlockState());
                }
            }
        }
    }
}
