/*
 * Replaces or post-processes the block contents of chunks in fixed coordinate bands by injecting
 * into class_2794.method_12102. The head handlers rewrite whole columns for several z bands, empty
 * both structure maps in chosen regions, and cancel the original call wherever they have filled
 * the chunk themselves. The return handlers then run region passes: vault removal, a deep floor, a
 * decaying copy band, a levelled x band, an ocean and beach ring, fluid stripping at extreme
 * distance, and carving. Column writers share private static helpers that place trees, buttes and
 * heights from seeded java.util.Random instances and integer hashes, so a block depends only on
 * its coordinates and, for some helpers, the world seed. A static concurrent map carries a block
 * snapshot from one source chunk to the later decay chunks in the same z row.
 */
package net.selvetor.mixin;

import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2261;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3449;
import net.minecraft.class_3481;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import net.selvetor.GreatSeaTerrain;
import net.selvetor.SpokelandsBridgesTerrain;
import net.selvetor.SpokelandsSurfaceFunction;
import net.selvetor.UnstableConfig;
import net.selvetor.SelveTorMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Every unstableGen$ handler takes the same arguments as method_12102 plus a CallbackInfo. Head
 * handlers marked cancellable stop the original body by calling ci.cancel(); return handlers run
 * after it and work on whatever the body left in the chunk.
 */
@Mixin(class_2794.class)
public class MixinChunkGenerator {
    /**
     * Snapshots keyed by chunk z index, which is the floorDiv of the chunk's start z by 16. Each
     * value is an array of 256 × height states, stored when the chunk starting at x 12799984
     * finishes and read by chunks starting at x 12800000..12801999 in the same z row. Entries are
     * only put and read here, so the map gains one array per source row visited. The concurrent
     * map lets chunks finished on different threads share it. When a decay chunk finds no entry,
     * it builds synthetic terrain instead.
     */
    private static final ConcurrentHashMap<Integer, class_2680[]> unstableGen$decaySourceCache = new ConcurrentHashMap<>();

    /**
     * Returns true when gy is at or above topY, or when the world position above or any of the
     * four horizontal neighbours passes method_26215. The block below is never checked. The reads
     * go through the world region rather than the chunk, and gx, gz are world coordinates, so the
     * x±1 and z±1 probes can fall in neighbouring chunks.
     */
    private boolean unstableGen$isExposedToAir(class_5281 world, int gx, int gy, int gz, int topY) {
        // Anything on or above the top level counts as exposed without a lookup, which also keeps
        // the gy + 1 probe from leaving the chunk's height range.
        if (gy >= topY)
            return true;
        // One mutable position serves all five probes; each method_10103 call overwrites x, y and
        // z before the read, so the probe order does not matter.
        class_2338.class_2339 checkPos = new class_2338.class_2339();
        if (world.method_8320(checkPos.method_10103(gx, gy + 1, gz)).method_26215())
            return true;
        if (world.method_8320(checkPos.method_10103(gx, gy, gz - 1)).method_26215())
            return true;
        if (world.method_8320(checkPos.method_10103(gx, gy, gz + 1)).method_26215())
            return true;
        if (world.method_8320(checkPos.method_10103(gx + 1, gy, gz)).method_26215())
            return true;
        if (world.method_8320(checkPos.method_10103(gx - 1, gy, gz)).method_26215())
            return true;
        return false;
    }

    /**
     * For chunks touching any of five z bands, this handler overwrites the chunk's columns and
     * cancels the original call. Otherwise it tests, in order: chunks lying wholly in the gap
     * rows, which are cancelled with nothing written; a fixed x range that gets a capped, filled
     * surface; another x range that is only cancelled; and a far x region that is drained, partly
     * flooded and cancelled. The last three checks do not return, so execution falls through them,
     * but their x ranges do not overlap.
     */
    @Inject(method = "method_12102", at = @At("HEAD"), cancellable = true)
    private void unstableGen$removeFurtherlandsFeatures(class_5281 world, class_2791 chunk,
            class_5138 structureAccessor, CallbackInfo ci) {
        // Chunk-local loops add z 0..15 to this start. A band test of the form startZ + 15 >= lo
        // && startZ < hi is true when any of the chunk's 16 rows lies in [lo, hi).
        int startZ = chunk.method_12004().method_8328();
        long worldSeed = world.method_8412();

        // Example: a chunk starting at z 12551985 covers 12551985..12552000, so startZ + 15 equals
        // 12552000 and the flower test passes even though only its last row is in the band. The
        // per-column gz checks below leave rows outside every band unwritten, yet the whole call
        // is still cancelled at the end.
        boolean hasFlowerfield = (startZ + 15 >= 12552000) && (startZ < 12555000);
        boolean hasWartsfield = (startZ + 15 >= 12556000) && (startZ < 12558000);
        boolean hasWaveylands = (startZ + 15 >= 12558000) && (startZ < 12600000);
        boolean hasRavenger = (startZ + 15 >= 12600000) && (startZ < 12620000);
        boolean hasWarpforest = (startZ + 15 >= 12620000) && (startZ < 12670000);

        if (hasFlowerfield || hasWartsfield || hasWaveylands || hasRavenger || hasWarpforest) {
            // botY is the lowest level and topY the highest, both inclusive. method_31605 serves
            // as the count of levels, so topY = botY + count - 1.
            int botY = chunk.method_31607();
            int topY = botY + chunk.method_31605() - 1;
            // Shared by every write in the first pass; positions are chunk-local x and z (0..15)
            // with world y.
            class_2338.class_2339 pos = new class_2338.class_2339();

            for (int x = 0; x < 16; x++) {
                int gx = chunk.method_12004().method_8326() + x;
                for (int z = 0; z < 16; z++) {
                    int gz = startZ + z;

                    if (gz >= 12552000 && gz < 12555000) {
                        // Both heights come from SpokelandsSurfaceFunction. Their difference
                        // classifies the column: a surface more than 3 above the base makes a
                        // mountain column, which gets no plant and 15 levels of field_9989 instead
                        // of 3 levels of field_10566.
                        double baseHeight = SpokelandsSurfaceFunction.getFlowerfieldBaseHeight(gx, gz);
                        double targetHeight = SpokelandsSurfaceFunction.getFlowerfieldSurfaceHeight(gx, gz);
                        // Rounded to the nearest whole level, so a target of 70.5 gives a surface
                        // at y 71 and 70.4 gives 70.
                        int groundY = (int) Math.round(targetHeight);
                        boolean isMountain = (targetHeight - baseHeight) > 3.0;

                        // Walks the column from top to bottom and writes every level, so flower
                        // columns are fully replaced: cleared space, an optional plant row, the
                        // surface, subsurface layers, field_10340, and field_9987 on the lowest
                        // five levels, botY..botY + 4.
                        for (int y = topY; y >= botY; y--) {
                            pos.method_10103(x, y, z);
                            if (y > groundY) {
                                if (y == groundY + 1 && !isMountain) {
                                    // The hash uses only gx and gz, so a column always gets the
                                    // same choice. Math.abs(...) % 100 gives 0..99, scaled to
                                    // 0.00..0.99. Values below 0.25, 0.50 and 0.75 pick one of
                                    // three plant states, and 0.75 or more leaves the cell
                                    // cleared, so about three quarters of flat columns get a
                                    // plant. Example: a hash ending in 62 gives 0.62, which
                                    // selects field_10182.
                                    long flowerHash = (gx * 31298711L) ^ (gz * 116129781L);
                                    double frand = (Math.abs(flowerHash) % 100) / 100.0;
                                    if (frand < 0.75) {
                                        class_2680 flower;
                                        if (frand < 0.25)
                                            flower = class_2246.field_10554.method_9564();
                                        else if (frand < 0.50)
                                            flower = class_2246.field_10226.method_9564();
                                        else
                                            flower = class_2246.field_10182.method_9564();
                                        chunk.method_12010(pos, flower, 0);
                                    } else {
                                        chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                    }
                                } else {
                                    chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                }
                            } else if (y == groundY) {
                                // The surface level itself is field_28681 in both flat and
                                // mountain columns; only the layers beneath differ.
                                chunk.method_12010(pos, class_2246.field_28681.method_9564(), 0);
                            } else {
                                if (isMountain) {
                                    // Mountain layering: 15 levels of field_9989 directly under
                                    // the surface, then field_10340 down to botY + 5, then
                                    // field_9987. Example: with groundY 90, levels 75..89 get
                                    // field_9989.
                                    if (y >= groundY - 15) {
                                        chunk.method_12010(pos, class_2246.field_9989.method_9564(), 0);
                                    } else if (y >= botY + 5) {
                                        chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
                                    } else {
                                        chunk.method_12010(pos, class_2246.field_9987.method_9564(), 0);
                                    }
                                } else {
                                    // Flat columns take three subsurface levels, groundY - 3 ..
                                    // groundY - 1, of field_10566 before the stone.
                                    if (y >= groundY - 3) {
                                        chunk.method_12010(pos, class_2246.field_10566.method_9564(), 0);
                                    } else if (y >= botY + 5) {
                                        chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
                                    } else {
                                        chunk.method_12010(pos, class_2246.field_9987.method_9564(), 0);
                                    }
                                }
                            }
                        }
                    } else if (gz >= 12556000 && gz < 12558000) {
                        // The wart band only writes where the tree helper returns a state. Every
                        // other cell keeps whatever the chunk already held, so this band layers
                        // trees onto existing terrain instead of rebuilding the column.
                        for (int y = topY; y >= botY; y--) {
                            pos.method_10103(x, y, z);
                            // The helper checks the 3×3 grid of 13-block cells around gx, gz and
                            // reads the world heightmap for each candidate trunk; it runs once for
                            // every level of every column.
                            class_2680 treeState = unstableGen$getWartsfieldTreeBlock(world, worldSeed, gx, y, gz);
                            if (treeState != null) {
                                chunk.method_12010(pos, treeState, 0);
                            }
                        }
                    } else if (gz >= 12558000 && gz < 12600000) {
                        // Bridge rows, z 12580000..12589999. A wall rises along the last 25 rows
                        // before z 12590000; everything else in these rows is left to
                        // SpokelandsBridgesTerrain.
                        if (gz >= 12580000 && gz < 12590000) {
                            // dist counts the rows left before z 12590000, and only values 1..25
                            // belong to the wall. Example: gz 12589990 gives dist 10; gz 12589960
                            // gives 40, so that column has no wall.
                            int dist = 12590000 - gz;

                            // -999 stands for no wall: y <= wallY then never holds, so columns
                            // outside dist 1..25 send every level to generateBlock.
                            int wallY = -999;
                            if (dist > 0 && dist <= 25) {
                                // The wall top follows the rainbow height sampled on the boundary
                                // row z 12590000, so it matches the height the rainbow terrain
                                // starts with at the same x.
                                wallY = (int)Math.round(unstableGen$getRainbowHeight(gx, 12590000));
                            }

                            // Computed once per column and handed to generateBlock for every level
                            // the wall does not claim.
                            SpokelandsBridgesTerrain.ColumnState columnState = SpokelandsBridgesTerrain.getColumnState(gx, gz);

                            boolean[] wallLedgeCache = null;
                            if (dist > 0 && dist <= 25) {
                                // One flag per level from botY upward, with one spare slot so the
                                // blockAbove probe at index y + 1 - botY stays in bounds at topY.
                                wallLedgeCache = new boolean[(topY - botY) + 2];
                                // Ledges are seeded on a 16-block grid in x and y. The three x
                                // cells around the column are scanned, with y cells from one below
                                // botY's cell to one above wallY's cell, because a ledge seeded in
                                // a neighbouring cell can reach this column.
                                int cx = Math.floorDiv(gx, 16);
                                int cyStart = Math.floorDiv(botY, 16);
                                int cyEnd = Math.floorDiv(wallY, 16);

                                for (int dx = -1; dx <= 1; dx++) {
                                    int cellX = cx + dx;
                                    for (int cellY = cyStart - 1; cellY <= cyEnd + 1; cellY++) {
                                        // The seed depends only on the cell coordinates, so every
                                        // column in a cell rebuilds identical ledges. The draw
                                        // order (count, then per ledge x, top y, width, depth,
                                        // bottom) must stay fixed, or every ledge moves.
                                        long cellHash = (long) cellX * 73856093L ^ (long) cellY * 19349663L ^ 0x270FL;
                                        Random lr = new Random(cellHash);
                                        // One to three ledges per cell.
                                        int numLedgesInCell = 1 + lr.nextInt(3);

                                        for (int l = 0; l < numLedgesInCell; l++) {
                                            int ledgeX = cellX * 16 + lr.nextInt(16);
                                            int ledgeTopY = cellY * 16 + lr.nextInt(16);
                                            // Ledges whose top lies above the wall top are
                                            // skipped, so ledges never rise past the wall.
                                            if (ledgeTopY > wallY) continue;

                                            // Half-width in x is 3..9 and half-depth in z 2..8,
                                            // measured from ledgeX and from z 12590000. The
                                            // rounded corner radius is half the smaller of the
                                            // two, and the bottom lies 4..12 below the top.
                                            double bWidth = 3.0 + lr.nextDouble() * 6.0;
                                            double bDepth = 2.0 + lr.nextDouble() * 6.0;
                                            double bCorner = Math.min(bWidth, bDepth) * 0.5;
                                            double bBot = ledgeTopY - (4.0 + lr.nextDouble() * 8.0);

                                            double ledgeCenterZ = 12590000.0;
                                            double dxDist = Math.abs(gx + 0.5 - ledgeX);
                                            // Distances are taken from the block centre (+0.5).
                                            // Example: gz 12589995 gives dzDist 4.5, so a ledge
                                            // only reaches that column when bDepth exceeds 4.5.
                                            double dzDist = Math.abs(gz + 0.5 - ledgeCenterZ);

                                            // Rejects columns outside the widest footprint before
                                            // the per-level loop, since the footprint only shrinks
                                            // lower down.
                                            if (dxDist < bWidth && dzDist < bDepth) {
                                                int startY = (int) Math.floor(bBot);
                                                int endY = ledgeTopY;

                                                // Clamping to the chunk's height keeps the index y -
                                                // botY inside wallLedgeCache.
                                                if (startY < botY) startY = botY;
                                                if (endY > topY) endY = topY;

                                                for (int y = startY; y <= endY; y++) {
                                                    double currentW = bWidth;
                                                    double currentD = bDepth;
                                                    double drop = (double) y - bBot;
                                                    double currentCorner = bCorner;

                                                    // Within 5 levels of the bottom the footprint
                                                    // shrinks by 0.7 per level, to no less than 0.5,
                                                    // which tapers the underside. Example: at drop 2 a
                                                    // width of 6 becomes 6 - 2.1 = 3.9, and the corner
                                                    // becomes half the smaller size.
                                                    if (drop < 5.0) {
                                                        double reduction = (5.0 - drop) * 0.7;
                                                        currentW = Math.max(0.5, currentW - reduction);
                                                        currentD = Math.max(0.5, currentD - reduction);
                                                        currentCorner = Math.min(currentW, currentD) * 0.5;
                                                    }

                                                    if (dxDist < currentW && dzDist < currentD) {
                                                        // Rounded-rectangle test. A cell within the inner
                                                        // extent on either axis is inside; otherwise it lies
                                                        // in a corner region and must fall within a quarter
                                                        // circle of radius currentCorner centred at the
                                                        // inner corner.
                                                        double innerW = Math.max(0, currentW - currentCorner);
                                                        double innerD = Math.max(0, currentD - currentCorner);
                                                        if (dxDist <= innerW || dzDist <= innerD) {
                                                            wallLedgeCache[y - botY] = true;
                                                        } else {
                                                            double cdx = dxDist - innerW;
                                                            double cdz = dzDist - innerD;
                                                            if (cdx * cdx + cdz * cdz <= currentCorner * currentCorner) {
                                                                wallLedgeCache[y - botY] = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // A smooth bulge also fills levels up to the wall top. A level
                                // belongs to the wall when dist is no larger than a sum of sines
                                // of x and y that ranges roughly -10..10, so the wall's thickness
                                // varies with both. Because dist is at least 1 here, levels where
                                // the sum stays below 1 get nothing from this step.
                                for (int y = botY; y <= wallY && y <= topY; y++) {
                                    double gxScaled = gx * 0.05;
                                    double yScaled = y * 0.05;
                                    double smoothBulge = (Math.sin(gxScaled) * 3.0) + (Math.sin(yScaled) * 3.0) + (Math.cos((gx + y) * 0.03) * 4.0);

                                    if (dist <= smoothBulge) {
                                        wallLedgeCache[y - botY] = true;
                                    }
                                }
                            }

                            // Top-down pass: levels claimed by the wall become field_10219,
                            // field_10566 or the ore table, and all other levels go to
                            // SpokelandsBridgesTerrain.generateBlock.
                            for (int y = topY; y >= botY; y--) {
                                pos.method_10103(x, y, z);

                                // Both the dist range and the wallY bound are rechecked because
                                // wallLedgeCache is null for columns outside dist 1..25; this test
                                // keeps it from being indexed there.
                                if (dist > 0 && dist <= 25 && y <= wallY) {
                                    boolean inLedge = wallLedgeCache[y - botY];

                                    if (inLedge) {
                                        boolean blockAbove = false;
                                        // A wall level whose next level up is not wall becomes
                                        // field_10219. Levels above wallY never count as wall
                                        // here, so a wall level at wallY itself always gets
                                        // field_10219.
                                        if (y + 1 <= wallY && (y + 1 - botY) < wallLedgeCache.length) {
                                            blockAbove = wallLedgeCache[y + 1 - botY];
                                        }

                                        if (!blockAbove) {
                                            chunk.method_12010(pos, class_2246.field_10219.method_9564(), 0);
                                            continue;
                                        }

                                        // Covered levels within wallY - 3 .. wallY become
                                        // field_10566; deeper covered levels use the ore table.
                                        if (y >= wallY - 3) {
                                            chunk.method_12010(pos, class_2246.field_10566.method_9564(), 0);
                                            continue;
                                        }

                                        boolean deep = y < 0;
                                        // The hash of gx, y and gz picks a value in 0..999. The
                                        // first seven ranges take 15, 10, 8, 4, 5, 2 and 2 values;
                                        // the last of these applies only below y 16, so at y 16 or
                                        // above, 44 and 45 fall to plain stone. deep selects the
                                        // paired alternative below y 0. Example: oreVal 30 lies in
                                        // 25..32 and selects the third pair.
                                        long oreHash = (gx * 31298711L) ^ (y * 999983L) ^ (gz * 116129781L);
                                        long oreVal = Math.abs(oreHash) % 1000;
                                        class_2680 state;
                                        if (oreVal < 15) state = deep ? class_2246.field_29219.method_9564() : class_2246.field_10418.method_9564();
                                        else if (oreVal < 25) state = deep ? class_2246.field_29027.method_9564() : class_2246.field_10212.method_9564();
                                        else if (oreVal < 33) state = deep ? class_2246.field_29221.method_9564() : class_2246.field_27120.method_9564();
                                        else if (oreVal < 37) state = deep ? class_2246.field_29026.method_9564() : class_2246.field_10571.method_9564();
                                        else if (oreVal < 42) state = deep ? class_2246.field_29030.method_9564() : class_2246.field_10080.method_9564();
                                        else if (oreVal < 44) state = deep ? class_2246.field_29028.method_9564() : class_2246.field_10090.method_9564();
                                        else if (oreVal < 46 && y < 16) state = deep ? class_2246.field_29029.method_9564() : class_2246.field_10442.method_9564();
                                        else state = deep ? class_2246.field_28888.method_9564() : class_2246.field_10340.method_9564();
                                        chunk.method_12010(pos, state, 0);
                                        continue;
                                    }
                                }
                                // Non-wall levels, including every level above wallY, go to the
                                // bridge terrain helper, which writes into the chunk itself.
                                SpokelandsBridgesTerrain.generateBlock(chunk, pos, gx, y, gz, botY, topY, columnState);
                            }
                        } else if (gz >= 12590000 && gz < 12600000) {
                            // Rainbow rows, z 12590000..12599999: rolling terrain from
                            // getRainbowHeight with trees from the rainbow tree helper.
                            double targetHeight = unstableGen$getRainbowHeight(gx, gz);
                            int groundY = (int) Math.round(targetHeight);
                            for (int y = topY; y >= botY; y--) {
                                pos.method_10103(x, y, z);
                                // Trees are suppressed from z 12599970 onward, and a tree state is
                                // used only at or above the surface, so trunks never replace
                                // subsurface blocks. Each call rebuilds 121 cells, for every level
                                // of every column.
                                class_2680 treeState = (gz < 12599970) ? unstableGen$getRainbowTreeBlock(gx, y, gz, topY) : null;
                                if (treeState != null && y >= groundY) {
                                    chunk.method_12010(pos, treeState, 0);
                                } else {
                                    if (y > groundY) {
                                        if (y == groundY + 1) {
                                            long flowerHash = (gx * 31298711L) ^ (gz * 116129781L);
                                            // Uses the same column hash as the flower band. Below
                                            // 0.40 one of six plants is chosen by hash % 6, from
                                            // 0.40 up to 0.65 the cell gets field_10479, and
                                            // otherwise it is cleared.
                                            double frand = (Math.abs(flowerHash) % 100) / 100.0;
                                            if (frand < 0.65) {
                                                if (frand < 0.40) {
                                                    int flowerChoice = (int)(Math.abs(flowerHash) % 6);
                                                    class_2680 flower;
                                                    if (flowerChoice == 0) flower = class_2246.field_10226.method_9564();
                                                    else if (flowerChoice == 1) flower = class_2246.field_42734.method_9564();
                                                    else if (flowerChoice == 2) flower = class_2246.field_10182.method_9564();
                                                    else if (flowerChoice == 3) flower = class_2246.field_10449.method_9564();
                                                    else if (flowerChoice == 4) flower = class_2246.field_10554.method_9564();
                                                    else flower = class_2246.field_9995.method_9564();
                                                    chunk.method_12010(pos, flower, 0);
                                                } else {
                                                    chunk.method_12010(pos, class_2246.field_10479.method_9564(), 0);
                                                }
                                            } else {
                                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                            }
                                        } else {
                                            chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                        }
                                    } else if (y == groundY) {
                                        // Rainbow surfaces are field_10219 with three levels of
                                        // field_10566 beneath, then the ore table down to botY +
                                        // 5, then field_9987.
                                        chunk.method_12010(pos, class_2246.field_10219.method_9564(), 0);
                                    } else {
                                        if (y >= groundY - 3) chunk.method_12010(pos, class_2246.field_10566.method_9564(), 0);
                                        else if (y >= botY + 5) {
                                            boolean deep = y < 0;
                                            long oreHash = (gx * 31298711L) ^ (y * 999983L) ^ (gz * 116129781L);
                                            long oreVal = Math.abs(oreHash) % 1000;
                                            class_2680 state;
                                            if (oreVal < 15) state = deep ? class_2246.field_29219.method_9564() : class_2246.field_10418.method_9564();
                                            else if (oreVal < 25) state = deep ? class_2246.field_29027.method_9564() : class_2246.field_10212.method_9564();
                                            else if (oreVal < 33) state = deep ? class_2246.field_29221.method_9564() : class_2246.field_27120.method_9564();
                                            else if (oreVal < 37) state = deep ? class_2246.field_29026.method_9564() : class_2246.field_10571.method_9564();
                                            else if (oreVal < 42) state = deep ? class_2246.field_29030.method_9564() : class_2246.field_10080.method_9564();
                                            else if (oreVal < 44) state = deep ? class_2246.field_29028.method_9564() : class_2246.field_10090.method_9564();
                                            else if (oreVal < 46 && y < 16) state = deep ? class_2246.field_29029.method_9564() : class_2246.field_10442.method_9564();
                                            else state = deep ? class_2246.field_28888.method_9564() : class_2246.field_10340.method_9564();
                                            chunk.method_12010(pos, state, 0);
                                        } else chunk.method_12010(pos, class_2246.field_9987.method_9564(), 0);
                                    }
                                }
                            }
                        } else {
                            // The first 200 rows of the wave band, z 12558000..12558199, form an
                            // entrance slope from
                            // SpokelandsSurfaceFunction.getWaveylandsEntranceHeight with a
                            // 15-level field_10566 layer.
                            if (gz < 12558200) {
                                double targetHeight = SpokelandsSurfaceFunction.getWaveylandsEntranceHeight(gx, gz);
                                int groundY = (int) Math.round(targetHeight);
                                for (int y = topY; y >= botY; y--) {
                                    pos.method_10103(x, y, z);
                                    if (y > groundY) {
                                        if (y == groundY + 1) {
                                            long grassHash = (gx * 31298711L) ^ (gz * 116129781L);
                                            double grand = (Math.abs(grassHash) % 100) / 100.0;
                                            if (grand < 0.6) {
                                                if (grand < 0.2) {
                                                    chunk.method_12010(pos, class_2246.field_10479.method_9564(), 0);
                                                } else {
                                                    // A two-tall plant needs two levels: the lower half
                                                    // goes at y and the upper half at y + 1, but only
                                                    // when y + 1 is still inside the chunk; otherwise a
                                                    // single field_10479 is placed. The halves differ
                                                    // only in the class_2320.field_10929 property.
                                                    if (y + 1 <= topY) {
                                                        chunk.method_12010(pos, class_2246.field_10214.method_9564().method_11657(
                                                                class_2320.field_10929,
                                                                class_2756.field_12607), 0);
                                                        // The loop runs top-down, so level y + 1 was already
                                                        // cleared on the previous iteration; writing the
                                                        // upper half now replaces that cleared state.
                                                        // Reversing the loop would clear the upper half
                                                        // again.
                                                        class_2338 above = pos.method_10084();
                                                        chunk.method_12010(above, class_2246.field_10214.method_9564().method_11657(
                                                                class_2320.field_10929,
                                                                class_2756.field_12609), 0);
                                                    } else {
                                                        chunk.method_12010(pos, class_2246.field_10479.method_9564(), 0);
                                                    }
                                                }
                                            } else {
                                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                            }
                                        } else {
                                            chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                        }
                                    } else if (y == groundY) {
                                        chunk.method_12010(pos, class_2246.field_10219.method_9564(), 0);
                                    } else {
                                        if (y >= groundY - 15) chunk.method_12010(pos, class_2246.field_10566.method_9564(), 0);
                                        else if (y >= botY + 5) chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
                                        else chunk.method_12010(pos, class_2246.field_9987.method_9564(), 0);
                                    }
                                }
                            } else if (gz < 12559000) {
                                // Rows z 12558200..12558999: a flat floor topped by field_10219 at
                                // y 62 with field_10566 at 59..61, and ribbon shapes from
                                // isWaveylandsRibbon above it. Floor plants are written one level
                                // up, at y 63, which the top-down loop has already passed.
                                for (int y = topY; y >= botY; y--) {
                                    pos.method_10103(x, y, z);
                                    if (y <= 62) {
                                        if (y == 62) {
                                            chunk.method_12010(pos, class_2246.field_10219.method_9564(), 0);
                                            long grassHash = (gx * 31298711L) ^ (gz * 116129781L);
                                            double grand = (Math.abs(grassHash) % 100) / 100.0;
                                            if (grand < 0.6) {
                                                class_2338 above = pos.method_10084();
                                                if (grand < 0.2) {
                                                    chunk.method_12010(above, class_2246.field_10479.method_9564(), 0);
                                                } else {
                                                    // Here above is y 63, so the upper half at y 64
                                                    // needs 64 <= topY.
                                                    if (above.method_10264() + 1 <= topY) {
                                                        chunk.method_12010(above, class_2246.field_10214.method_9564().method_11657(
                                                                class_2320.field_10929,
                                                                class_2756.field_12607), 0);
                                                        chunk.method_12010(above.method_10084(), class_2246.field_10214.method_9564().method_11657(
                                                                class_2320.field_10929,
                                                                class_2756.field_12609), 0);
                                                    } else {
                                                        chunk.method_12010(above, class_2246.field_10479.method_9564(), 0);
                                                    }
                                                }
                                            }
                                        } else if (y >= 59) chunk.method_12010(pos, class_2246.field_10566.method_9564(), 0);
                                        else if (y >= botY + 5) chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
                                        else chunk.method_12010(pos, class_2246.field_9987.method_9564(), 0);
                                    } else {
                                        // Ribbon layering: the ribbon level with no ribbon above
                                        // is the surface, field_28681 or field_10219 depending on
                                        // a 2-D noise threshold of 0.25. The level under it gets
                                        // field_10566 when the level two above is open, and deeper
                                        // levels get field_10340.
                                        boolean inRibbon = SpokelandsSurfaceFunction.isWaveylandsRibbon(gx, y, gz);
                                        if (inRibbon) {
                                            boolean hasAbove = SpokelandsSurfaceFunction.isWaveylandsRibbon(gx, y + 1, gz);
                                            if (!hasAbove) {
                                                double mossNoise = GreatSeaTerrain.noise2D(gx * 0.03, gz * 0.03, 987654L);
                                                if (mossNoise > 0.25) {
                                                    chunk.method_12010(pos, class_2246.field_28681.method_9564(), 0);
                                                } else {
                                                    chunk.method_12010(pos, class_2246.field_10219.method_9564(), 0);
                                                }

                                                // Adding y to the hash lets ribbon surfaces stacked
                                                // in one column pick different plants.
                                                long grassHash = (gx * 31298711L) ^ (gz * 116129781L) ^ (y * 987123L);
                                                double grand = (Math.abs(grassHash) % 100) / 100.0;
                                                if (grand < 0.6) {
                                                    class_2338 above = pos.method_10084();
                                                    if (grand < 0.2) {
                                                        // Ribbon plants only go into cells that already pass
                                                        // method_26215. Because the loop runs top-down, the
                                                        // level above was written earlier in this pass, so a
                                                        // ribbon directly above blocks the plant.
                                                        if (chunk.method_8320(above).method_26215()) {
                                                            chunk.method_12010(above, class_2246.field_10479.method_9564(), 0);
                                                        }
                                                    } else {
                                                        if (above.method_10264() + 1 <= topY && chunk.method_8320(above).method_26215() && chunk.method_8320(above.method_10084()).method_26215()) {
                                                            chunk.method_12010(above, class_2246.field_10214.method_9564().method_11657(
                                                                    class_2320.field_10929,
                                                                    class_2756.field_12607), 0);
                                                            chunk.method_12010(above.method_10084(), class_2246.field_10214.method_9564().method_11657(
                                                                    class_2320.field_10929,
                                                                    class_2756.field_12609), 0);
                                                        } else if (chunk.method_8320(above).method_26215()) {
                                                            chunk.method_12010(above, class_2246.field_10479.method_9564(), 0);
                                                        }
                                                    }
                                                }
                                            } else {
                                                boolean hasAbove2 = SpokelandsSurfaceFunction.isWaveylandsRibbon(gx, y + 2, gz);
                                                if (!hasAbove2)
                                                    chunk.method_12010(pos, class_2246.field_10566.method_9564(), 0);
                                                else
                                                    chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
                                            }
                                        } else {
                                            // Non-ribbon levels above y 62 are cleared unless they
                                            // already hold field_10479 or field_10214 when the
                                            // loop reaches them.
                                            class_2680 bs = chunk.method_8320(pos);
                                            if (!bs.method_27852(class_2246.field_10479) && !bs.method_27852(class_2246.field_10214)) {
                                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Rows from z 12559000 up to the bridge rows: rolling terrain
                                // built from three sine products, with a shaft, a cave box and
                                // dark-forest trees.
                                double gxScaled1 = gx * 0.015;
                                double gzScaled1 = gz * 0.015;
                                double largeHills = Math.sin(gxScaled1) * Math.sin(gzScaled1) * 8.0;

                                double gxScaled2 = gx * 0.04;
                                double gzScaled2 = gz * 0.04;
                                double mediumHills = Math.sin(gxScaled2) * Math.cos(gzScaled2) * 4.0;

                                double gxScaled3 = gx * 0.08;
                                double gzScaled3 = gz * 0.08;
                                double smallHills = Math.cos(gxScaled3) * Math.sin(gzScaled3) * 1.5;

                                // The three terms have amplitudes 8, 4 and 1.5 around 62, so after
                                // rounding groundY stays within 49..76. getDarkforestTreeBlock
                                // repeats this formula to seat its trunks.
                                double targetHeight = 62.0 + largeHills + mediumHills + smallHills;
                                int groundY = (int) Math.round(targetHeight);

                                // entranceY applies the same three terms to fixed arguments. The
                                // sin(0.0) factors zero the first two, so it equals 62 plus 1.5 ×
                                // sin(1004760.0), rounded, and is the same for every column.
                                double largeEntrance = Math.sin(0.0) * Math.sin(188392.5) * 8.0;
                                double mediumEntrance = Math.sin(0.0) * Math.cos(502380.0) * 4.0;
                                double smallEntrance = Math.cos(0.0) * Math.sin(1004760.0) * 1.5;
                                int entranceY = (int) Math.round(62.0 + largeEntrance + mediumEntrance + smallEntrance);

                                // The 5×5 footprint x -1..3, z 12559499..12559503 forms a shaft
                                // from y -63 up to entranceY: field_10056 walls around a 3×3
                                // interior at x 0..2, z 12559500..12559502. Everything above
                                // entranceY in the footprint is cleared.
                                boolean inOuterWall = (gx >= -1 && gx <= 3 && gz >= 12559499 && gz <= 12559503);
                                boolean inInterior = (gx >= 0 && gx <= 2 && gz >= 12559500 && gz <= 12559502);

                                for (int y = topY; y >= botY; y--) {
                                    pos.method_10103(x, y, z);

                                    if (inOuterWall && y >= -63 && y <= topY) {
                                        if (y > entranceY) {
                                            chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                        } else if (y == entranceY) {
                                            // At entranceY the interior corner x 0, z 12559500
                                            // gets field_54723 and the rest of the footprint gets
                                            // field_10219.
                                            if (gx == 0 && gz == 12559500) {
                                                chunk.method_12010(pos, class_2246.field_54723.method_9564(), 0);
                                            } else {
                                                chunk.method_12010(pos, class_2246.field_10219.method_9564(), 0);
                                            }
                                        } else if (y >= entranceY - 2) {
                                            // On the two levels below the entrance, the interior
                                            // is open except the centre pillar at x 1, z 12559501,
                                            // and the ring is solid.
                                            if (inInterior) {
                                                boolean inPillar = (gx == 1 && gz == 12559501);
                                                if (inPillar) chunk.method_12010(pos, class_2246.field_10056.method_9564(), 0);
                                                else chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                            } else {
                                                chunk.method_12010(pos, class_2246.field_10056.method_9564(), 0);
                                            }
                                        } else {
                                            // Deeper interior: a solid floor at y -63, a solid
                                            // centre pillar, and eight cells around the pillar
                                            // that form a stair spiral, each with an index i from
                                            // 0 to 7 and a facing dir.
                                            if (inInterior) {
                                                if (y == -63) {
                                                    chunk.method_12010(pos, class_2246.field_10056.method_9564(), 0);
                                                } else {
                                                    boolean inPillar = (gx == 1 && gz == 12559501);
                                                    if (inPillar) {
                                                        chunk.method_12010(pos, class_2246.field_10056.method_9564(), 0);
                                                    } else {
                                                        int i = -1;
                                                        class_2350 dir = null;

                                                        if (gz == 12559500) {
                                                            if (gx == 0) { i = 0; dir = class_2350.field_11039; }
                                                            else if (gx == 1) { i = 1; dir = class_2350.field_11039; }
                                                            else if (gx == 2) { i = 2; dir = class_2350.field_11043; }
                                                        } else if (gx == 2) {
                                                            if (gz == 12559501) { i = 3; dir = class_2350.field_11043; }
                                                            else if (gz == 12559502) { i = 4; dir = class_2350.field_11034; }
                                                        } else if (gz == 12559502) {
                                                            if (gx == 1) { i = 5; dir = class_2350.field_11034; }
                                                            else if (gx == 0) { i = 6; dir = class_2350.field_11035; }
                                                        } else if (gx == 0 && gz == 12559501) {
                                                            i = 7; dir = class_2350.field_11035;
                                                        }

                                                        if (i != -1) {
                                                            // stepsFromTop counts levels below entranceY - 3,
                                                            // and posInLoop reduces it mod 8 into 0..7 even when
                                                            // it is negative. A cell holds field_10392 facing
                                                            // dir on levels where posInLoop equals its index, so
                                                            // one step per level circles the pillar every 8
                                                            // levels. Odd-index cells also get field_10056 one
                                                            // level lower. Example: 10 levels below entranceY -
                                                            // 3, posInLoop is 2, so only the i 2 cell holds a
                                                            // step.
                                                            int stepsFromTop = (entranceY - 3) - y;
                                                            int posInLoop = ((stepsFromTop % 8) + 8) % 8;

                                                            if (posInLoop == i) {
                                                                chunk.method_12010(pos, class_2246.field_10392.method_9564().method_11657(class_2510.field_11571, dir), 0);
                                                            } else if (i % 2 == 1 && posInLoop == (i + 1) % 8) {
                                                                chunk.method_12010(pos, class_2246.field_10056.method_9564(), 0);
                                                            } else {
                                                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                                            }
                                                        } else {
                                                            chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                                        }
                                                    }
                                                }
                                            } else {
                                                // A two-level opening at y -62 and -61 in the ring
                                                // cell x 0, z 12559503 leads out of the shaft
                                                // bottom. The cave box below measures its distances
                                                // from this same cell.
                                                if (gx == 0 && gz == 12559503 && (y == -62 || y == -61)) {
                                                    chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                                } else {
                                                    chunk.method_12010(pos, class_2246.field_10056.method_9564(), 0);
                                                }
                                            }
                                        }
                                    } else if (gz >= 12559000 && gz < 12570000 && y >= -63 && y <= 40) {
                                        // Levels -63..40 in rows z 12559000..12569999, outside the
                                        // shaft, form a cave: a noise floor, thin solid strands,
                                        // and cleared space. distToDoor is the horizontal distance
                                        // from the opening at x 0, z 12559503.
                                        double distToDoor = Math.sqrt(Math.pow(gx - 0, 2) + Math.pow(gz - 12559503, 2));

                                        int localFloorY = -63;
                                        // Floor height: beyond 6 blocks from the opening it is -63
                                        // plus the rounded positive noise mix; between 3 and 6 the
                                        // mix is scaled by (distToDoor - 3) / 3; within 3 it stays
                                        // at -63. A mix of 0 or less also leaves -63. Example:
                                        // distToDoor 4.5 with a mix of 4 gives -63 + round(4 ×
                                        // 0.5) = -61.
                                        if (distToDoor > 6.0) {
                                            double n1 = GreatSeaTerrain.noise2D(gx * 0.02, gz * 0.02, 12345L);
                                            double n2 = GreatSeaTerrain.noise2D(gx * 0.08, gz * 0.08, 54321L);
                                            double combined = (n1 + 0.5) * 4.0 + (n2 * 1.5);
                                            if (combined > 0) localFloorY = -63 + (int) Math.round(combined);
                                        } else if (distToDoor > 3.0) {
                                            double n1 = GreatSeaTerrain.noise2D(gx * 0.02, gz * 0.02, 12345L);
                                            double n2 = GreatSeaTerrain.noise2D(gx * 0.08, gz * 0.08, 54321L);
                                            double combined = (n1 + 0.5) * 4.0 + (n2 * 1.5);
                                            if (combined > 0) {
                                                double blend = (distToDoor - 3.0) / 3.0;
                                                localFloorY = -63 + (int) Math.round(combined * blend);
                                            }
                                        }

                                        if (y <= localFloorY) {
                                            if (y == localFloorY) {
                                                // The floor's top level picks one of three states by
                                                // a 2-D noise, and the levels below it pick one of
                                                // two; the continue then skips the strand test.
                                                double mixNoise = GreatSeaTerrain.noise2D(gx * 0.1, gz * 0.1, 54321L);
                                                if (mixNoise > -0.2) {
                                                    chunk.method_12010(pos, class_2246.field_37576.method_9564(), 0);
                                                } else if (mixNoise > -0.5) {
                                                    chunk.method_12010(pos, class_2246.field_29222.method_9564(), 0);
                                                } else {
                                                    chunk.method_12010(pos, class_2246.field_28900.method_9564(), 0);
                                                }
                                            } else {
                                                double mixNoise = GreatSeaTerrain.noise2D(gx * 0.1, gz * 0.1, 12345L);
                                                if (mixNoise > 0.0) {
                                                    chunk.method_12010(pos, class_2246.field_28900.method_9564(), 0);
                                                } else {
                                                    chunk.method_12010(pos, class_2246.field_29222.method_9564(), 0);
                                                }
                                            }
                                            continue;
                                        }

                                        double freq = 0.012;
                                        // Two pairs of 3-D noise fields. A cell lies in a strand
                                        // where both fields of a pair are near zero, that is,
                                        // where their squared sum is below a threshold of 0.0069
                                        // shifted by thickNoise × 0.0035. Strands are dropped
                                        // within 4 blocks of the opening, and all non-strand cells
                                        // are cleared.
                                        double n1 = GreatSeaTerrain.noise3D(gx * freq, y * freq, gz * freq, 123L);
                                        double n2 = GreatSeaTerrain.noise3D(gx * freq, y * freq, gz * freq, 456L);
                                        double distSq1 = n1 * n1 + n2 * n2;

                                        double n3 = GreatSeaTerrain.noise3D(gx * freq, y * freq, gz * freq, 111L);
                                        double n4 = GreatSeaTerrain.noise3D(gx * freq, y * freq, gz * freq, 222L);
                                        double distSq2 = n3 * n3 + n4 * n4;

                                        double thickNoise = GreatSeaTerrain.noise3D(gx * 0.01, y * 0.01, gz * 0.01, 789L);
                                        double threshold = 0.0069 + (thickNoise * 0.0035);

                                        if ((distSq1 < threshold || distSq2 < threshold) && distToDoor > 4.0) {
                                            double blockNoise = GreatSeaTerrain.noise3D(gx * 0.1, y * 0.1, gz * 0.1, 999L);
                                            class_2680 nState;
                                            if (blockNoise > 0.4) nState = class_2246.field_37576.method_9564();
                                            else if (blockNoise > 0.1) nState = class_2246.field_29222.method_9564();
                                            else if (blockNoise > -0.2) nState = class_2246.field_28900.method_9564();
                                            else nState = class_2246.field_28888.method_9564();

                                            chunk.method_12010(pos, nState, 0);
                                        } else {
                                            chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                        }
                                    } else {
                                        // Outside the shaft and the cave box the column gets
                                        // field_10219-topped terrain at groundY. The tree helper
                                        // is asked for every level, but its state is only used at
                                        // or above the surface.
                                        class_2680 treeState = unstableGen$getDarkforestTreeBlock(world, worldSeed, gx, y, gz);

                                        if (treeState != null && y >= groundY) {
                                            chunk.method_12010(pos, treeState, 0);
                                        } else if (y > groundY) {
                                            if (y == groundY + 1) {
                                                long grassHash = (gx * 31298711L) ^ (gz * 116129781L);
                                                double grand = (Math.abs(grassHash) % 100) / 100.0;
                                                if (grand < 0.6) {
                                                    if (grand < 0.2) {
                                                        chunk.method_12010(pos, class_2246.field_10479.method_9564(), 0);
                                                    } else {
                                                        if (y + 1 <= topY) {
                                                            chunk.method_12010(pos, class_2246.field_10214.method_9564().method_11657(
                                                                    class_2320.field_10929,
                                                                    class_2756.field_12607), 0);
                                                            class_2338 above = pos.method_10084();
                                                            chunk.method_12010(above, class_2246.field_10214.method_9564().method_11657(
                                                                    class_2320.field_10929,
                                                                    class_2756.field_12609), 0);
                                                        } else {
                                                            chunk.method_12010(pos, class_2246.field_10479.method_9564(), 0);
                                                        }
                                                    }
                                                } else {
                                                    chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                                }
                                            } else {
                                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                            }
                                        } else if (y == groundY) {
                                            chunk.method_12010(pos, class_2246.field_10219.method_9564(), 0);
                                        } else {
                                            // 15 levels of field_10566 under the surface, then
                                            // field_10340 down to botY + 5, then field_9987.
                                            if (y >= groundY - 15) chunk.method_12010(pos, class_2246.field_10566.method_9564(), 0);
                                            else if (y >= botY + 5) chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
                                            else chunk.method_12010(pos, class_2246.field_9987.method_9564(), 0);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (gz >= 12600000 && gz < 12620000) {
                        // groundY comes from the rolling ravenger height. mountainTopY is the
                        // highest butte level over this column, or 0 when no butte covers it or
                        // the row lies before z 12600200.
                        double targetHeight = unstableGen$getRavengerHeight(gx, gz);
                        int groundY = (int) Math.round(targetHeight);
                        double mountainTopY = unstableGen$getMountainHeight(gx, gz);

                        for (int y = topY; y >= botY; y--) {
                            pos.method_10103(x, y, z);

                            // A roof strip spans z 12600700..12600900. Its thickness fades
                            // linearly to zero over the first and last 50 rows. Example: gz
                            // 12600725 gives fade 0.5, which halves the 3..9-block thickness.
                            if (gz >= 12600700 && gz <= 12600900) {
                                double fade = 1.0;
                                if (gz < 12600750) fade = (double)(gz - 12600700) / 50.0;
                                else if (gz > 12600850) fade = (double)(12600900 - gz) / 50.0;

                                if (fade > 0.0) {
                                    // The roof centre sits at 265 or 15 below the chunk top,
                                    // whichever is lower, and waves by up to ±16 with x and z.
                                    double targetRoofY = Math.min(265.0, topY - 15.0);
                                    double roofBase = targetRoofY + Math.sin(gx * 0.06) * Math.cos(gz * 0.06) * 10.0 + Math.cos(gx * 0.03) * 6.0;
                                    double thickness = (6.0 + Math.sin(gx * 0.04) * 3.0) * fade;
                                    int rLow = (int) Math.round(roofBase - (thickness / 2.0));
                                    int rHigh = (int) Math.round(roofBase + (thickness / 2.0));

                                    // Roof levels take priority over buttes and terrain, and the
                                    // continue skips the rest of that level.
                                    if (y >= rLow && y <= rHigh) {
                                        chunk.method_12010(pos, class_2246.field_10344.method_9564(), 0);
                                        continue;
                                    }
                                }
                            }

                            // Butte levels run from the surface up to mountainTopY.
                            // getMountainHeight only returns whole levels, so comparing the
                            // integer y with it is exact.
                            if (mountainTopY > 0 && y >= groundY && y <= mountainTopY) {
                                chunk.method_12010(pos, unstableGen$getMountainBlock(gx, y, gz), 0);
                            } else if (y > groundY) {
                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                            } else if (y == groundY) {
                                // The surface alternates between two states by the parity of a
                                // per-column hash, so each appears on about half the columns.
                                long surfaceHash = (gx * 739391L) ^ (gz * 91873111L);
                                if ((Math.abs(surfaceHash) % 2) == 0) {
                                    chunk.method_12010(pos, class_2246.field_10534.method_9564(), 0);
                                } else {
                                    chunk.method_12010(pos, class_2246.field_10344.method_9564(), 0);
                                }
                            } else {
                                // Five levels of field_10344, groundY - 4 .. groundY - 1, then the
                                // ore table down to botY + 5, then field_9987.
                                if (y >= groundY - 4) chunk.method_12010(pos, class_2246.field_10344.method_9564(), 0);
                                else if (y >= botY + 5) {
                                    boolean deep = y < 0;
                                    long oreHash = (gx * 31298711L) ^ (y * 999983L) ^ (gz * 116129781L);
                                    long oreVal = Math.abs(oreHash) % 1000;
                                    class_2680 state;
                                    if (oreVal < 15) state = deep ? class_2246.field_29219.method_9564() : class_2246.field_10418.method_9564();
                                    else if (oreVal < 25) state = deep ? class_2246.field_29027.method_9564() : class_2246.field_10212.method_9564();
                                    else if (oreVal < 33) state = deep ? class_2246.field_29221.method_9564() : class_2246.field_27120.method_9564();
                                    else if (oreVal < 37) state = deep ? class_2246.field_29026.method_9564() : class_2246.field_10571.method_9564();
                                    else if (oreVal < 42) state = deep ? class_2246.field_29030.method_9564() : class_2246.field_10080.method_9564();
                                    else if (oreVal < 44) state = deep ? class_2246.field_29028.method_9564() : class_2246.field_10090.method_9564();
                                    else if (oreVal < 46 && y < 16) state = deep ? class_2246.field_29029.method_9564() : class_2246.field_10442.method_9564();
                                    else state = deep ? class_2246.field_28888.method_9564() : class_2246.field_10340.method_9564();
                                    chunk.method_12010(pos, state, 0);
                                } else chunk.method_12010(pos, class_2246.field_9987.method_9564(), 0);
                            }
                        }
                    }

                    // Warpforest rows, z 12620000..12669999: rolling terrain from
                    // getWarpforestHeight beneath giant trees.
                    if (gz >= 12620000 && gz < 12670000) {
                        double targetHeight = unstableGen$getWarpforestHeight(gx, gz);
                        int groundY = (int) Math.round(targetHeight);

                        for (int y = topY; y >= botY; y--) {
                            pos.method_10103(x, y, z);
                            // The tree helper is checked first on every level, including levels
                            // below ground, so trunks and root flares can replace terrain.
                            class_2680 treeState = unstableGen$getWarpforestTreeBlock(worldSeed, gx, y, gz);
                            if (treeState != null) {
                                chunk.method_12010(pos, treeState, 0);
                            } else if (y > groundY) {
                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                            } else if (y == groundY) {
                                // At the surface, a tree's ground patch supplies the state.
                                // Elsewhere the surface is field_22113, and 12% of columns get a
                                // plant on the next level up when no tree state belongs there: 8%
                                // field_22116 and 4% field_22114.
                                class_2680 groundDecor = unstableGen$getWarpforestGroundBlock(worldSeed, gx, gz);
                                if (groundDecor != null) {
                                    chunk.method_12010(pos, groundDecor, 0);
                                } else {
                                    chunk.method_12010(pos, class_2246.field_22113.method_9564(), 0);
                                    long plantHash = worldSeed ^ (gx * 739391L) ^ (gz * 91873111L);
                                    double prand = (Math.abs(plantHash) % 100) / 100.0;
                                    if (prand < 0.12 && unstableGen$getWarpforestTreeBlock(worldSeed, gx, y + 1, gz) == null) {
                                        // The loop is top-down and has already visited y + 1, so
                                        // this write is not overwritten. pos is moved up here, but
                                        // the next iteration resets it.
                                        pos.method_10103(x, y + 1, z);
                                        if (prand < 0.08) chunk.method_12010(pos, class_2246.field_22116.method_9564(), 0);
                                        else chunk.method_12010(pos, class_2246.field_22114.method_9564(), 0);
                                    }
                                }
                            } else {
                                // Five levels of field_10515 under the surface, then field_10340
                                // down to botY + 5, then field_9987.
                                if (y >= groundY - 4) chunk.method_12010(pos, class_2246.field_10515.method_9564(), 0);
                                else if (y >= botY + 5) chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
                                else chunk.method_12010(pos, class_2246.field_9987.method_9564(), 0);
                            }
                        }
                    }
                }
            }

            // Second pass, after every column is written: in wave rows before the bridge rows,
            // field_10566 or field_10340 that touches an air-like neighbour above or to the side
            // becomes field_10219. It runs separately so that each probe sees the finished
            // columns.
            class_2338.class_2339 pos2 = new class_2338.class_2339();

            for (int x = 0; x < 16; x++) {
                int gx = chunk.method_12004().method_8326() + x;
                for (int z = 0; z < 16; z++) {
                    int gz = startZ + z;
                    if (gz >= 12558000 && gz < 12600000) {
                        // Bridge and rainbow rows are excluded from the exposure pass.
                        if (gz >= 12580000 && gz < 12600000)
                            continue;
                        for (int y = topY; y >= botY; y--) {
                            pos2.method_10103(x, y, z);
                            class_2680 bs = chunk.method_8320(pos2);
                            if ((bs.method_27852(class_2246.field_10566) || bs.method_27852(class_2246.field_10340))
                                    && unstableGen$isExposedToAir(world, gx, y, gz, topY)) {
                                chunk.method_12010(pos2, class_2246.field_10219.method_9564(), 0);
                            }
                        }
                    }
                }
            }

            // Houses are added after the terrain, for chunks touching the bridge rows.
            if ((startZ + 15 >= 12580000) && (startZ < 12590000)) {
                SpokelandsBridgesTerrain.generateHouses(world, chunk);
            }

            // The original method_12102 body never runs for chunks touching a band.
            ci.cancel();
            return;
        }

        // A chunk touching any band has already returned, so only chunks lying wholly in rows
        // 12555000..12555999, between the flower and wart bands, can satisfy this test. They are
        // cancelled with nothing written.
        if (startZ + 15 >= 12552000 && startZ < 12670000 && (startZ + 15 < 12556000 || startZ >= 12558000)) {
            ci.cancel();
            return;
        }

        // Chunks starting at x 12575000..12579999 are rebuilt column by column from the top:
        // fluids are cleared, the first level holding a non-empty state that is not a class_2261
        // becomes field_10491, and every level below it becomes field_10340, empty ones included.
        if (chunk.method_12004().method_8326() >= 12575000 && chunk.method_12004().method_8326() < 12580000) {
            int botY = chunk.method_31607();
            int topY = botY + chunk.method_31605() - 1;
            class_2338.class_2339 pos = new class_2338.class_2339();
            // Strip fluids, put a cover block on each column's top and fill everything below it with stone
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    boolean isExposed = true;
                    for (int y = topY; y >= botY; y--) {
                        pos.method_10103(x, y, z);
                        class_2680 bs = chunk.method_8320(pos);
                        if (bs.method_27852(class_2246.field_10382) || bs.method_27852(class_2246.field_10164)) {
                            chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                            // bs is replaced locally so the tests below treat the drained cell as
                            // empty.
                            bs = class_2246.field_10124.method_9564();
                        }
                        // class_2261 blocks never count as the top; above the top they are
                        // cleared, and below it they are replaced with field_10340.
                        if (!bs.method_26215() && !(bs.method_26204() instanceof class_2261)) {
                            if (isExposed) {
                                chunk.method_12010(pos, class_2246.field_10491.method_9564(), 0);
                                isExposed = false;
                            } else {
                                chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
                            }
                        } else if (!isExposed) {
                            chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
                        } else {
                            if (!bs.method_26215()) {
                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                            }
                        }
                    }
                }
            }
            // Cancels after rewriting; execution then reaches the later x tests, whose ranges do
            // not include this chunk.
            ci.cancel();
        }

        // Chunks starting at x 12630000..12649999 skip method_12102 entirely and receive no
        // writes.
        if (chunk.method_12004().method_8326() >= 12630000 && chunk.method_12004().method_8326() < 12650000) {
            ci.cancel();
        }

        if (chunk.method_12004().method_8326() >= 12800902) {
            int startX = chunk.method_12004().method_8326();
            // Only the chunk starting at x 12803488, z 17550816 queues this task. The lambda is
            // added to SelveTorMod.SERVER_TASKS, not run here. When it runs, it does nothing if no
            // server is cached or the world lookup returns null, and a failing command is logged
            // rather than rethrown.
            if (startX == 12803488 && startZ == 17550816) {
                SelveTorMod.SERVER_TASKS.offer(() -> {
                    MinecraftServer server = SelveTorMod.CACHED_SERVER;
                    if (server != null) {
                        class_3218 w = server.method_3847(class_1937.field_25179);
                        if (w != null) {
                            String cmd = "place structure minecraft:desert_pyramid 12803498 102 17550821";
                            try {
                                server.method_3734().method_9235()
                                        .execute(cmd, server.method_3739().method_9227(w).method_9217());
                            } catch (Exception e) {
                                SelveTorMod.LOGGER.error("Failed to place pyramid at 12803498 102 17550821", e);
                            }
                        }
                    }
                });
            }

            // Only chunks starting at x 12801940 or beyond are rewritten. Each column is handled
            // by its own world x because the strip boundary at 12802100 falls inside the chunk
            // starting at 12802096.
            if (startX >= 12801940) {
                int botY = chunk.method_31607();
                int topY = botY + chunk.method_31605() - 1;
                class_2338.class_2339 pos = new class_2338.class_2339();
                for (int x = 0; x < 16; x++) {
                    int gx = startX + x;
                    if (gx >= 12802100) {
                        // Past the water strip: drain all fluids
                        for (int z = 0; z < 16; z++) {
                            for (int y = botY; y <= topY; y++) {
                                pos.method_10103(x, y, z);
                                class_2680 bs = chunk.method_8320(pos);
                                if (bs.method_27852(class_2246.field_10382) || bs.method_27852(class_2246.field_10164)) {
                                    chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                }
                            }
                        }
                    } else {
                        // Water strip: water at y 60..62, everything else cleared
                        for (int z = 0; z < 16; z++) {
                            for (int y = botY; y <= topY; y++) {
                                pos.method_10103(x, y, z);
                                class_2680 bs = chunk.method_8320(pos);
                                // Water goes only on levels 60..62 and only where it is not
                                // already field_10382, making the strip three levels deep. Every
                                // other non-empty cell in these columns is cleared, including
                                // terrain below the water.
                                if (y >= 60 && y <= 62) {
                                    if (!bs.method_27852(class_2246.field_10382)) {
                                        chunk.method_12010(pos, class_2246.field_10382.method_9564(), 0);
                                    }
                                } else if (!bs.method_26215()) {
                                    chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                }
                            }
                        }
                    }
                }
            }
            // Every chunk starting at x 12800902 or beyond is cancelled, whether or not it was
            // rewritten.
            ci.cancel();
        }
    }

    /**
     * When UnstableConfig.removeVillages is set and any structure key in the chunk has a registry
     * id containing "village", this handler replaces both of the chunk's structure maps with empty
     * maps through method_12034 and method_12183.
     */
    @Inject(method = "method_12102", at = @At("HEAD"), cancellable = true)
    private void unstableGen$removeConfigStructures(class_5281 world, class_2791 chunk, class_5138 structureAccessor,
            CallbackInfo ci) {
        int startZ = chunk.method_12004().method_8328();
        // Chunks touching rows 12580000..12589999 return before the config is read.
        if (startZ + 15 >= 12580000 && startZ < 12590000) {
            return;
        }

        UnstableConfig cfg = UnstableConfig.getInstance();
        if (!cfg.removeVillages)
            return;

        // One match is enough: the loop stops at the first matching id, and then every structure
        // in the chunk is removed, not only the matching one.
        boolean shouldWipe = false;
        for (Map.Entry<class_3195, class_3449> entry : chunk.method_12016().entrySet()) {
            class_3195 structure = entry.getKey();
            // The match is a substring test on the structure's full id string, namespace included.
            // Its type would not do: villages are jigsaw structures.
            String id = world.method_30349().method_30530(class_7924.field_41246).method_10221(structure).toString();

            if (id.contains("village")) {
                shouldWipe = true;
                break;
            }
        }

        if (shouldWipe) {
            // Immutable empty maps replace the chunk's maps; this happens before the original body
            // runs.
            chunk.method_12034(Collections.emptyMap());
            chunk.method_12183(Collections.emptyMap());
        }
    }

    /**
     * Scans every cell of the chunk after method_12102 returns and clears field_48851 cells. With
     * removeVaults set, every such cell is cleared; with only removeOminousVaults set, only those
     * whose state text contains ominous=true.
     */
    @Inject(method = "method_12102", at = @At("RETURN"))
    private void unstableGen$vaultCleanup(class_5281 world, class_2791 chunk,
                                          class_5138 structureAccessor,
                                          CallbackInfo ci) {
        UnstableConfig cfg = UnstableConfig.getInstance();
        // With both options off, the full scan of 256 × height cells is skipped.
        if (!cfg.removeOminousVaults && !cfg.removeVaults) return;

        int botY = chunk.method_31607();
        int topY = botY + chunk.method_31605() - 1;
        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = botY; y <= topY; y++) {
                    pos.method_10103(x, y, z);
                    class_2680 bs = chunk.method_8320(pos);

                    if (bs.method_27852(class_2246.field_48851)) {
                        // The flag is read from the state's toString text. removeVaults is tested
                        // first, so with both options on every match is cleared.
                        boolean isOminous = bs.toString().contains("ominous=true");

                        if (cfg.removeVaults) {
                            chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                        } else if (cfg.removeOminousVaults && isOminous) {
                            chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties both structure maps for chunks in the beach rings of the donut, for chunks starting
     * at x 12580000..12599999, and for chunks touching z 12552000..12599999 except those touching
     * the bridge rows. All tests use the chunk's start coordinates only.
     */
    @Inject(method = "method_12102", at = @At("HEAD"), cancellable = true)
    private void unstableGen$beachStructureCleanup(class_5281 world,
                                                   class_2791 chunk,
                                                   class_5138 structureAccessor,
                                                   CallbackInfo ci) {
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();

        // The donut is x -1000821..-250000 by z -350821..350821. The beach rings are its edges,
        // each 821 wide: x -250821..-250000 and -1000821..-1000000 on the x sides, and z beyond
        // ±350000 on the z sides. The int starts are compared with double constants.
        boolean inXDonut = (startX >= -1000821.0 && startX <= -250000.0);
        boolean inZDonut = (startZ >= -350821.0 && startZ <= 350821.0);

        boolean isXBeach = inXDonut && inZDonut && ((startX >= -250821.0) || (startX <= -1000000.0));
        boolean isZBeach = inXDonut && inZDonut && ((startZ <= -350000.0) || (startZ >= 350000.0));

        boolean isRepeatingFarlands = startX >= 12580000 && startX < 12600000;

        boolean isSpokelands = (startZ + 15 >= 12552000) && (startZ < 12600000);
        boolean isSpokelandsBridges = (startZ + 15 >= 12580000) && (startZ < 12590000);

        if (isXBeach || isZBeach || isRepeatingFarlands || (isSpokelands && !isSpokelandsBridges)) {
            chunk.method_12034(Collections.emptyMap());
            chunk.method_12183(Collections.emptyMap());
        }
    }

    /**
     * Runs after method_12102 returns and applies independent region passes in sequence. The tests
     * do not return, so a chunk matching several regions gets each pass in the order written.
     */
    @Inject(method = "method_12102", at = @At("RETURN"))
    private void unstableGen$farlandsPostFeatureCleanup(class_5281 world,
                                                        class_2791 chunk,
                                                        class_5138 structureAccessor,
                                                        CallbackInfo ci) {
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        int botY = chunk.method_31607();
        int topY = botY + chunk.method_31605() - 1;

        // Only for dimensions whose bottom reaches y -100 or lower. Levels from botY to -508 are
        // forced to field_9987, and levels -507..-480 that are empty or hold either fluid become
        // the column's base state.
        if (botY <= -100) {
            class_2338.class_2339 pos = new class_2338.class_2339();
            for (int x = 0; x < 16; x++) {
                int gx = startX + x;
                for (int z = 0; z < 16; z++) {
                    int gz = startZ + z;

                    // The noise is sampled once per column at x/30, z/30, so the whole layer in a
                    // column uses one state: field_10114 where the noise exceeds 0.65, field_37576
                    // otherwise.
                    double soulNoise = GreatSeaTerrain.noise2D(gx / 30.0, gz / 30.0, 4444L);
                    boolean soul = soulNoise > 0.65;
                    class_2680 base = soul ? class_2246.field_10114.method_9564() : class_2246.field_37576.method_9564();

                    for (int y = botY; y <= -508; y++) {
                        pos.method_10103(x, y, z);
                        if (!chunk.method_8320(pos).method_27852(class_2246.field_9987)) {
                            chunk.method_12010(pos, class_2246.field_9987.method_9564(), 0);
                        }
                    }

                    for (int y = -507; y <= -480; y++) {
                        pos.method_10103(x, y, z);
                        class_2680 bs = chunk.method_8320(pos);
                        if (bs.method_26215() || bs.method_27852(class_2246.field_10164) || bs.method_27852(class_2246.field_10382)) {
                            chunk.method_12010(pos, base, 0);
                        }
                    }
                }
            }
        }

        // The chunk starting at x 12799984 is the source. Its whole contents are copied into a
        // flat array and stored under its z index for the decay chunks at x 12800000..12801999.
        if (startX == 12799984) {
            int cz = Math.floorDiv(startZ, 16);
            class_2680[] cache = new class_2680[256 * chunk.method_31605()];
            class_2338.class_2339 pos = new class_2338.class_2339();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    for (int y = botY; y <= topY; y++) {
                        pos.method_10103(x, y, z);
                        // Packs x into bits 0..3, z into bits 4..7 and the level offset above.
                        // Example: x 3, z 5, level botY + 2 gives 3 | 80 | 512 = 595.
                        int idx = x | (z << 4) | ((y - botY) << 8);
                        cache[idx] = chunk.method_8320(pos);
                    }
                }
            }
            unstableGen$decaySourceCache.put(cz, cache);
        }

        // Rebuilds each cell of chunks starting at x 12800000..12801999 from the snapshot of the
        // same z row, copying from source column 12799984 + x. The same 16-column slice therefore
        // repeats along x, and blocks are removed with a chance that grows with x.
        if (startX >= 12800000 && startX < 12802000) {
            class_2338.class_2339 pos = new class_2338.class_2339();

            // Same z index as the source computed, so a decay chunk only finds a snapshot when the
            // source chunk of its row has already finished.
            int cz = Math.floorDiv(startZ, 16);
            class_2680[] cache = unstableGen$decaySourceCache.get(cz);

            for (int x = 0; x < 16; x++) {
                int gx = startX + x;
                int srcGx = 12799984 + x;

                for (int z = 0; z < 16; z++) {
                    int gz = startZ + z;

                    // fadeAlpha is 0 up to x 12800800, then rises linearly to 1 at x 12802000.
                    // Example: x 12801400 gives 0.5.
                    double fadeAlpha = (gx - 12800800.0) / 1200.0;
                    fadeAlpha = Math.max(0.0, Math.min(1.0, fadeAlpha));

                    // Cell size grows from 1 to 32 as 32^alpha, truncated. At alpha 0.5 it is
                    // about 5.66, so 5.
                    double cellSizeD = Math.pow(32.0, fadeAlpha);
                    int cellSize = Math.max(1, (int) cellSizeD);

                    // steepness is 2.5 × alpha²: 0 up to x 12800800, so every block survives
                    // there, and 0.625 at alpha 0.5.
                    double steepness = fadeAlpha * fadeAlpha * 2.5;

                    int fallbackSurfY = -999;
                    class_2680 topBlock = class_2246.field_10219.method_9564();
                    class_2680 fillBlock = class_2246.field_10340.method_9564();

                    // Without a snapshot for this row, a synthetic column is built from a 64-bit
                    // mix of the row's z index: a top near 200..230, sine noise, one of five
                    // shapes, a ramp on every third row, and a surface and fill pair.
                    if (cache == null) {
                        int czDecay = Math.floorDiv(gz, 16);
                        // Alternating xor-shifts and multiplications scramble the row index, so
                        // neighbouring rows get unrelated values.
                        long hd = 0x78b5a92462b4fL ^ (czDecay * 2246822519L);
                        hd ^= hd >>> 17;
                        hd *= 0xbf58476d1ce4e5b9L;
                        hd ^= hd >>> 31;
                        hd *= 0x94d049bb133111ebL;
                        hd ^= hd >>> 33;

                        // tH turns the low 31 bits into a 0..1 fraction; rand1..rand4 are four
                        // 16-bit slices of the same hash, each scaled to 0..1 by the & 0xFFFF
                        // mask.
                        double tH = (hd & 0x7FFFFFFF) / 2147483647.0;
                        double pillarTop = 200.0 + tH * 30.0;
                        double rand1 = (hd & 0xFFFF) / 65535.0;
                        double rand2 = ((hd >> 16) & 0xFFFF) / 65535.0;
                        double rand3 = ((hd >> 32) & 0xFFFF) / 65535.0;
                        double rand4 = ((hd >> 48) & 0xFFFF) / 65535.0;

                        double f1 = 0.04 + rand1 * 0.06;
                        double a1 = 4.0 + rand2 * 15.0;
                        double f2 = 0.15 + rand3 * 0.10;
                        double a2 = 1.0 + rand4 * 5.0;
                        double px1 = rand2 * 100.0;
                        double pz1 = rand3 * 100.0;
                        double px2 = rand4 * 100.0;
                        double pz2 = rand1 * 100.0;

                        // Uses srcGx, the matching source column, so synthetic rows also repeat
                        // every 16 columns along x.
                        double tNoise = a1 * Math.sin((srcGx + px1) * f1) * Math.cos((gz + pz1) * f1)
                                + a2 * Math.sin((srcGx + px2) * f2) * Math.cos((gz + pz2) * f2);

                        // rand1 × 5, truncated, selects shape 0..4. rand1 reaches exactly 1.0 only
                        // for the slice 0xFFFF; that gives 5, which falls into the else branch
                        // like shape 4.
                        int archetype = (int) (rand1 * 5);
                        if (archetype == 0) {
                            tNoise *= 0.3;
                        } else if (archetype == 1) {
                            tNoise = tNoise * 2.5 + 5.0;
                        } else if (archetype == 2) {
                            tNoise = -Math.abs(tNoise) * 2.0;
                        } else if (archetype == 3) {
                            tNoise *= 1.2;
                        } else {
                            double f3 = 0.4 + rand1 * 0.2;
                            double a3 = 3.0 + rand2 * 3.0;
                            tNoise += a3 * Math.sin((srcGx + px1) * f3) * Math.cos((gz + pz1) * f3);
                        }

                        double terrainHeight = pillarTop + tNoise;

                        // On every third row, where floorMod is 2, the surface drops 2.5 per block
                        // toward the row's low z edge: 37.5 at local z 0 and nothing at 15.
                        int patternZ = Math.floorMod(czDecay, 3);
                        if (patternZ == 2) {
                            int localZ = gz - (czDecay * 16);
                            terrainHeight -= (15 - localZ) * 2.5;
                        }

                        // The cast truncates toward zero to a whole level.
                        fallbackSurfY = (int) terrainHeight;

                        // hash % 20 selects the surface pair: 8 picks one pair, 9 and 19 another,
                        // 5 and 6 only change the top, 17 changes only the top to another state,
                        // and all other values keep field_10219 over field_10340.
                        int biomeIdx = (int) (Math.abs(hd) % 20);
                        if (biomeIdx == 8) {
                            topBlock = class_2246.field_10102.method_9564();
                            fillBlock = class_2246.field_9979.method_9564();
                        } else if (biomeIdx == 9 || biomeIdx == 19) {
                            topBlock = class_2246.field_10534.method_9564();
                            fillBlock = class_2246.field_10415.method_9564();
                        } else if (biomeIdx == 5 || biomeIdx == 6) {
                            topBlock = class_2246.field_10491.method_9564();
                        } else if (biomeIdx == 17) {
                            topBlock = class_2246.field_10402.method_9564();
                        }
                    }

                    for (int y = botY; y <= topY; y++) {
                        pos.method_10103(x, y, z);

                        class_2680 srcBs = null;

                        if (cache != null) {
                            int idx = x | (z << 4) | ((y - botY) << 8);
                            srcBs = cache[idx];
                        } else {
                            // Synthetic column: the top state at fallbackSurfY, four levels of
                            // fill beneath, field_10340 below that, and cleared above.
                            if (y <= fallbackSurfY) {
                                if (y == fallbackSurfY) {
                                    srcBs = topBlock;
                                } else if (y >= fallbackSurfY - 4) {
                                    srcBs = fillBlock;
                                } else {
                                    srcBs = class_2246.field_10340.method_9564();
                                }
                            } else {
                                srcBs = class_2246.field_10124.method_9564();
                            }
                        }

                        // A null snapshot entry counts as a clear cell.
                        if (srcBs == null)
                            srcBs = class_2246.field_10124.method_9564();

                        // field_10164 in the source is never copied and clears the target instead.
                        // Clear source cells only write where the target is not already empty.
                        if (srcBs.method_27852(class_2246.field_10164)) {
                            chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                        } else if (srcBs.method_26215()) {
                            if (!chunk.method_8320(pos).method_26215()) {
                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                            }
                        } else {
                            // Each axis measures the distance to the nearest cell boundary,
                            // 0..cellSize/2, and the three are combined by maximum. Survival is 1
                            // - dist × steepness, so blocks on cell boundaries always survive and
                            // blocks deeper inside are removed more often. Example: cellSize 5 and
                            // modX 2 give distX 2; with steepness 0.625, survival is 1 - 1.25,
                            // clamped to 0. With cellSize 1 every distance is 0.
                            int modX = Math.floorMod(gx, cellSize);
                            int modZ = Math.floorMod(gz, cellSize);
                            int modY = Math.floorMod(y, cellSize);
                            int distX = Math.min(modX, cellSize - modX);
                            int distZ = Math.min(modZ, cellSize - modZ);
                            int distY = Math.min(modY, cellSize - modY);
                            int chebDist = Math.max(distX, Math.max(distY, distZ));
                            double survivalProb = Math.max(0.0, 1.0 - chebDist * steepness);

                            // A per-position hash of gx, y and gz, mixed by shift, xor and
                            // multiply steps, makes removal repeatable for a given position and
                            // independent of the source state.
                            long bh = (gx * 73856093L) ^ (y * 19349663L) ^ (gz * 83492791L);
                            bh ^= bh >>> 16;
                            bh *= 0x85ebca6bL;
                            bh ^= bh >>> 13;
                            bh *= 0xc2b2ae35L;
                            bh ^= bh >>> 16;
                            double rand = (bh & 0x7FFFFFFF) / 2147483647.0;

                            // Surviving cells get the source state, overwriting whatever the chunk
                            // held; removed cells are cleared.
                            if (rand >= survivalProb) {
                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                            } else {
                                chunk.method_12010(pos, srcBs, 0);
                            }
                        }
                    }
                }
            }
        }

        // Columns of chunks starting at x 12580000..12599999 are levelled to a fixed surface:
        // empty cells up to it are filled and most states above it are cleared.
        if (startX >= 12580000 && startX < 12600000) {
            class_2338.class_2339 pos = new class_2338.class_2339();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int gz = startZ + z;
                    // Fill air up to the surface height, then clear everything above it except the kept blocks
                    boolean inValley = Math.abs(gz) < 64;
                    // Example: z 40 gives surfY 246, so empty cells get field_10340 up to 242,
                    // field_10566 at 243..245 and field_10219 at 246. Cells that already hold
                    // something stay as they are.
                    int surfY = inValley ? 246 : 256;

                    for (int y = botY; y <= surfY; y++) {
                        pos.method_10103(x, y, z);
                        if (chunk.method_8320(pos).method_26215()) {
                            class_2680 fill;
                            if (y < surfY - 3) fill = class_2246.field_10340.method_9564();
                            else if (y < surfY) fill = class_2246.field_10566.method_9564();
                            else fill = class_2246.field_10219.method_9564();
                            chunk.method_12010(pos, fill, 0);
                        }
                    }

                    // Above surfY every non-empty state is cleared except the eleven listed ones,
                    // which stay in place.
                    for (int y = surfY + 1; y <= topY; y++) {
                        pos.method_10103(x, y, z);
                        class_2680 bs = chunk.method_8320(pos);
                        if (!bs.method_26215() &&
                                !bs.method_27852(class_2246.field_10539) &&
                                !bs.method_27852(class_2246.field_42731) &&
                                !bs.method_27852(class_2246.field_10035) &&
                                !bs.method_27852(class_2246.field_10503) &&
                                !bs.method_27852(class_2246.field_9988) &&
                                !bs.method_27852(class_2246.field_10511) &&
                                !bs.method_27852(class_2246.field_42729) &&
                                !bs.method_27852(class_2246.field_10010) &&
                                !bs.method_27852(class_2246.field_10431) &&
                                !bs.method_27852(class_2246.field_10037) &&
                                !bs.method_27852(class_2246.field_10477)) {
                            chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                        }
                    }
                }
            }
        }

        // Chunks starting in x -1001321..-249501 get the ocean and beach pass. Each column is then
        // tested with its own world x and z, since the chunk range reaches past the donut on both
        // sides.
        if (startX < -249500 && startX >= -1001321) {
            class_2338.class_2339 pos = new class_2338.class_2339();

            for (int x = 0; x < 16; x++) {
                int gx = startX + x;
                for (int z = 0; z < 16; z++) {
                    int gz = startZ + z;

                    boolean inXDonut = (gx >= -1000821 && gx <= -250000);
                    boolean inZDonut = (gz >= -350821 && gz <= 350821);

                    if (inXDonut && inZDonut) {
                        // inOcean is the interior strictly inside the rings, while inXBeach and
                        // inZBeach are the x-side and z-side rings.
                        boolean inOcean = gx < -250821 && gx > -1000000 && gz > -350000 && gz < 350000;
                        boolean inXBeach = inZDonut && ((gx >= -250821 || gx <= -1000000));
                        boolean inZBeach = inXDonut && ((gz <= -350000 || gz >= 350000));
                        boolean onBeach = inXBeach || inZBeach;

                        // betweenPeaks covers x -1000485.5..-250335.5 with z strictly inside
                        // ±350000; betweenNSPeaks covers z within ±350485.5 with x strictly inside
                        // the ocean range. Water fills the interior and the parts of the rings
                        // within these bounds. Example: x -250500, which lies in the ring, gets
                        // water, but x -250200 does not.
                        boolean betweenPeaks = gx <= -250335.5 && gx >= -1000485.5 && gz > -350000 && gz < 350000;
                        boolean betweenNSPeaks = gz >= -350485.5 && gz <= 350485.5 && gx < -250821 && gx > -1000000;

                        boolean shouldFillWater = (betweenPeaks || betweenNSPeaks) && (inOcean || inZBeach || inXBeach);

                        if (shouldFillWater) {
                            // Up to level 125, the nineteen listed states are cleared first, and
                            // then empty and field_10164 cells become field_10382, giving these
                            // columns a water surface at 125.
                            int waterY = 125;
                            for (int y = botY; y <= waterY; y++) {
                                pos.method_10103(x, y, z);
                                class_2680 bs = chunk.method_8320(pos);

                                if (bs.method_27852(class_2246.field_28411) ||
                                    bs.method_27852(class_2246.field_37568) ||
                                    bs.method_27852(class_2246.field_37569) ||
                                    bs.method_27852(class_2246.field_28049) ||
                                    bs.method_27852(class_2246.field_28048) ||
                                    bs.method_27852(class_2246.field_28675) ||
                                    bs.method_27852(class_2246.field_28676) ||
                                    bs.method_27852(class_2246.field_28677) ||
                                    bs.method_27852(class_2246.field_27161) ||
                                    bs.method_27852(class_2246.field_27164) ||
                                    bs.method_27852(class_2246.field_27163) ||
                                    bs.method_27852(class_2246.field_27162) ||
                                    bs.method_27852(class_2246.field_27160) ||
                                    bs.method_27852(class_2246.field_27159) ||
                                    bs.method_27852(class_2246.field_27114) ||
                                    bs.method_27852(class_2246.field_29032) ||
                                    bs.method_27852(class_2246.field_10260) ||
                                    bs.method_27852(class_2246.field_28682) ||
                                    bs.method_27852(class_2246.field_28684)) {

                                    chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                    bs = class_2246.field_10124.method_9564();
                                }

                                if (bs.method_26215() || bs.method_27852(class_2246.field_10164)) {
                                    chunk.method_12010(pos, class_2246.field_10382.method_9564(), 0);
                                }
                            }
                        }

                        // In every donut column, filled or not, the nineteen listed states are
                        // cleared over the full height. Cells cleared above 125 are not refilled.
                        for (int y = botY; y <= topY; y++) {
                            pos.method_10103(x, y, z);
                            class_2680 bs = chunk.method_8320(pos);
                            if (bs.method_27852(class_2246.field_28411) ||
                                bs.method_27852(class_2246.field_37568) ||
                                bs.method_27852(class_2246.field_37569) ||
                                bs.method_27852(class_2246.field_28049) ||
                                bs.method_27852(class_2246.field_28048) ||
                                bs.method_27852(class_2246.field_28675) ||
                                bs.method_27852(class_2246.field_28676) ||
                                bs.method_27852(class_2246.field_28677) ||
                                bs.method_27852(class_2246.field_27161) ||
                                bs.method_27852(class_2246.field_27164) ||
                                bs.method_27852(class_2246.field_27163) ||
                                bs.method_27852(class_2246.field_27162) ||
                                bs.method_27852(class_2246.field_27160) ||
                                bs.method_27852(class_2246.field_27159) ||
                                bs.method_27852(class_2246.field_27114) ||
                                bs.method_27852(class_2246.field_29032) ||
                                bs.method_27852(class_2246.field_10260) ||
                                bs.method_27852(class_2246.field_28682) ||
                                bs.method_27852(class_2246.field_28684)) {

                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                            }
                        }

                        // Beach columns are rescanned from y 160 down. Listed decoration is
                        // removed, three ground states become field_10102, and once the first
                        // solid level is found every empty, field_10164 or field_10382 cell below
                        // it becomes field_10340.
                        if (onBeach) {
                            boolean hitSurface = false;
                            for (int y = 160; y >= botY; y--) {
                                pos.method_10103(x, y, z);
                                class_2680 bs = chunk.method_8320(pos);

                                // In filled columns, cells cleared at or below 125 become
                                // field_10382 instead of clear, so the water surface stays intact.
                                boolean isUnderwater = shouldFillWater && y <= 125;
                                class_2680 emptyState = isUnderwater ? class_2246.field_10382.method_9564() : class_2246.field_10124.method_9564();

                                // class_2261 instances, field_10029 and field_10424 are removed,
                                // and the continue keeps them from counting as the surface.
                                if (bs.method_26204() instanceof class_2261 ||
                                        bs.method_27852(class_2246.field_10029) ||
                                        bs.method_27852(class_2246.field_10424)) {

                                    if (bs.method_27852(class_2246.field_10428)) {
                                        boolean isOceanSide = shouldFillWater;

                                        // On the ocean side field_10428 is always removed.
                                        // Elsewhere it is removed when Math.random exceeds 0.15,
                                        // so about 85% go, and the outcome is not tied to the
                                        // position.
                                        if (isOceanSide || Math.random() > 0.15) {
                                            chunk.method_12010(pos, emptyState, 0);
                                        }
                                    } else {
                                        chunk.method_12010(pos, emptyState, 0);
                                    }
                                    continue;
                                }

                                // The conversion is written, but bs keeps the old state, which
                                // still counts as solid for hitSurface.
                                if (bs.method_27852(class_2246.field_10219) ||
                                        bs.method_27852(class_2246.field_10566) ||
                                        bs.method_27852(class_2246.field_10255)) {
                                    chunk.method_12010(pos, class_2246.field_10102.method_9564(), 0);
                                }

                                if (!bs.method_26215() && !bs.method_27852(class_2246.field_10382) && !(bs.method_26204() instanceof class_2261)) {
                                    hitSurface = true;
                                }

                                // Below the first solid level every gap becomes field_10340,
                                // including water the fill step above placed in the same column.
                                if (hitSurface) {
                                    if (bs.method_26215() || bs.method_27852(class_2246.field_10164) || bs.method_27852(class_2246.field_10382)) {
                                        chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Chunks whose start lies at least 12550000 from the origin on either axis. Columns with
        // max(|gx|, |gz|) of 12550821 or more lose both fluids and the nineteen listed states over
        // the full height.
        if (Math.max(Math.abs(startX), Math.abs(startZ)) >= 12550000) {
            class_2338.class_2339 pos = new class_2338.class_2339();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int gx = startX + x;
                    int gz = startZ + z;

                    // The chunk test uses the smaller bound so a chunk crossing the line is still
                    // visited. Example: a chunk at x 12550816 covers 12550816..12550831, and only
                    // columns 12550821..12550831 are processed.
                    if (Math.max(Math.abs(gx), Math.abs(gz)) >= 12550821) {
                        // Columns x 12801940..12802099 are skipped, which keeps the water strip
                        // written by the head handler.
                        if (gx >= 12801940 && gx < 12802100) {
                            continue;
                        }
                        for (int y = botY; y <= topY; y++) {
                            pos.method_10103(x, y, z);
                            class_2680 bs = chunk.method_8320(pos);
                            if (bs.method_27852(class_2246.field_10382) || bs.method_27852(class_2246.field_10164)) {
                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                bs = class_2246.field_10124.method_9564();
                            }

                            if (bs.method_27852(class_2246.field_28411) ||
                                bs.method_27852(class_2246.field_37568) ||
                                bs.method_27852(class_2246.field_37569) ||
                                bs.method_27852(class_2246.field_28049) ||
                                bs.method_27852(class_2246.field_28048) ||
                                bs.method_27852(class_2246.field_28675) ||
                                bs.method_27852(class_2246.field_28676) ||
                                bs.method_27852(class_2246.field_28677) ||
                                bs.method_27852(class_2246.field_27161) ||
                                bs.method_27852(class_2246.field_27164) ||
                                bs.method_27852(class_2246.field_27163) ||
                                bs.method_27852(class_2246.field_27162) ||
                                bs.method_27852(class_2246.field_27160) ||
                                bs.method_27852(class_2246.field_27159) ||
                                bs.method_27852(class_2246.field_27114) ||
                                bs.method_27852(class_2246.field_29032) ||
                                bs.method_27852(class_2246.field_10260) ||
                                bs.method_27852(class_2246.field_28682) ||
                                bs.method_27852(class_2246.field_28684)) {

                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                            }
                        }
                    }
                }
            }
        }

        // In chunks starting at x 12600000..12629999, field_10566 and field_10219 cells next to an
        // empty horizontal neighbour, or on the chunk's outer x or z edge, become field_10340.
        // Neighbours are read from this chunk only, so cells on the edge count as exposed without
        // a lookup.
        if (startX >= 12600000 && startX < 12630000) {
            class_2338.class_2339 pos = new class_2338.class_2339();
            class_2338.class_2339 nPos = new class_2338.class_2339();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    for (int y = botY; y <= topY; y++) {
                        pos.method_10103(x, y, z);
                        class_2680 bs = chunk.method_8320(pos);
                        if (bs.method_27852(class_2246.field_10566) || bs.method_27852(class_2246.field_10219)) {
                            boolean isExposed = false;

                            if (x > 0) {
                                nPos.method_10103(x - 1, y, z);
                                if (chunk.method_8320(nPos).method_26215()) isExposed = true;
                            } else {
                                isExposed = true;
                            }
                            // Each later side is only tested while no open side has been found;
                            // the else-if arms still mark cells on the chunk edge.
                            if (!isExposed && x < 15) {
                                nPos.method_10103(x + 1, y, z);
                                if (chunk.method_8320(nPos).method_26215()) isExposed = true;
                            } else if (x == 15) {
                                isExposed = true;
                            }

                            if (!isExposed && z > 0) {
                                nPos.method_10103(x, y, z - 1);
                                if (chunk.method_8320(nPos).method_26215()) isExposed = true;
                            } else if (z == 0) {
                                isExposed = true;
                            }
                            if (!isExposed && z < 15) {
                                nPos.method_10103(x, y, z + 1);
                                if (chunk.method_8320(nPos).method_26215()) isExposed = true;
                            } else if (z == 15) {
                                isExposed = true;
                            }

                            if (isExposed) {
                                chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
                            }
                        }
                    }
                }
            }
        }

        // In chunks starting at x 12570000..12572999, every level at or below -50 is cleared.
        // Above that, a cell is cleared when it lies above the noise height h or when a three-part
        // mask is at most 0.40, unless it is empty, field_10382, or one of the kept states.
        if (startX >= 12570000 && startX < 12573000) {
            class_2338.class_2339 pos = new class_2338.class_2339();
            for (int x = 0; x < 16; x++) {
                int gx = startX + x;
                for (int z = 0; z < 16; z++) {
                    int gz = startZ + z;
                    for (int y = botY; y <= topY; y++) {
                        // h = 75 + 40·n1 + 10·n2 depends only on the column, though it is
                        // recomputed for every level.
                        double n1 = GreatSeaTerrain.noise2D(gx * 0.005, gz * 0.005, 9999L);
                        double n2 = GreatSeaTerrain.noise2D(gx * 0.020, gz * 0.020, 8888L);
                        double h = 75.0 + (n1 * 40.0) + (n2 * 10.0);

                        if (y <= -50) {
                            pos.method_10103(x, y, z);
                            if (!chunk.method_8320(pos).method_26215()) {
                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                            }
                        } else {
                            double m1 = GreatSeaTerrain.noise2D(gx * 0.010, gz * 0.010, 7777L);
                            // m2 and m3 mix y with x and with z respectively, so the mask changes
                            // with height; a cell survives only where y ≤ h and the sum exceeds
                            // 0.40.
                            double m2 = GreatSeaTerrain.noise2D(gx * 0.020, y * 0.050, 6666L);
                            double m3 = GreatSeaTerrain.noise2D(gz * 0.020, y * 0.050, 5555L);
                            double mask = m1 + m2 + m3;

                            if (y > h || mask <= 0.40) {
                                pos.method_10103(x, y, z);
                                class_2680 bs = chunk.method_8320(pos);

                                // The kept states are field_10219, field_10566, members of four
                                // tags tested with method_26164, and three single states.
                                boolean isVegetationOrStructure = bs.method_27852(class_2246.field_10219) ||
                                                               bs.method_27852(class_2246.field_10566) ||
                                                               bs.method_26164(class_3481.field_15475) ||
                                                               bs.method_26164(class_3481.field_15503) ||
                                                               bs.method_26164(class_3481.field_15471) ||
                                                               bs.method_26164(class_3481.field_17619) ||
                                                               bs.method_27852(class_2246.field_10167) ||
                                                               bs.method_27852(class_2246.field_10343) ||
                                                               bs.method_27852(class_2246.field_10477);

                                if (bs.method_26215() || bs.method_27852(class_2246.field_10382) || isVegetationOrStructure) {
                                    continue;
                                }
                                chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the tree block at one position in the Rainbow band, or null. Trees sit on a 13-block
     * grid with centers at offsets 2..10 inside their cell, so crowns reach into neighbouring
     * cells. The 11x11 cells around the column, which hold every tree within 60 blocks, are
     * checked, and the first non-null answer wins, in dx then dz order.
     */
    private static class_2680 unstableGen$getRainbowTreeBlock(int gx, int y, int gz, int topY) {
        // floorDiv keeps negative coordinates in the right cell: x -1 lies in cell -1, not cell 0.
        int cellX = Math.floorDiv(gx, 13);
        int cellZ = Math.floorDiv(gz, 13);

        // All 121 cells are rebuilt from their seeds on every call, and the caller invokes this
        // for every level of every rainbow column, so the cost scales with the square of the scan
        // radius.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;

                // The cell seed does not include the world seed, so rainbow trees stand in the
                // same places in every world, whereas the dark-forest, wart and warpforest helpers
                // mix worldSeed in.
                long cellSeed = ((long) cx * 73856093L) ^ ((long) cz * 19349663L) ^ 0x15B3L;
                Random rand = new Random(cellSeed);

                // 95% of cells hold a tree. The draw order (chance, x, z, type, variant, height)
                // fixes every tree; inserting a draw shifts all later values.
                if (rand.nextDouble() < 0.95) {
                    // The trunk base x and z lie 2..10 blocks into the 13-block cell.
                    int tcX = cx * 13 + 2 + rand.nextInt(9);
                    int tcZ = cz * 13 + 2 + rand.nextInt(9);

                    // The trunk base is the rounded rainbow height at the trunk position.
                    int tcY = (int)Math.round(unstableGen$getRainbowHeight(tcX, tcZ));

                    int treeType = rand.nextInt(7);

                    // Type 2 draws variants 0..1; every other type draws 0..2.
                    int variant = (treeType == 2) ? rand.nextInt(2) : rand.nextInt(3);

                    // The default 22..31 is drawn and then replaced by a per-type rule for every
                    // type 0..6, but its draw still advances the Random, so later draws depend on
                    // it. Example: type 4 variant 2 gives 35..49.
                    int H = 22 + rand.nextInt(10);
                    if (treeType == 0) H = (variant == 0) ? 15 + rand.nextInt(5) : 24 + rand.nextInt(8);
                    if (treeType == 1) H = (variant == 1) ? 35 + rand.nextInt(10) : 25 + rand.nextInt(8);
                    if (treeType == 2) H = 25 + rand.nextInt(10);
                    if (treeType == 3) H = (variant == 2) ? 15 + rand.nextInt(5) : 20 + rand.nextInt(8);
                    if (treeType == 4) H = (variant == 2) ? 35 + rand.nextInt(15) : 30 + rand.nextInt(15);
                    if (treeType == 5) H = (variant == 2) ? 45 + rand.nextInt(10) : 32 + rand.nextInt(12);
                    if (treeType == 6) H = (variant == 1) ? 28 + rand.nextInt(10) : 20 + rand.nextInt(8);

                    // The vertical gate runs from 5 below the base to 20 above the trunk top,
                    // which covers the trunk, leaf and hanging shapes.
                    if (y >= tcY - 5 && y <= tcY + H + 20) {
                        long treeSeed = (long) tcX * 31298711L ^ (long) tcZ * 116129781L ^ cellSeed;
                        Random tr = new Random(treeSeed);

                        // leafNoise, 0.00..0.99, comes from a per-position hash and loosens the
                        // leaf radii so crowns get rough edges.
                        long leafHash = (long) gx * 19349663L ^ (long) y * 83492791L ^ (long) gz * 73856093L;
                        double leafNoise = (Math.abs(leafHash) % 100) / 100.0;

                        class_2680 state = unstableGen$getDetailedBlock(tr, treeType, variant, tcX, tcY, tcZ, H, gx, y, gz, leafNoise, treeSeed);
                        if (state != null) return state;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fills outX, outZ and outRad with the centres and radii of the trunk or branch cross-sections
     * at level targetY and returns how many it wrote, at most 6; callers pass arrays of 12. It
     * returns 0 above tcY + H - capOffset. tr should be freshly seeded, because its draws set
     * branch jitter.
     */
    private static int unstableGen$getTreeCenters(int treeType, int variant, int tcX, int tcY, int tcZ, int H, int targetY, Random tr, double[] outX, double[] outZ, double[] outRad) {
        // The cap is 3 levels below the top, or 10 for type 4. Example: type 4 with tcY 80 and H
        // 40 has no centres above y 110.
        int capOffset = (treeType == 4) ? 10 : 3;
        if (targetY > tcY + H - capOffset) return 0;
        int count = 0;

        if (treeType == 0) {
            if (variant == 1) {
                // Type 0 variant 1: four straight arms at 90° steps spreading 0.25 blocks per
                // level above the base.
                for (int b = 0; b < 4; b++) {
                    double angle = b * Math.PI / 2.0;
                    double spread = (targetY - tcY) * 0.25;
                    if (spread < 0) spread = 0;
                    outX[count] = tcX + Math.cos(angle) * spread;
                    outZ[count] = tcZ + Math.sin(angle) * spread;
                    outRad[count] = 0.32;
                    count++;
                }
            } else if (variant == 0) {
                outX[count] = tcX; outZ[count] = tcZ; outRad[count] = 0.40; count++;
            } else {
                // Type 0 variant 2: a single trunk up to tcY + 8, then six branches at 60° steps
                // with up to 0.2 jitter, spreading linearly to 0.8 × (H - 8) at the top. One
                // jitter draw is taken per branch whatever the level, so the angles match on every
                // level.
                int splitY = tcY + 8;
                if (targetY <= splitY) { outX[count] = tcX; outZ[count] = tcZ; outRad[count] = 0.40; count++; }
                else {
                    for (int b = 0; b < 6; b++) {
                        double angle = (b * Math.PI / 3.0) + tr.nextDouble() * 0.2;
                        double bHeight = H - 8;
                        double spreadMax = bHeight * 0.8;
                        // progress is 0 at the split and 1 at the top; it is clamped at 1, and
                        // levels below the split never reach this loop.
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
        } else if (treeType == 1) {
            // Type 1: one leaning trunk. The lean grows linearly to slantX and slantZ at the top,
            // and a bow of up to 2.5 peaks at mid-height through sin(progress × π). Example:
            // progress 0.5 adds 2.5 to x and subtracts 2.5 from z.
            double progress = (double)(targetY - tcY) / H;
            double curveOffset = Math.sin(progress * Math.PI) * 2.5;
            double slantX = (variant == 0) ? -3.0 : (variant == 2) ? 3.0 : 1.5;
            double slantZ = (variant == 0) ? 3.0 : (variant == 2) ? -3.0 : -1.5;
            outX[count] = tcX + (progress * slantX) + curveOffset; outZ[count] = tcZ + (progress * slantZ) - curveOffset;
            outRad[count] = 0.32; count++;
        } else if (treeType == 2) {
            // Type 2: 6, 2 or 4 boughs for variants 0, 1 and 2, reaching 0.5 × H, or 0.8 × H for
            // variant 1.
            int numBoughs = (variant == 1) ? 2 : (variant == 0) ? 6 : 4;
            double spreadMax = H * ((variant == 1) ? 0.8 : 0.5);
            for (int b = 0; b < numBoughs; b++) {
                double angle = (b * Math.PI * 2.0) / numBoughs + tr.nextDouble() * 0.1;
                if (variant == 2) {
                    double progress = (double)(targetY - tcY) / H;
                    // The spiral variant twists each bough by 0.06 radians per level and spreads
                    // it as progress^1.2.
                    double spiralAngle = angle + (targetY - tcY) * 0.06;
                    double spiralSpread = Math.pow(progress, 1.2) * spreadMax;
                    outX[count] = tcX + Math.cos(spiralAngle) * spiralSpread;
                    outZ[count] = tcZ + Math.sin(spiralAngle) * spiralSpread;
                    outRad[count] = 0.32;
                    count++;
                } else {
                    double progress = (double)(targetY - tcY) / H;
                    if (progress >= 0) {
                        outX[count] = tcX + Math.cos(angle) * spreadMax * Math.pow(progress, 0.7);
                        outZ[count] = tcZ + Math.sin(angle) * spreadMax * Math.pow(progress, 0.7);
                        outRad[count] = 0.30 * (1.0 - progress * 0.5); // Tapers with height
                        count++;
                    }
                }
            }
        } else if (treeType == 3) {
            // Type 3: a trunk bending along a sine in x and a cosine ramp in z up to one third of
            // H, then one arm, or two mirrored arms for variant 1, leaving the split point. The
            // lean signs come from two nextBoolean draws.
            int splitY = tcY + H / 3;
            double progress = (double)(targetY - tcY) / H;
            double bendMax = (variant == 2) ? 8.0 : 4.0;
            double slantX = tr.nextBoolean() ? 1.0 : -1.0;
            double slantZ = tr.nextBoolean() ? 1.0 : -1.0;
            double progressSplit = (double)(splitY - tcY) / H;
            double splitX = tcX + Math.sin(progressSplit * 2.0 * Math.PI) * bendMax * 0.5 * slantX;
            double splitZ = tcZ + (1.0 - Math.cos(progressSplit * 1.5 * Math.PI)) * bendMax * 0.5 * slantZ;

            if (targetY <= splitY) {
                outX[count] = tcX + Math.sin(progress * 2.0 * Math.PI) * bendMax * 0.5 * slantX;
                outZ[count] = tcZ + (1.0 - Math.cos(progress * 1.5 * Math.PI)) * bendMax * 0.5 * slantZ;
                outRad[count] = 0.35; count++;
            } else {
                int numBranches = (variant == 1) ? 2 : 1;
                // progressAbove is 0 at the split and 1 at the trunk top.
                double progressAbove = (double)(targetY - splitY) / (tcY + H - splitY);
                for (int b = 0; b < numBranches; b++) {
                    double mul = (b == 1) ? -1.0 : 1.0;
                    outX[count] = splitX + Math.sin(progressAbove * 0.5 * Math.PI) * bendMax * 0.8 * slantX * mul;
                    outZ[count] = splitZ + (progressAbove * bendMax * 0.8 * slantZ) * mul;
                    outRad[count] = 0.26; count++;
                }
            }
        } else if (treeType == 4) {
            // Type 4: one spire, or two for variant 2 with the second offset by 4 in x and z.
            // Variant 1 leans 4 blocks over the full height, and the radius narrows from 0.35 to
            // 0.22 over the top six levels.
            int numSpires = (variant == 2) ? 2 : 1;
            for (int s = 0; s < numSpires; s++) {
                int btcX = tcX + (s == 1 ? 4 : 0);
                int btcZ = tcZ + (s == 1 ? 4 : 0);
                double progress = (double)(targetY - tcY) / H;
                double slantX = (variant == 1) ? 4.0 : 0.0;
                double slantZ = (variant == 1) ? 4.0 : 0.0;
                outX[count] = btcX + slantX * progress; outZ[count] = btcZ + slantZ * progress;
                outRad[count] = (targetY >= tcY + H - 6) ? 0.22 : 0.35; count++;
            }
        } else if (treeType == 5) {
            // Type 5: variant 2 swings from +6 to -6 in x as cos(progress × π); the other variants
            // have one trunk or, for variant 1, three trunks at offsets (0,-5), (5,3) and (-5,3).
            if (variant == 2) {
                double progress = (double)(targetY - tcY) / H;
                outX[count] = tcX + Math.cos(progress * Math.PI) * 6.0;
                outZ[count] = tcZ; outRad[count] = 0.35; count++;
            } else {
                int numCanopies = (variant == 1) ? 3 : 1;
                for (int c = 0; c < numCanopies; c++) {
                    double cx = tcX + ((variant == 1) ? (c == 0 ? 0 : c == 1 ? 5 : -5) : 0);
                    double cz = tcZ + ((variant == 1) ? (c == 0 ? -5 : c == 1 ? 3 : 3) : 0);
                    outX[count] = cx; outZ[count] = cz; outRad[count] = 0.35; count++;
                }
            }
        } else if (treeType == 6) {
            // Type 6: a trunk up to one third of H, then three arms whose tops are staggered 3
            // levels apart, each present only up to its own top. Variant 2 aims every arm at
            // 0.5..0.8 rad, and variant 1 alternates 0 and π at spread 5, yet both jitter draws
            // are still taken.
            int splitY = tcY + H / 3;
            if (targetY <= splitY) {
                outX[count] = tcX; outZ[count] = tcZ; outRad[count] = 0.32; count++;
            } else {
                for (int b = 0; b < 3; b++) {
                    int bTopY = tcY + H - (b * 3);
                    if (targetY <= bTopY) {
                        double angle = (variant == 2) ? 0.5 + tr.nextDouble() * 0.3 : b * (Math.PI * 2.0 / 3.0) + tr.nextDouble() * 0.2;
                        double spreadMax = 8.0 + tr.nextDouble() * 2.0;
                        if (variant == 1) { angle = (b % 2 == 0) ? 0 : Math.PI; spreadMax = 5.0; }
                        double progress = (double)(targetY - splitY) / (bTopY - splitY);
                        if (progress > 1.0) progress = 1.0;
                        outX[count] = tcX + Math.cos(angle) * spreadMax * progress;
                        outZ[count] = tcZ + Math.sin(angle) * spreadMax * progress;
                        outRad[count] = 0.22; count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Decides whether gx, y, gz lies in one tree's canopy. The shapes are fixed per type: mostly
     * discs or flattened ellipsoids around branch ends, whose squared radius grows with leafNoise.
     * A Random reseeded from treeSeed on each call keeps the jitter the same every time.
     */
    private static boolean unstableGen$isLeafBlock(int treeType, int variant, int tcX, int tcY, int tcZ, int H, int gx, int y, int gz, double leafNoise, long treeSeed) {
        Random tr = new Random(treeSeed);

        if (treeType == 0) {
            if (variant == 1) {
                for (int b = 0; b < 4; b++) {
                    double angle = b * Math.PI / 2.0;
                    // Type 0 variant 1: discs of squared radius 25..35 around each arm end, from 2
                    // levels below to 2 above the top.
                    double spread = H * 0.25;
                    int endX = tcX + (int)Math.round(Math.cos(angle) * spread);
                    int endZ = tcZ + (int)Math.round(Math.sin(angle) * spread);
                    if (y >= tcY + H - 2 && y <= tcY + H + 2) {
                        double cdx = gx - endX; double cdz = gz - endZ;
                        if (cdx * cdx + cdz * cdz <= 25.0 + leafNoise * 10.0) return true;
                    }
                }
            } else if (variant == 0) {
                // Variant 0: a flat disc of squared radius 100..120 over the top three levels.
                if (y >= tcY + H && y <= tcY + H + 2) {
                    double cdx = gx - tcX; double cdz = gz - tcZ;
                    if (cdx * cdx + cdz * cdz <= 100.0 + leafNoise * 20.0) return true;
                }
            } else {
                int splitY = tcY + 8;
                for (int b = 0; b < 6; b++) {
                    double angle = (b * Math.PI / 3.0) + tr.nextDouble() * 0.5;
                    double bHeight = H - 8;
                    double spreadMax = bHeight * 0.8;
                    int endX = tcX + (int)Math.round(Math.cos(angle) * spreadMax);
                    int endZ = tcZ + (int)Math.round(Math.sin(angle) * spreadMax);
                    int endY = tcY + H;
                    // Ellipsoids around the six arm ends and the top; y is weighted 1.5 and 2.0 so
                    // they are flatter than wide.
                    if (y >= endY - 2 && y <= endY + 4) {
                        double cdx = gx - endX; double cdy = y - endY; double cdz = gz - endZ;
                        if (cdx * cdx + cdy * cdy * 1.5 + cdz * cdz <= 35.0 + leafNoise * 10.0) return true;
                    }
                }
                if (y >= tcY + H - 2 && y <= tcY + H + 6) {
                    double cdx = gx - tcX; double cdy = y - (tcY + H); double cdz = gz - tcZ;
                    if (cdx * cdx + cdy * cdy * 2.0 + cdz * cdz <= 50.0 + leafNoise * 15.0) return true;
                }
            }
        } else if (treeType == 1) {
            // Type 1: one crown centred where the trunk is 3 levels below the top, spanning tcY +
            // H - 3 .. tcY + H + 4.
            double progress = (double)(H - 3) / H;
            double curveOffset = Math.sin(progress * Math.PI) * 2.5;
            double slantX = (variant == 0) ? -3.0 : (variant == 2) ? 3.0 : 1.5;
            double slantZ = (variant == 0) ? 3.0 : (variant == 2) ? -3.0 : -1.5;
            int endX = (int)Math.round(tcX + (progress * slantX) + curveOffset);
            int endZ = (int)Math.round(tcZ + (progress * slantZ) - curveOffset);
            if (y >= tcY + H - 3 && y <= tcY + H + 4) {
                double cdx = gx - endX; double cdy = y - (tcY + H); double cdz = gz - endZ;
                if (cdx * cdx + cdy * cdy * 1.5 + cdz * cdz <= 35.0 + leafNoise * 15.0) return true;
            }
        } else if (treeType == 2) {
            int numBoughs = (variant == 1) ? 2 : (variant == 0) ? 6 : 4;
            double spreadMax = H * ((variant == 1) ? 0.8 : 0.5);
            for (int b = 0; b < numBoughs; b++) {
                double angle = (b * Math.PI * 2.0) / numBoughs + tr.nextDouble() * 0.3;
                int endX = tcX + (int)Math.round(Math.cos(angle) * spreadMax);
                int endZ = tcZ + (int)Math.round(Math.sin(angle) * spreadMax);
                if (variant == 2) {
                    double spiralAngle = angle + H * 0.2;
                    double spiralSpread = spreadMax;
                    endX = tcX + (int)Math.round(Math.cos(spiralAngle) * spiralSpread);
                    endZ = tcZ + (int)Math.round(Math.sin(spiralAngle) * spiralSpread);
                }
                if (y >= tcY + H - 2 && y <= tcY + H + 4) {
                    double cdx = gx - endX; double cdy = y - (tcY + H); double cdz = gz - endZ;
                    if (cdx * cdx + cdy * cdy * 2.0 + cdz * cdz <= 20.0 + leafNoise * 8.0) return true;
                }
                if (variant != 2) {
                    // Non-spiral variants add leaf plates every 5 levels, from one third of H up
                    // to H - 4, along each bough; each plate's own Random decides whether it
                    // exists, with an 80% chance.
                    for (int py = tcY + H / 3; py <= tcY + H - 4; py += 5) {
                        long plateHash = py * 1337L ^ tcX * 73L ^ b * 91L;
                        Random pr = new Random(plateHash);
                        if (pr.nextDouble() < 0.8) {
                            double pProg = (double)(py - tcY) / H;
                            int px = tcX + (int)Math.round(Math.cos(angle) * spreadMax * Math.pow(pProg, 0.7));
                            int pz = tcZ + (int)Math.round(Math.sin(angle) * spreadMax * Math.pow(pProg, 0.7));
                            if (y >= py - 1 && y <= py + 1) {
                                double pdx = gx - px; double pdy = y - py; double pdz = gz - pz;
                                if (pdx * pdx + pdy * pdy * 3.0 + pdz * pdz <= 15.0 + pr.nextDouble() * 10.0) return true;
                            }
                        }
                    }
                }
            }
        } else if (treeType == 3) {
            // Type 3 reuses getTreeCenters: each level from one third of H up gets a disc of
            // radius 4.2..7.2 around every centre. Levels above H - 3 use the centres at H - 3,
            // since getTreeCenters returns none above that.
            if (y >= tcY + H / 3 && y <= tcY + H + 4) {
                double[] activeX = new double[12]; double[] activeZ = new double[12]; double[] activeRad = new double[12];
                int checkY = Math.min(y, tcY + H - 3);
                int numCenters = unstableGen$getTreeCenters(treeType, variant, tcX, tcY, tcZ, H, checkY, new Random(treeSeed), activeX, activeZ, activeRad);
                for (int i = 0; i < numCenters; i++) {
                    double dx = gx - activeX[i]; double dz = gz - activeZ[i];
                    double leafRadius = 4.2 + leafNoise * 3.0;
                    if (dx * dx + dz * dz <= leafRadius * leafRadius) return true;
                }
            }
        } else if (treeType == 4) {
            int numSpires = (variant == 2) ? 2 : 1;
            for (int s = 0; s < numSpires; s++) {
                int btcX = tcX + (s == 1 ? 4 : 0);
                int btcZ = tcZ + (s == 1 ? 4 : 0);
                int slantX = (variant == 1) ? 4 : 0;
                int slantZ = (variant == 1) ? 4 : 0;
                // Type 4: a conical crown from one third of H to 4 above the top. The radius
                // shrinks linearly from 8.5 to 0, loses up to 1.5 to a ripple, and never drops
                // below 0.5. Example: halfway up the crown it is 4.25 minus the ripple.
                int canopyStart = tcY + H / 3;
                int canopyTop = tcY + H + 4;
                if (y >= canopyStart && y <= canopyTop) {
                    double progressC = (double)(y - canopyStart) / (canopyTop - canopyStart);
                    double progressT = (double)(y - tcY) / H;
                    int curX = btcX + (int)Math.round(slantX * progressT);
                    int curZ = btcZ + (int)Math.round(slantZ * progressT);
                    double radius = 8.5 * (1.0 - progressC);
                    double layerMod = Math.abs(Math.sin((y - tcY) * 1.5)) * 1.5; radius -= layerMod;
                    if (radius < 0.5) radius = 0.5;
                    double cdx = gx - (curX + 0.5); double cdz = gz - (curZ + 0.5);
                    if (cdx * cdx + cdz * cdz <= radius * radius) return true;
                }
            }
        } else if (treeType == 5) {
            if (variant == 2) {
                // Type 5 variant 2: the crown is centred 10 blocks toward -x from tcX.
                int curX = tcX - 10;
                if (y >= tcY + H - 2 && y <= tcY + H + 4) {
                    double cdx = gx - curX; double cdy = y - (tcY + H); double cdz = gz - tcZ;
                    if (cdx * cdx + cdy * cdy * 2.0 + cdz * cdz <= 60.0 + leafNoise * 20.0) return true;
                }
            } else {
                int numCanopies = (variant == 1) ? 3 : 1;
                for (int c = 0; c < numCanopies; c++) {
                    int canopyX = tcX + ((variant == 1) ? (c == 0 ? 0 : c == 1 ? 5 : -5) : 0);
                    int canopyZ = tcZ + ((variant == 1) ? (c == 0 ? -5 : c == 1 ? 3 : 3) : 0);
                    // Other type 5 variants: one or three ellipsoids at the trunk offsets, from
                    // the top up 8 levels.
                    if (y >= tcY + H && y <= tcY + H + 8) {
                        double cdx = gx - canopyX; double cdy = y - (tcY + H); double cdz = gz - canopyZ;
                        if (cdx * cdx + cdy * cdy * 2.0 + cdz * cdz <= 60.0 + leafNoise * 20.0) return true;
                    }
                }
            }
        } else if (treeType == 6) {
            // Type 6: discs of squared radius 25..35 around each arm end at full spread, one level
            // above and below that arm's top.
            int splitY = tcY + H / 3;
            for (int b = 0; b < 3; b++) {
                int bTopY = tcY + H - (b * 3);
                double angle = (variant == 2) ? 0.5 + tr.nextDouble() * 0.3 : b * (Math.PI * 2.0 / 3.0) + tr.nextDouble() * 0.2;
                double spreadMax = 8.0 + tr.nextDouble() * 2.0;
                if (variant == 1) { angle = (b % 2 == 0) ? 0 : Math.PI; spreadMax = 5.0; }
                int bEndX = tcX + (int)Math.round(Math.cos(angle) * spreadMax);
                int bEndZ = tcZ + (int)Math.round(Math.sin(angle) * spreadMax);
                if (y >= bTopY - 1 && y <= bTopY + 1) {
                    double cdx = gx - bEndX; double cdz = gz - bEndZ;
                    if (cdx * cdx + cdz * cdz <= 25.0 + leafNoise * 10.0) return true;
                }
            }
        }
        return false;
    }

    /**
     * Chooses the state for one position and one tree, in priority order: trunk core, shell, outer
     * ring, leaf, then states hanging under leaves. Null means this tree leaves the cell alone. lr
     * is seeded from treeSeed and the coordinates, so each roll repeats for a given position.
     */
    private static class_2680 unstableGen$getDetailedBlock(Random tr, int treeType, int variant, int tcX, int tcY, int tcZ, int H, int gx, int y, int gz, double leafNoise, long treeSeed) {
        Random lr = new Random(treeSeed ^ ((long)gx * 31298711L) ^ ((long)y * 999983L) ^ ((long)gz * 116129781L));

        // Computed up front, though it is only used after the three trunk rings all miss.
        boolean isLeaf = unstableGen$isLeafBlock(treeType, variant, tcX, tcY, tcZ, H, gx, y, gz, leafNoise, treeSeed);

        double[] activeX = new double[12];
        double[] activeZ = new double[12];
        double[] activeRad = new double[12];
        // Centres at level y; zero centres, above the trunk cap, leave all three rings false.
        int numCenters = unstableGen$getTreeCenters(treeType, variant, tcX, tcY, tcZ, H, y, new Random(treeSeed), activeX, activeZ, activeRad);

        boolean inTrunkCore = false;
        boolean inTrunkShell = false;
        boolean inTrunkOuter = false;
        double closestDx = 0;
        double closestDz = 0;

        // Three rings around each centre: within rad, within rad + 0.6 and within rad + 1.2. A
        // core hit from any centre wins, and a later match overwrites closestDx and closestDz.
        // Example: with rad 0.32, a point 0.8 away falls in the shell (limit 0.92) but not in the
        // core.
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

        // dir follows the larger axis of the rounded offset from the last matched centre, with the
        // sign choosing the side; ties go to the z comparison, and a zero offset gives
        // field_11043.
        class_2350 dir = class_2350.field_11043;
        int dxInt = (int)Math.round(closestDx);
        int dzInt = (int)Math.round(closestDz);
        if (Math.abs(dxInt) > Math.abs(dzInt)) {
            dir = dxInt > 0 ? class_2350.field_11034 : class_2350.field_11039;
        } else {
            dir = dzInt > 0 ? class_2350.field_11035 : class_2350.field_11043;
        }

        // Core: the roll splits 60%, 25% and 15% among three states per type.
        if (inTrunkCore) {
            double roll = lr.nextDouble();
            if (treeType == 0) {
                if (roll < 0.60) return class_2246.field_10244.method_9564();
                if (roll < 0.85) return class_2246.field_10010.method_9564();
                return class_2246.field_10178.method_9564();
            } else if (treeType == 1) {
                if (roll < 0.60) return class_2246.field_54716.method_9564();
                if (roll < 0.85) return class_2246.field_54715.method_9564();
                return class_2246.field_54734.method_9564();
            } else if (treeType == 2) {
                if (roll < 0.60) return class_2246.field_10366.method_9564();
                if (roll < 0.85) return class_2246.field_10511.method_9564();
                return class_2246.field_10307.method_9564();
            } else if (treeType == 3) {
                if (roll < 0.60) return class_2246.field_42732.method_9564();
                if (roll < 0.85) return class_2246.field_42729.method_9564();
                return class_2246.field_42733.method_9564();
            } else if (treeType == 4) {
                if (roll < 0.60) return class_2246.field_10436.method_9564();
                if (roll < 0.85) return class_2246.field_10037.method_9564();
                return class_2246.field_10155.method_9564();
            } else if (treeType == 5) {
                if (roll < 0.60) return class_2246.field_10254.method_9564();
                if (roll < 0.85) return class_2246.field_10306.method_9564();
                return class_2246.field_10303.method_9564();
            } else {
                if (roll < 0.60) return class_2246.field_10622.method_9564();
                if (roll < 0.85) return class_2246.field_10533.method_9564();
                return class_2246.field_9999.method_9564();
            }
        }

        // Shell: at or below tcY + 2, the first 30 to 45% of rolls go to decoration states; higher
        // up, four rarer states take about 3 to 4% each before the core states. Directional states
        // get class_2741.field_12481 set to dir.
        if (inTrunkShell) {
            double roll = lr.nextDouble();
            if (treeType == 0) {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return class_2246.field_10616.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.25) return class_2246.field_37546.method_9564();
                    if (roll < 0.35) return class_2246.field_10500.method_9564();
                    if (roll < 0.45) return class_2246.field_28681.method_9564();
                    return roll < 0.75 ? class_2246.field_10244.method_9564() : class_2246.field_10010.method_9564();
                } else {
                    if (roll < 0.04) return class_2246.field_10616.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.08) return class_2246.field_10500.method_9564();
                    if (roll < 0.12) return class_2246.field_10246.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.15) return class_2246.field_10493.method_9564();
                    if (roll < 0.55) return class_2246.field_10244.method_9564();
                    if (roll < 0.85) return class_2246.field_10010.method_9564();
                    return class_2246.field_10178.method_9564();
                }
            } else if (treeType == 1) {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return class_2246.field_54726.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.30) return class_2246.field_54727.method_9564();
                    return roll < 0.70 ? class_2246.field_54716.method_9564() : class_2246.field_54715.method_9564();
                } else {
                    if (roll < 0.04) return class_2246.field_54726.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.08) return class_2246.field_54727.method_9564();
                    if (roll < 0.12) return class_2246.field_54723.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.15) return class_2246.field_54724.method_9564();
                    if (roll < 0.55) return class_2246.field_54716.method_9564();
                    if (roll < 0.85) return class_2246.field_54715.method_9564();
                    return class_2246.field_54734.method_9564();
                }
            } else if (treeType == 2) {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return class_2246.field_10408.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.30) return class_2246.field_10257.method_9564();
                    return roll < 0.70 ? class_2246.field_10366.method_9564() : class_2246.field_10511.method_9564();
                } else {
                    if (roll < 0.04) return class_2246.field_10408.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.08) return class_2246.field_10257.method_9564();
                    if (roll < 0.12) return class_2246.field_10486.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.15) return class_2246.field_10417.method_9564();
                    if (roll < 0.55) return class_2246.field_10366.method_9564();
                    if (roll < 0.85) return class_2246.field_10511.method_9564();
                    return class_2246.field_10307.method_9564();
                }
            } else if (treeType == 3) {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return class_2246.field_42744.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.30) return class_2246.field_42746.method_9564();
                    return roll < 0.70 ? class_2246.field_42732.method_9564() : class_2246.field_42729.method_9564();
                } else {
                    if (roll < 0.04) return class_2246.field_42744.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.08) return class_2246.field_42746.method_9564();
                    if (roll < 0.12) return class_2246.field_42740.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.15) return class_2246.field_42743.method_9564();
                    if (roll < 0.55) return class_2246.field_42732.method_9564();
                    if (roll < 0.85) return class_2246.field_42729.method_9564();
                    return class_2246.field_42733.method_9564();
                }
            } else if (treeType == 4) {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return class_2246.field_10569.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.25) return class_2246.field_37576.method_9564();
                    if (roll < 0.35) return class_2246.field_10071.method_9564();
                    return roll < 0.70 ? class_2246.field_10436.method_9564() : class_2246.field_10037.method_9564();
                } else {
                    if (roll < 0.04) return class_2246.field_10569.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.08) return class_2246.field_10071.method_9564();
                    if (roll < 0.12) return class_2246.field_10323.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.15) return class_2246.field_10066.method_9564();
                    if (roll < 0.55) return class_2246.field_10436.method_9564();
                    if (roll < 0.85) return class_2246.field_10037.method_9564();
                    return class_2246.field_10155.method_9564();
                }
            } else if (treeType == 5) {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return class_2246.field_10122.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.30) return class_2246.field_37546.method_9564();
                    return roll < 0.70 ? class_2246.field_10254.method_9564() : class_2246.field_10306.method_9564();
                } else {
                    if (roll < 0.04) return class_2246.field_10122.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.08) return class_2246.field_10617.method_9564();
                    if (roll < 0.12) return class_2246.field_10017.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.15) return class_2246.field_10553.method_9564();
                    if (roll < 0.55) return class_2246.field_10254.method_9564();
                    if (roll < 0.85) return class_2246.field_10306.method_9564();
                    return class_2246.field_10303.method_9564();
                }
            } else {
                if (y <= tcY + 2) {
                    if (roll < 0.15) return class_2246.field_10256.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.30) return class_2246.field_10031.method_9564();
                    return roll < 0.70 ? class_2246.field_10622.method_9564() : class_2246.field_10533.method_9564();
                } else {
                    if (roll < 0.04) return class_2246.field_10256.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.08) return class_2246.field_10031.method_9564();
                    if (roll < 0.12) return class_2246.field_10608.method_9564().method_11657(class_2741.field_12481, dir);
                    if (roll < 0.15) return class_2246.field_10278.method_9564();
                    if (roll < 0.55) return class_2246.field_10622.method_9564();
                    if (roll < 0.85) return class_2246.field_10533.method_9564();
                    return class_2246.field_9999.method_9564();
                }
            }
        }

        // The outer ring is mostly empty. Above mid-height about 10% of cells get a decoration, at
        // or below the base about 5%, and in between none; null lets neighbouring trees or the
        // terrain decide the cell.
        if (inTrunkOuter) {
            double roll = lr.nextDouble();
            if (y > tcY + H / 2) {
                if (roll < 0.03) {
                    if (treeType == 0) return class_2246.field_10132.method_9564();
                    if (treeType == 1) return class_2246.field_54728.method_9564();
                    if (treeType == 2) return class_2246.field_10299.method_9564();
                    if (treeType == 3) return class_2246.field_42747.method_9564();
                    if (treeType == 4) return class_2246.field_10020.method_9564();
                    if (treeType == 5) return class_2246.field_10319.method_9564();
                    return class_2246.field_10144.method_9564();
                } else if (roll < 0.05) {
                    if (treeType == 0) return class_2246.field_10196.method_9564().method_11657(class_2741.field_12481, dir);
                    if (treeType == 1) return class_2246.field_54730.method_9564().method_11657(class_2741.field_12481, dir);
                    if (treeType == 2) return class_2246.field_10513.method_9564().method_11657(class_2741.field_12481, dir);
                    if (treeType == 3) return class_2246.field_42745.method_9564().method_11657(class_2741.field_12481, dir);
                    if (treeType == 4) return class_2246.field_10291.method_9564().method_11657(class_2741.field_12481, dir);
                    if (treeType == 5) return class_2246.field_10041.method_9564().method_11657(class_2741.field_12481, dir);
                    return class_2246.field_10457.method_9564().method_11657(class_2741.field_12481, dir);
                } else if (roll < 0.07) {
                    if (treeType == 0) return class_2246.field_37567.method_9564();
                    if (treeType == 1) return class_2246.field_10625.method_9564();
                    if (treeType == 2) return class_2246.field_10517.method_9564();
                    if (treeType == 3) return class_2246.field_23871.method_9564();
                    if (treeType == 4) return class_2246.field_9990.method_9564();
                    if (treeType == 5) return class_2246.field_37546.method_9564();
                    return class_2246.field_10072.method_9564();
                } else if (roll < 0.09) {
                    // Types 2 and 3 take rolls 0.07..0.09 themselves; the other types fall through
                    // to the shared state for 0.07..0.10.
                    if (treeType == 2) return class_2246.field_10299.method_9564();
                    if (treeType == 3) return class_2246.field_42747.method_9564();
                }
                if (roll < 0.10) {
                    return class_2246.field_23985.method_9564();
                }
            } else if (y <= tcY) {
                if (roll < 0.03) {
                    if (treeType == 0) return class_2246.field_10500.method_9564();
                    if (treeType == 1) return class_2246.field_54727.method_9564();
                    if (treeType == 2) return class_2246.field_10257.method_9564();
                    if (treeType == 3) return class_2246.field_42746.method_9564();
                    if (treeType == 4) return class_2246.field_10071.method_9564();
                    if (treeType == 5) return class_2246.field_10617.method_9564();
                    return class_2246.field_10031.method_9564();
                } else if (roll < 0.05) {
                    return class_2246.field_28680.method_9564();
                }
            }
            return null;
        }

        // Leaf states get class_2741.field_12514 set to true; each type mixes its main leaf state
        // with others and ends with field_28681.
        if (isLeaf) {
            double roll = lr.nextDouble();
            if (treeType == 0) {
                if (roll < 0.60) return class_2246.field_10035.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.80) return class_2246.field_28674.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.92) return class_2246.field_28673.method_9564().method_11657(class_2741.field_12514, true);
                return class_2246.field_28681.method_9564();
            } else if (treeType == 1) {
                // Inside rows 12556000..12557999, type 1 leaves are always the first state,
                // whatever the roll.
                boolean isWartsfield = gz >= 12556000 && gz < 12558000;
                if (isWartsfield) return class_2246.field_54714.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.70) return class_2246.field_54714.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.88) return class_2246.field_10539.method_9564().method_11657(class_2741.field_12514, true);
                return class_2246.field_28681.method_9564();
            } else if (treeType == 2) {
                if (roll < 0.65) return class_2246.field_10539.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.80) return class_2246.field_28673.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.92) return class_2246.field_28674.method_9564().method_11657(class_2741.field_12514, true);
                return class_2246.field_28681.method_9564();
            } else if (treeType == 3) {
                if (roll < 0.70) return class_2246.field_42731.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.85) return class_2246.field_28674.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.95) return class_2246.field_42750.method_9564();
                return class_2246.field_28681.method_9564();
            } else if (treeType == 4) {
                if (roll < 0.70) return class_2246.field_9988.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.85) return class_2246.field_28673.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.95) return class_2246.field_10503.method_9564().method_11657(class_2741.field_12514, true);
                return class_2246.field_28681.method_9564();
            } else if (treeType == 5) {
                if (roll < 0.65) return class_2246.field_10335.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.80) return class_2246.field_28673.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.92) return class_2246.field_10503.method_9564().method_11657(class_2741.field_12514, true);
                return class_2246.field_28681.method_9564();
            } else {
                if (roll < 0.70) return class_2246.field_10098.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.85) return class_2246.field_28674.method_9564().method_11657(class_2741.field_12514, true);
                if (roll < 0.95) return class_2246.field_10335.method_9564().method_11657(class_2741.field_12514, true);
                return class_2246.field_28681.method_9564();
            }
        }

        // A cell directly under a leaf may get a hanging state; leafAbove reruns the leaf test one
        // level up.
        boolean leafAbove = unstableGen$isLeafBlock(treeType, variant, tcX, tcY, tcZ, H, gx, y + 1, gz, leafNoise, treeSeed);
        if (leafAbove) {
            double roll = lr.nextDouble();
            if (treeType == 0) {
                // In rows 12558000..12579999, type 0 skips the 0.12..0.17 state, so those rolls
                // fall to the next test.
                boolean isDarkforest = gz >= 12558000 && gz < 12580000;
                if (roll < 0.12) return class_2246.field_28675.method_9564();
                if (roll < 0.17 && !isDarkforest) return class_2246.field_16541.method_9564();
                if (roll < 0.25) return class_2246.field_28411.method_9564();
            } else if (treeType == 1) {
                boolean isWartsfield = gz >= 12556000 && gz < 12558000;
                // Type 1 hangs nothing inside rows 12556000..12557999.
                if (!isWartsfield) {
                    if (roll < 0.20) return class_2246.field_22123.method_9564();
                    if (roll < 0.30) return class_2246.field_28677.method_9564();
                }
            } else if (treeType == 2) {
                if (roll < 0.18) return class_2246.field_10597.method_9564();
                if (roll < 0.28) return class_2246.field_28411.method_9564();
            } else if (treeType == 3) {
                if (roll < 0.08) return class_2246.field_28677.method_9564();
                if (roll < 0.22) return class_2246.field_42750.method_9564();
                if (roll < 0.30) return class_2246.field_28686.method_9564();
            } else if (treeType == 4) {
                if (roll < 0.08) return class_2246.field_16541.method_9564();
                if (roll < 0.18) return class_2246.field_28686.method_9564();
            } else if (treeType == 5) {
                if (roll < 0.22) return class_2246.field_10597.method_9564();
                if (roll < 0.30) return class_2246.field_28686.method_9564();
            } else if (treeType == 6) {
                if (roll < 0.08) return class_2246.field_28677.method_9564();
                if (roll < 0.18) return class_2246.field_28686.method_9564();
            }
        }

        return null;
    }

    /**
     * Three sine products of amplitude 22, 8 and 2 around 80 keep the result within 48..112. The
     * body equals getRavengerHeight, so the two surfaces agree at the band boundary.
     */
    private static double unstableGen$getRainbowHeight(int gx, int gz) {
        double largeHills = Math.sin(gx * 0.010) * Math.sin(gz * 0.010) * 22.0;
        double mediumHills = Math.sin(gx * 0.030 + 1.0) * Math.cos(gz * 0.030 + 2.0) * 8.0;
        double smallHills = Math.cos(gx * 0.070) * Math.sin(gz * 0.070) * 2.0;
        return 80.0 + largeHills + mediumHills + smallHills;
    }

    /**
     * The same formula as the rainbow height; getWarpforestHeight blends from it, and
     * getMountainHeight seats buttes on it.
     */
    private static double unstableGen$getRavengerHeight(int gx, int gz) {
        double largeHills = Math.sin(gx * 0.010) * Math.sin(gz * 0.010) * 22.0;
        double mediumHills = Math.sin(gx * 0.030 + 1.0) * Math.cos(gz * 0.030 + 2.0) * 8.0;
        double smallHills = Math.cos(gx * 0.070) * Math.sin(gz * 0.070) * 2.0;
        return 80.0 + largeHills + mediumHills + smallHills;
    }

    /**
     * Amplitudes 20, 10 and 3 around 90 keep the warp surface within 57..123. Over z
     * 12620000..12620099 it blends linearly from the ravenger height. Example: gz 12620050 gives
     * progress 0.5, the average of the two. Before 12620000 the progress clamps to 0, returning
     * the ravenger height.
     */
    private static double unstableGen$getWarpforestHeight(int gx, int gz) {
        double largeHills = Math.sin(gx * 0.015) * Math.sin(gz * 0.015) * 20.0;
        double mediumHills = Math.sin(gx * 0.040 + 1.0) * Math.cos(gz * 0.040 + 2.0) * 10.0;
        double smallHills = Math.cos(gx * 0.080) * Math.sin(gz * 0.080) * 3.0;
        double warpHeight = 90.0 + largeHills + mediumHills + smallHills;

        int transitionStart = 12620000;
        int transitionEnd = 12620100;

        if (gz < transitionEnd) {
            double ravengerHeight = unstableGen$getRavengerHeight(gx, gz);
            double progress = (double)(gz - transitionStart) / (transitionEnd - transitionStart);
            if (progress < 0) progress = 0;
            return ravengerHeight * (1.0 - progress) + warpHeight * progress;
        }
        return warpHeight;
    }

    /**
     * Uses the same 85-block grid, seed formula and first four draws as getWarpforestTreeBlock, so
     * each patch is centred on a warpforest tree and uses its radius. The patch edge lies 4 ± 6
     * blocks outside the trunk, shaped by a sine pattern.
     */
    private static class_2680 unstableGen$getWarpforestGroundBlock(long worldSeed, int gx, int gz) {
        int cellX = Math.floorDiv(gx, 85);
        int cellZ = Math.floorDiv(gz - 12620000, 85);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;

                long cellSeed = worldSeed ^ (cx * 3249871L) ^ (cz * 91873111L) ^ 0xF4234L;
                Random cr = new Random(cellSeed);
                if (cr.nextDouble() < 0.45) {
                    int centerX = cx * 85 + 20 + cr.nextInt(45);
                    int centerZ = 12620000 + cz * 85 + 20 + cr.nextInt(45);

                    double baseRadius = 12.0 + cr.nextDouble() * 12.0;
                    double dx2 = gx - centerX;
                    double dz2 = gz - centerZ;
                    double distH = Math.sqrt(dx2 * dx2 + dz2 * dz2);

                    if (distH > baseRadius + 10.0) continue;

                    double noise = Math.sin(gx * 0.3) * Math.cos(gz * 0.3);
                    if (distH > baseRadius + 4.0 + noise * 6.0) continue;

                    // Inside a patch, a finer sine pattern above 0.65 gives field_37568, otherwise
                    // field_37576; the first qualifying cell in dx, dz order wins.
                    double sculkNoise = Math.sin(gx * 0.6) * Math.cos(gz * 0.6);
                    if (sculkNoise > 0.65) {
                        return class_2246.field_37568.method_9564();
                    }
                    return class_2246.field_37576.method_9564();
                }
            }
        }
        return null;
    }

    /**
     * Checks the 3×3 cells of 13 blocks; 60% of cells hold a type 0 tree. Its base repeats the
     * caller's dark-forest ground formula at the trunk, so trunks stand on the written surface.
     * Trunks before z 12559100 or with a base below 30 are dropped.
     */
    private static class_2680 unstableGen$getDarkforestTreeBlock(class_5281 world, long worldSeed, int gx, int y, int gz) {
        int cellX = Math.floorDiv(gx, 13);
        int cellZ = Math.floorDiv(gz, 13);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;

                // Mixes in worldSeed, so placement differs between worlds. The formula matches
                // getWartsfieldTreeBlock's, so for a given seed both bands share cell draws.
                long cellSeed = worldSeed ^ (cx * 31298711L) ^ (cz * 116129781L) ^ 0x22B8L;
                Random rand = new Random(cellSeed);

                if (rand.nextDouble() < 0.60) {
                    int tcX = cx * 13 + 2 + rand.nextInt(9);
                    int tcZ = cz * 13 + 2 + rand.nextInt(9);

                    if (tcZ < 12559100) continue;

                    double largeHills = Math.sin(tcX * 0.015) * Math.sin(tcZ * 0.015) * 8.0;
                    double mediumHills = Math.sin(tcX * 0.040) * Math.cos(tcZ * 0.040) * 4.0;
                    double smallHills = Math.cos(tcX * 0.080) * Math.sin(tcZ * 0.080) * 1.5;
                    double targetHeight = 62.0 + largeHills + mediumHills + smallHills;
                    int tcY = (int) Math.round(targetHeight);

                    if (tcY < 30) continue;

                    int treeType = 0;
                    int variant = rand.nextInt(3);
                    // Variant 0 gives H 15..19, and the others give 24..31.
                    int H = (variant == 0) ? 15 + rand.nextInt(5) : 24 + rand.nextInt(8);

                    if (y >= tcY - 5 && y <= tcY + H + 20) {
                        // treeSeed drives branch jitter through fresh Random instances inside the
                        // detail helpers; leafNoise varies per position.
                        long treeSeed = worldSeed ^ (tcX * 73856093L) ^ (tcZ * 19349663L) ^ 0x1E61L;
                        Random tr = new Random(treeSeed);

                        long leafHash = worldSeed ^ (gx * 19349663L) ^ (y * 83492791L) ^ (gz * 73856093L);
                        double leafNoise = (Math.abs(leafHash) % 100) / 100.0;

                        class_2680 state = unstableGen$getDetailedBlock(tr, treeType, variant, tcX, tcY, tcZ, H, gx, y, gz, leafNoise, treeSeed);
                        if (state != null) return state;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same grid and cell seed as the dark-forest helper, but with type 1 trees. The base is the
     * world heightmap (class_2902.class_2903.field_13194) at the trunk, read through the region,
     * so it follows whatever terrain is there when the chunk is built. Bases below 30 are skipped.
     */
    private static class_2680 unstableGen$getWartsfieldTreeBlock(class_5281 world, long worldSeed, int gx, int y, int gz) {
        int cellX = Math.floorDiv(gx, 13);
        int cellZ = Math.floorDiv(gz, 13);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;

                long cellSeed = worldSeed ^ (cx * 31298711L) ^ (cz * 116129781L) ^ 0x22B8L;
                Random rand = new Random(cellSeed);

                if (rand.nextDouble() < 0.60) {
                    int tcX = cx * 13 + 2 + rand.nextInt(9);
                    int tcZ = cz * 13 + 2 + rand.nextInt(9);

                    int tcY = world.method_8624(class_2902.class_2903.field_13194, tcX, tcZ);
                    if (tcY < 30) continue;

                    int treeType = 1;
                    int variant = rand.nextInt(3);
                    // Variant 1 gives H 20..24, and the others give 12..19.
                    int H = (variant == 1) ? 20 + rand.nextInt(5) : 12 + rand.nextInt(8);

                    if (y >= tcY - 5 && y <= tcY + H + 20) {
                        long treeSeed = worldSeed ^ (tcX * 73856093L) ^ (tcZ * 19349663L) ^ 0x1E61L;
                        Random tr = new Random(treeSeed);

                        long leafHash = worldSeed ^ (gx * 19349663L) ^ (y * 83492791L) ^ (gz * 73856093L);
                        double leafNoise = (Math.abs(leafHash) % 100) / 100.0;

                        class_2680 state = unstableGen$getDetailedBlock(tr, treeType, variant, tcX, tcY, tcZ, H, gx, y, gz, leafNoise, treeSeed);
                        if (state != null) return state;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds one giant tree per occupied 85-block cell (45%), scanning the 3×3 cells around the
     * column. The tree has a tapering trunk with root flare, a top split between branch angles,
     * bolt and spot patterns on its surface, six to eight curving branches, and a drooping layered
     * canopy. The first cell that yields a state wins.
     */
    private static class_2680 unstableGen$getWarpforestTreeBlock(long worldSeed, int gx, int y, int gz) {
        int cellX = Math.floorDiv(gx, 85);
        int cellZ = Math.floorDiv(gz - 12620000, 85);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;
                long cellSeed = worldSeed ^ (cx * 3249871L) ^ (cz * 91873111L) ^ 0xF4234L;
                Random cr = new Random(cellSeed);

                if (cr.nextDouble() < 0.45) {
                    int centerX = cx * 85 + 20 + cr.nextInt(45);
                    int centerZ = 12620000 + cz * 85 + 20 + cr.nextInt(45);

                    double baseRadius = 12.0 + cr.nextDouble() * 12.0;
                    // Trunk height is 120..159 above the ground at the tree's centre.
                    int height = 120 + cr.nextInt(40);

                    double dx2 = gx - centerX;
                    double dz2 = gz - centerZ;
                    double distSq = dx2 * dx2 + dz2 * dz2;
                    double distH = Math.sqrt(distSq);

                    // Early exit when horizontally far from the tree
                    double maxBranchReach = 50.0;
                    // Branch cells stay within 0.7 × top radius + 46 of the centre and the canopy
                    // within 58, so this reject never drops a tree cell.
                    if (distH > baseRadius + maxBranchReach + 10.0) continue;

                    // Skip when y is outside the tree's vertical range
                    double centerGround = unstableGen$getWarpforestHeight(centerX, centerZ);
                    // Vertical bounds run from 20 below the centre ground to 110 above the trunk
                    // top.
                    if (y < centerGround - 20.0 || y > centerGround + height + 110.0) continue;

                    // taperRate, 0.10..0.18, comes from a separate Random so it takes no draw from
                    // cr. The top radius is base × (1 - taperRate).
                    double taperRate = 0.10 + (new Random(cellSeed + 77L)).nextDouble() * 0.08;
                    // Draw order on cr: chance, centre x, centre z, radius, height, branch count;
                    // the trunk code draws more from it later. cr is reseeded on every call, so
                    // those draws repeat too.
                    int numBranches = 6 + cr.nextInt(3);
                    double topRadius = baseRadius * (1.0 - taperRate);

                    double[] branchThetas = new double[numBranches];
                    double[] branchMaxOuts = new double[numBranches];
                    int[] branchLengths = new int[numBranches];
                    // Branch angles are evenly spaced with up to 0.2 jitter. Each branch has its
                    // own Random, so changing the count does not move the others' values.
                    for (int i = 0; i < numBranches; i++) {
                        Random br = new Random(cellSeed + 200L + i * 37L);
                        branchThetas[i] = (i * Math.PI * 2.0 / numBranches) + br.nextDouble() * 0.2;
                        branchMaxOuts[i] = 25.0 + br.nextDouble() * 15.0;
                        branchLengths[i] = 40 + br.nextInt(20);
                    }

                    // --- 1. MAIN TRUNK ---
                    // Only evaluate the trunk if y is within the trunk's height range
                    if (y >= centerGround - 20.0 && y <= centerGround + height) {
                        // progress is 0 at the centre ground and 1 at the trunk top. Levels below
                        // ground clamp to 0, so the buried part keeps the base radius and full
                        // root flare.
                        double progress = (y - centerGround) / height;
                        if (progress < 0) progress = 0;
                        double radius = baseRadius * (1.0 - progress * taperRate);
                        if (radius < 1.0) radius = 1.0;

                        double angle = Math.atan2(dz2, dx2);

                        // Root flare near the base
                        double rootFlare = 0.0;
                        // Over the lowest quarter the root flare adds about ±5 by angle, from six-
                        // and four-lobed terms, and fades linearly to 0 at progress 0.25.
                        if (progress < 0.25) {
                            double flareStrength = 1.0 - (progress / 0.25);
                            rootFlare = (Math.sin(angle * 6.0 + (new Random(cellSeed + 99L).nextDouble() * 2.0)) * 3.5 
                                       + Math.cos(angle * 4.0) * 1.5) * flareStrength;
                        }

                        double effectiveRadius = radius + rootFlare;
                        boolean inTrunk = distH <= effectiveRadius;

                        if (inTrunk) {
                            // Erosion near the top splits the trunk between the branch angles
                            if (progress >= 0.82) {
                                // Over the top 18% the trunk is eaten inward where the direction
                                // is far from every branch angle. Erosion grows with the square of
                                // the split progress and with the angular distance divided by half
                                // the branch gap. Example: at progress 0.91, exactly between two
                                // branches, erosion is 0.25 × 1.1 = 27.5% of the radius.
                                double splitZone = (progress - 0.82) / 0.18;
                                double minBranchAngleDiff = Math.PI;
                                for (int i = 0; i < numBranches; i++) {
                                    double bTheta = branchThetas[i];
                                    // compute smallest angular difference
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

                            // Only trunk cells below the top get a trunk state; cells at progress
                            // 1 fall through to the branch tests.
                            if (progress < 1.0 && inTrunk) {
                            // Lightning bolts winding up the trunk surface
                            int numBolts = 2 + cr.nextInt(3);
                            boolean isLightning = false;
                            boolean isFroglight = false;

                            // Two to four bolts wind up the surface, their angle wiggling with y.
                            // The arc distance angleDiff × radius is compared with a thickness of
                            // 1.2..2.8. On a bolt, the outer 1.4 blocks are field_10271 and the
                            // next 1.8 are field_37573; deeper cells stop the search and fall
                            // through to the surface patterns.
                            for (int j = 0; j < numBolts; j++) {
                                long boltSeed = cellSeed + j * 1000L;
                                Random br = new Random(boltSeed);
                                double boltAngleBase = (j * Math.PI * 2.0 / numBolts) + br.nextDouble() * 0.8;

                                double wiggleFreq1 = 0.04 + br.nextDouble() * 0.05;
                                double wiggleFreq2 = 0.10 + br.nextDouble() * 0.10;

                                double boltAngle = boltAngleBase
                                        + Math.sin(y * wiggleFreq1) * 0.6
                                        + Math.cos(y * wiggleFreq2) * 0.3
                                        + Math.sin(y * 0.015) * 0.9;

                                double angle2 = Math.atan2(dz2, dx2);
                                double angleDiff = Math.abs(Math.atan2(Math.sin(angle2 - boltAngle), Math.cos(angle2 - boltAngle)));
                                double linearDist = angleDiff * effectiveRadius;

                                double boltThickness = 2.0 + Math.sin(y * 0.05) * 0.8;

                                if (linearDist <= boltThickness) {
                                    if (distH > effectiveRadius - 1.4) {
                                        isLightning = true;
                                        break;
                                    } else if (distH > effectiveRadius - 3.2) {
                                        isFroglight = true;
                                    }
                                    break;
                                }

                                // Branches along the bolt: only test when y is in the middle band
                                if (y > centerGround + height * 0.15 && y < centerGround + height * 0.85) {
                                    // Bolt side branches appear only in the middle 70% of the
                                    // trunk, on levels where sin(0.08y) × cos(0.12y) exceeds 0.84.
                                    double branchStartVal = Math.sin(y * 0.08) * Math.cos(y * 0.12);
                                    if (branchStartVal > 0.84) {
                                        double branchWiggle = Math.sin(y * 0.25) * 0.9 + (y - centerGround) * 0.012;
                                        double branchAngle = boltAngle + branchWiggle;
                                        double branchAngleDiff = Math.abs(Math.atan2(Math.sin(angle2 - branchAngle), Math.cos(angle2 - branchAngle)));
                                        double branchLinearDist = branchAngleDiff * effectiveRadius;
                                        double branchThickness = 1.0 + Math.cos(y * 0.06) * 0.4;

                                        if (branchLinearDist <= branchThickness) {
                                            if (distH > effectiveRadius - 1.4) {
                                                isLightning = true;
                                                break;
                                            } else if (distH > effectiveRadius - 2.8) {
                                                isFroglight = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }

                            if (isLightning) return class_2246.field_10271.method_9564();
                            if (isFroglight) return class_2246.field_37573.method_9564();

                            // Surface detailing: spots and hyphae
                            double angle2 = Math.atan2(dz2, dx2);
                            // Surface patterns apply to every remaining trunk cell, inner ones
                            // included: spots above 0.32 give field_10297, then hyphae above -0.15
                            // or spots above 0.12 give field_22503; within 12 levels of the ground
                            // a sine pattern can give field_37568, otherwise field_37576.
                            double spotFreqX = 2.0 + cr.nextDouble() * 2.0;
                            double spotFreqY = 0.04 + cr.nextDouble() * 0.04;
                            double spotVal = Math.sin(angle2 * spotFreqX + y * spotFreqY) * Math.cos(angle2 * 1.5 - y * 0.02) + Math.sin(y * 0.08) * 0.35;

                            if (spotVal > 0.32) {
                                return class_2246.field_10297.method_9564();
                            }

                            double hyphaeVal = Math.sin(angle2 * 4.0 - y * 0.07) * Math.cos(angle2 * 2.5 + y * 0.05) + Math.sin(y * 0.035) * 0.45;
                            if (hyphaeVal > -0.15 || spotVal > 0.12) {
                                return class_2246.field_22503.method_9564();
                            }

                            if (y <= centerGround + 12.0) {
                                double sculkTreeNoise = Math.sin(gx * 0.5) * Math.cos(gz * 0.5) * Math.sin(y * 0.5);
                                if (sculkTreeNoise > 0.45) {
                                    return class_2246.field_37568.method_9564();
                                }
                            }
                            return class_2246.field_37576.method_9564();
                            }
                        }
                    }

                    // --- 2. OUTWARD WART BRANCHES ---
                    // Only evaluate branches if y is near the branch altitudes
                    if (y >= centerGround + height - 18.0 && y <= centerGround + height + 100.0) {
                        // Branches and canopy are tested from 18 below the trunk top to 100 above
                        // it; the longest branch and widest reach set the canopy's height and
                        // radius.
                        double maxMaxOut = 0.0;
                        double maxBLength = 0.0;
                        for (int i = 0; i < numBranches; i++) {
                            if (branchMaxOuts[i] > maxMaxOut) maxMaxOut = branchMaxOuts[i];
                            if (branchLengths[i] > maxBLength) maxBLength = branchLengths[i];
                        }

                        // Canopy: within maxMaxOut + 18 of the axis, a layer 4.5 thick sitting at
                        // the top plus the longest branch plus 2. Droop lowers it by 4 at the
                        // axis, 0 at maxMaxOut and 15 at the rim, and distance and angle waves
                        // shift it. Example: halfway to maxMaxOut the droop is 0.25 × 4 = 1.
                        double canopyRadius = maxMaxOut + 18.0;
                        boolean isLeaf = false;

                        // Only evaluate the canopy when horizontally close
                        if (distH <= canopyRadius) {
                            double idealY = centerGround + height + maxBLength + 2.0;
                            double droop = 0.0;
                            if (distH < maxMaxOut) {
                                double innerProg = (maxMaxOut - distH) / maxMaxOut;
                                droop = Math.pow(innerProg, 2.0) * 4.0;
                            } else {
                                double outerProg = (distH - maxMaxOut) / 18.0;
                                droop = Math.pow(outerProg, 2.0) * 15.0;
                            }
                            idealY -= droop;

                            double angle = Math.atan2(dz2, dx2);
                            double layerWave = Math.sin(distH * 0.3) * 2.0 + Math.cos(angle * numBranches * 2.0) * 1.5;
                            idealY += layerWave;

                            double dyLeaf = y - idealY;
                            double thickness = 3.5;
                            if (dyLeaf >= -thickness && dyLeaf <= 1.0) {
                                double noise = Math.sin(gx * 0.4) * Math.cos(gz * 0.4) * Math.sin(y * 0.5);
                                if (noise > -0.2) {
                                    isLeaf = true;
                                }
                            }

                            // Beyond half the canopy radius a second, thinner layer hangs 4 blocks
                            // lower where the first one missed.
                            double edgeProg = distH / canopyRadius;
                            if (edgeProg > 0.5) {
                                double idealY2 = idealY - 4.0 - Math.sin(distH * 0.4) * 1.5;
                                double dyLeaf2 = y - idealY2;
                                if (!isLeaf && dyLeaf2 >= -2.0 && dyLeaf2 <= 0.0) {
                                    double noise2 = Math.sin(gx * 0.5 + 10.0) * Math.cos(gz * 0.5 - 10.0) * Math.sin(y * 0.6);
                                    if (noise2 > 0.0) isLeaf = true;
                                }
                            }
                        }

                        // Branches: test each branch only when y is within its vertical span
                        boolean inBranch = false;
                        for (int i = 0; i < numBranches; i++) {
                            double theta = branchThetas[i];
                            // Each branch starts at 0.7 of the top radius along its angle, one
                            // level below the trunk top. It rises bLength levels and reaches
                            // outward as prog^1.6 × maxOut with a ±1.5 wiggle, narrowing from 4.5
                            // to 1.26, never below 1.2.
                            double branchStartX = centerX + Math.cos(theta) * topRadius * 0.7;
                            double branchStartZ = centerZ + Math.sin(theta) * topRadius * 0.7;
                            double branchStartY = centerGround + height - 1.0;

                            int bLength = branchLengths[i];
                            double maxOut = branchMaxOuts[i];

                            // Levels down to 15 below the start count as prog 0, which merges the
                            // branch base into the trunk; once inBranch is set, the remaining
                            // branches are skipped.
                            int s = y - (int) Math.round(branchStartY);
                            // quick range check before doing pow/cos/sin
                            if (!inBranch && s >= -15 && s <= bLength) {
                                double prog = (double) s / bLength;
                                if (prog < 0) prog = 0;
                                double horizontalOffset = Math.pow(prog, 1.6) * maxOut;
                                double branchX = branchStartX + Math.cos(theta) * horizontalOffset + Math.sin(prog * 5.0) * 1.5;
                                double branchZ = branchStartZ + Math.sin(theta) * horizontalOffset + Math.cos(prog * 5.0) * 1.5;
                                double branchRadius = 4.5 * (1.0 - prog * 0.72);
                                if (branchRadius < 1.2) branchRadius = 1.2;

                                double dx3 = gx - branchX;
                                double dz3 = gz - branchZ;
                                if (dx3 * dx3 + dz3 * dz3 <= branchRadius * branchRadius) {
                                    inBranch = true;
                                }
                            }
                        }

                        // Branch cells use the trunk's spot and hyphae patterns with slightly
                        // different frequencies, and they take priority over canopy cells.
                        if (inBranch) {
                            double angle = Math.atan2(dz2, dx2);
                            double spotVal = Math.sin(angle * 3.0 + y * 0.07) * Math.cos(angle * 2.0 - y * 0.04) + Math.sin(y * 0.12) * 0.35;
                            if (spotVal > 0.32) return class_2246.field_10297.method_9564();

                            double hyphaeVal = Math.sin(angle * 4.0 - y * 0.08) * Math.cos(angle * 2.5 + y * 0.06) + Math.sin(y * 0.04) * 0.45;
                            if (hyphaeVal > -0.15 || spotVal > 0.12) return class_2246.field_22503.method_9564();

                            return class_2246.field_37576.method_9564();
                        }

                        if (isLeaf) {
                            return class_2246.field_22115.method_9564();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the highest butte level covering the column, or 0 when none does. Buttes start at z
     * 12600200 on a 110-block grid with 80% occupancy, and each butte is scanned from its peak
     * down to the first covering level.
     */
    private static double unstableGen$getMountainHeight(int gx, int gz) {
        if (gz < 12600200) return 0.0;

        int cellX = Math.floorDiv(gx, 110);
        int cellZ = Math.floorDiv(gz - 12600200, 110);

        double maxHeight = 0.0;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;

                // Cells before the grid start hold no buttes.
                if (cz < 0) continue;

                long cHash = (cx * 42398471L) ^ (cz * 91873111L) ^ 0x22B8L;
                Random cr = new Random(cHash);

                if (cr.nextDouble() < 0.80) {
                    double centerX = cx * 110 + 10 + cr.nextInt(90);
                    double centerZ = 12600200 + cz * 110 + 10 + cr.nextInt(90);

                    double centerGround = unstableGen$getRavengerHeight((int)centerX, (int)centerZ);
                    // Butte heights are 120..220 above the ravenger ground at the centre.
                    double butteHeight = 120.0 + cr.nextDouble() * 100.0;

                    // Buttes centered inside the roof strip get a top at the roof height.
                    if (centerZ >= 12600700.0 && centerZ <= 12600900.0) {
                        // Buttes centred in the roof strip are resized to end 3 above the roof
                        // wave at their centre, measured from a fixed 265.
                        double targetRoofY = 265.0;
                        double roofBase = targetRoofY + Math.sin(centerX * 0.06) * Math.cos(centerZ * 0.06) * 10.0 + Math.cos(centerX * 0.03) * 6.0;
                        butteHeight = roofBase - centerGround + 3.0;
                    }

                    double baseRadius = 24.0 + cr.nextDouble() * 32.0;
                    double shiftX = cr.nextDouble() * 5.0 - 2.5;
                    double shiftZ = cr.nextDouble() * 5.0 - 2.5;
                    double phase = cr.nextDouble() * Math.PI * 2.0;

                    double peakY = centerGround + butteHeight;

                    // Early exit when far outside the butte's footprint
                    double dxDist = gx - centerX;
                    double dzDist = gz - centerZ;
                    double baseDist = Math.sqrt(dxDist * dxDist + dzDist * dzDist);
                    // Quick reject beyond 1.8 × baseRadius + 8 from the base centre, where
                    // baseRadius is 24..56.
                    if (baseDist > baseRadius * 1.8 + 8.0) continue;

                    // Walks whole levels from the peak down to the base, so the result is always a
                    // whole level; a butte can take up to about 220 iterations per column.
                    for (int y = (int) Math.round(peakY); y >= (int) Math.round(centerGround); y--) {
                        // Progress is measured from the butte's own base height
                        double progress = ((double)y - centerGround) / butteHeight;

                        // progress is 0 at the base and 1 at the peak. The axis wanders up to 15
                        // blocks with height, the radius tapers linearly and bulges by about ±30%,
                        // and over the top 15% it narrows further by a square root, reaching 0 at
                        // the peak. Example: progress 0.5 gives taper 0.5 and bulge 1 + 0.22 ×
                        // sin(1.75π), about 0.84.
                        double curCenterX = centerX + Math.sin(progress * Math.PI + phase) * shiftX * 6.0;
                        double curCenterZ = centerZ + Math.cos(progress * Math.PI + phase) * shiftZ * 6.0;

                        double taper = 1.0 - progress;
                        double bulge = 1.0 + 0.22 * Math.sin(progress * 3.5 * Math.PI) + 0.08 * Math.sin(progress * 10.0 * Math.PI);

                        if (progress > 0.85) {
                            double peakTaper = (1.0 - progress) / 0.15;
                            taper *= Math.sqrt(peakTaper);
                        }

                        double angle = Math.atan2(gz - curCenterZ, gx - curCenterX);
                        // Three- and seven-lobed angular terms scale the radius, and a border
                        // noise added to the distance roughens the outline.
                        double radiusMod = 1.0 + 0.35 * Math.sin(angle * 3.0 + phase) + 0.15 * Math.cos(angle * 7.0 - phase);

                        double radius = baseRadius * taper * bulge * radiusMod;

                        double borderNoise = Math.sin(angle * 5.0) * 1.5 + Math.cos(angle * 12.0) * 0.6;
                        double cdx = gx - curCenterX;
                        double cdz = gz - curCenterZ;
                        double dist = Math.sqrt(cdx * cdx + cdz * cdz) + borderNoise;

                        if (dist <= radius) {
                            // Keeps the highest hit over all buttes; callers test mountainTopY > 0
                            // to tell whether any butte was found.
                            if (y > maxHeight) maxHeight = y;
                            break;
                        }
                    }
                }
            }
        }
        return maxHeight;
    }

    private static class_2680 unstableGen$getMountainBlock(int gx, int y, int gz) {
        double bandNoise = Math.sin(gx * 0.05) * Math.cos(gz * 0.05) * 1.5;
        int stratifiedY = (int) Math.round(y + bandNoise);

        // Horizontal bands repeating every 20 blocks
        int layer = Math.floorMod(stratifiedY, 20);

        // y is shifted by up to ±1.5 with x and z, then taken mod 20 to pick among six states, so
        // the bands repeat every 20 levels. floorMod keeps negative levels in 0..19: y 103 with no
        // shift gives layer 3, and y -1 gives 19, the default.
        return switch (layer) {
            case 0, 1, 2 -> class_2246.field_10184.method_9564();
            case 3 -> class_2246.field_10415.method_9564();
            case 4, 5 -> class_2246.field_10143.method_9564();
            case 6 -> class_2246.field_10611.method_9564();
            case 7, 8, 9 -> class_2246.field_10328.method_9564();
            case 10 -> class_2246.field_10123.method_9564();
            case 11, 12, 13, 14 -> class_2246.field_10344.method_9564();
            case 15, 16 -> class_2246.field_10184.method_9564();
            default -> class_2246.field_10415.method_9564();
        };
    }
}
