/*
 * Builds a terrain of wooden pillars standing on a stepped stone floor, with sagging spruce
 * bridges between neighbouring pillars, a ledged wall strip beside a fixed Z line, and village
 * houses and dripstone added afterwards. Pillar centres come from jittered Voronoi cells of 45
 * blocks, and bridges link the centres of cells that share an edge. For each chunk, populate
 * fetches a per-thread cached ColumnState for every column, then walks y from top to bottom, and
 * generateBlock picks each block and writes it straight into the chunk sections. generateHouses
 * then queues world-editing lambdas on SERVER_TASKS in FIFO order: one house task per slot first,
 * then one dripstone task per column that reads the flags the house tasks set.
 */
package net.selvetor.farlands;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.PointedDripstone;
import org.bukkit.block.structure.Mirror;
import org.bukkit.block.structure.StructureRotation;
import org.bukkit.structure.Structure;
import org.bukkit.structure.StructureManager;
import org.bukkit.util.Vector;

public final class SpokelandsBridgesTerrain {

    /**
     * Holds deferred world edits produced during generation; the concurrent queue lets generation
     * threads offer while another thread polls, and its FIFO order is what the dripstone tasks
     * depend on to see the house results.
     */
    public static final ConcurrentLinkedQueue<Runnable> SERVER_TASKS = new ConcurrentLinkedQueue<>();

    /**
     * Static-only holder; never instantiated.
     */
    private SpokelandsBridgesTerrain() {}

    // --- Math Utilities ---
    private static int hash(int x, int z, long seed) {
        // Deterministic integer hash of (x, z, seed): each coordinate is widened to long,
        // multiplied by a large odd constant and xored into the seed, then two xor-shift-multiply
        // rounds and a final xor-shift spread the bits. The result may be negative, so callers
        // take Math.abs before a modulo.
        long h = seed;
        h ^= x * 0x9E3779B97F4A7C15L;
        h ^= z * 0x6C62272E07BB0142L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return (int) (h ^ (h >>> 31));
    }

    private static double fade(double t) {
        // Quintic ease 6t^5 - 15t^4 + 10t^3, whose first and second derivatives are zero at 0 and
        // 1, so neighbouring lattice cells join smoothly; fade(0.5) = 0.5.
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double grad2D(int hash, double x, double z) {
        // The low three bits pick one of eight sign-and-axis combinations. For example h = 5 gives
        // u = z and v = x, bit 0 negates u and bit 1 leaves v, so the result is x - z.
        int h = hash & 7;
        double u = h < 4 ? x : z;
        double v = h < 4 ? z : x;
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }

    private static double lerp(double t, double a, double b) {
        // Linear blend: t = 0 gives a and t = 1 gives b.
        return a + t * (b - a);
    }

    /**
     * Gradient noise: each of the four lattice corners around the point gets a hashed gradient,
     * which is combined with the offset from that corner, and the four results are blended with
     * the faded fractions. At an exact lattice point the offsets and fades are all zero, so the
     * result is 0.
     */
    public static double noise2D(double x, double z, long seed) {
        // Math.floor keeps negative coordinates in the lower cell: x = -0.3 gives xi = -1 and xf =
        // 0.7.
        int xi = (int) Math.floor(x);
        int zi = (int) Math.floor(z);
        double xf = x - xi;
        double zf = z - zi;

        double u = fade(xf);
        double v = fade(zf);

        double n00 = grad2D(hash(xi, zi, seed), xf, zf);
        double n10 = grad2D(hash(xi + 1, zi, seed), xf - 1, zf);
        double n01 = grad2D(hash(xi, zi + 1, seed), xf, zf - 1);
        double n11 = grad2D(hash(xi + 1, zi + 1, seed), xf - 1, zf - 1);

        double x1 = lerp(u, n00, n10);
        double x2 = lerp(u, n01, n11);

        return lerp(v, x1, x2);
    }

    // --- Floor Height ---
    public static int getFloorY(int gx, int gz) {
        // A smooth bulge for the general floor
        double smoothBulge = noise2D(gx * 0.025, gz * 0.025, 11111L) * 5.0;
        // High frequency noise to create hard steps
        double stepNoise = noise2D(gx * 0.05, gz * 0.05, 22222L);
        // Quantize to create 3-block high steps
        int step = (int) Math.floor(stepNoise * 2.5) * 3;
        // The floor sits around y -50, shifted by the rounded bulge of up to a few blocks and by
        // steps that are always multiples of 3. Example: bulge 2.4 rounds to 2, and stepNoise 0.5
        // gives floor(1.25) = 1, so 3; the floor is -50 + 2 + 3 = -45.
        return -50 + (int) Math.round(smoothBulge) + step;
    }

    // --- Voronoi ---
    public static class VoronoiResult {
        /**
         * Distance from the query point to the nearest cell centre.
         */
        public double d1;
        /**
         * Hash of the winning cell; it seeds that pillar's height and shape.
         */
        public int closestHash;
        /**
         * World X and Z of the winning centre.
         */
        public double cx;
        public double cz;
    }

    /**
     * Checks the 3x3 block of cells around the point. Each cell has one centre, jittered inside
     * the cell by hashed fractions, and the nearest centre wins.
     */
    public static VoronoiResult getVoronoi(double x, double z, double cellSize, long seed) {
        double cellX = x / cellSize;
        double cellZ = z / cellSize;
        int xi = (int) Math.floor(cellX);
        int zi = (int) Math.floor(cellZ);

        double d1 = Double.MAX_VALUE;
        int hash1 = 0;
        double cxBest = 0;
        double czBest = 0;

        for (int xOffset = -1; xOffset <= 1; xOffset++) {
            for (int zOffset = -1; zOffset <= 1; zOffset++) {
                int cx = xi + xOffset;
                int cz = zi + zOffset;
                
                int h = hash(cx, cz, seed);
                // Jitter fractions run from 0 to 0.999 in steps of 0.001; rz hashes with the seed
                // xored by a constant, so the two axes vary independently.
                double rx = ((double) Math.abs(h) % 1000) / 1000.0;
                double rz = ((double) Math.abs(hash(cx, cz, seed ^ 0x12345L)) % 1000) / 1000.0;

                double centerRealX = (cx + rx) * cellSize;
                double centerRealZ = (cz + rz) * cellSize;

                double dx = centerRealX - x;
                double dz = centerRealZ - z;
                double dist = Math.sqrt(dx * dx + dz * dz);

                // The strict comparison keeps the first centre found when two are equally close.
                if (dist < d1) {
                    d1 = dist;
                    hash1 = h;
                    cxBest = centerRealX;
                    czBest = centerRealZ;
                }
            }
        }
        
        VoronoiResult result = new VoronoiResult();
        result.d1 = d1;
        result.closestHash = hash1;
        result.cx = cxBest;
        result.cz = czBest;
        return result;
    }

    /**
     * Picks a template and rotation for each of four fixed slots from the chunk coordinates and
     * slot index, and queues a placement for each slot that is not too close to a pillar centre.
     * It then queues one dripstone task per column, which skips any quadrant whose house was
     * placed.
     */
    public static void generateHouses(ChunkAccess chunk) {
        int chunkX = chunk.getPos().x;
        int chunkZ = chunk.getPos().z;
        
        // Four house slots, one per chunk quadrant (local coordinates)
        int[][] slots = {
            {2, 2}, {9, 2},
            {2, 9}, {9, 9}
        };

        // Captured by every queued lambda; it is written only by the house tasks, never during
        // this method.
        boolean[] hasHouse = new boolean[slots.length];

        for (int i = 0; i < slots.length; i++) {
            int localX = slots[i][0];
            int localZ = slots[i][1];
            
            int startX = chunk.getPos().getMinBlockX() + localX;
            int startZ = chunk.getPos().getMinBlockZ() + localZ;

            // The same 45-block cells and seed that getColumnState uses for pillars
            double cellSize = 45.0;
            // Using the same 45-block cells and seed 999 as getColumnState makes v.cx and v.cz the
            // centre of the pillar that actually stands there.
            VoronoiResult v = getVoronoi(startX, startZ, cellSize, 999L);
            
            double pDx = startX - v.cx;
            double pDz = startZ - v.cz;
            double pointDist = pDx * pDx + pDz * pDz;
            // Skip slots within 14 blocks of the nearest cell center (squared distance 196)
            if (pointDist < 3.5 * 3.5 * 16.0) {
                continue;
            }

            // Mixes the chunk coordinates with a per-slot seed (888, 1443, 1998, 2553), so the
            // four slots draw independently. The low digits choose the template and bits from 8 up
            // choose the rotation.
            int slotHash = hash(chunkX, chunkZ, 888L + i * 555L);
            int floorY = getFloorY(startX, startZ);

            String[] templates = {
                "village/plains/houses/plains_small_house_1",
                "village/plains/houses/plains_small_house_3",
                "village/plains/houses/plains_hut_1",
                "village/plains/houses/plains_hut_2",
                "village/plains/houses/plains_tool_smith_1",
                "village/plains/houses/plains_fletcher_house_1"
            };
            // Example: slotHash -13 gives 13 % 6 = 1, which selects plains_small_house_3.
            int templateIdx = Math.abs(slotHash) % templates.length;
            String templatePath = templates[templateIdx];
            
            Rotation[] rotValues = Rotation.values();
            // The rotation travels to the task by enum name and is mapped to the Bukkit
            // StructureRotation by name in placeHouseTemplate.
            Rotation rot = rotValues[Math.abs(slotHash >> 8) % rotValues.length];
            String rotName = rot.name();

            // An effectively final copy of i, so the lambda can capture the slot index.
            int slotI = i;

            // Queued to run on the server thread
            SERVER_TASKS.offer(() -> {
                // Looks up the world named "world" when the task runs; if it is absent the task
                // does nothing and hasHouse stays false.
                World bWorld = Bukkit.getWorld("world");
                if (bWorld == null) return;
                
                boolean placed = placeHouseTemplate(bWorld, templatePath, rotName, startX, floorY, startZ);
                if (placed) {
                    hasHouse[slotI] = true;
                }
            });
        }
        
        // After processing all slots for this chunk, distribute dripstones avoiding houses.
        // We run this in a separate task because we don't know exactly when houses finish on the main thread
        // without synchronization mechanisms not used here. We'll just do it if no house is in the quadrant.
        for (int lx = 0; lx < 16; lx++) {
            // Queues 256 tasks, one per column of the chunk, all behind this chunk's house tasks
            // in the queue.
            for (int lz = 0; lz < 16; lz++) {
                int finalLx = lx;
                int finalLz = lz;
                int finalGx = chunk.getPos().getMinBlockX() + lx;
                int finalGz = chunk.getPos().getMinBlockZ() + lz;
                
                SERVER_TASKS.offer(() -> {
                    // We need to check if the "hasHouse" array was set. Since we offer the tasks FIFO,
                    // these dripstone tasks are added AFTER all house tasks for this chunk.
                    // So hasHouse[] will be fully populated by the time these run!
                    boolean occupied = false;
                    // Each test covers a 7x7 block area starting at its slot's corner (local 2..8
                    // or 9..15 on each axis).
                    if (hasHouse[0] && finalLx >= 2 && finalLx <= 8 && finalLz >= 2 && finalLz <= 8) occupied = true;
                    if (hasHouse[1] && finalLx >= 9 && finalLx <= 15 && finalLz >= 2 && finalLz <= 8) occupied = true;
                    if (hasHouse[2] && finalLx >= 2 && finalLx <= 8 && finalLz >= 9 && finalLz <= 15) occupied = true;
                    if (hasHouse[3] && finalLx >= 9 && finalLx <= 15 && finalLz >= 9 && finalLz <= 15) occupied = true;
                    
                    if (!occupied) {
                        // The last two decimal digits of the hash decide presence and the rest
                        // decides height. Example: 1310 gives 10 < 15, so a stalagmite, and 1310 /
                        // 100 = 13, 13 % 7 = 6, so a height of 7.
                        int dripHash = hash(finalGx, finalGz, 9999L);
                        // 15% chance for a dripstone stalagmite at the floor
                        if (Math.abs(dripHash) % 100 < 15) {
                            // Uses the same floor noise as generation, so the base sits one block
                            // above the stone floor surface.
                            int floorY = getFloorY(finalGx, finalGz);
                            int dripHeight = 1 + (Math.abs(dripHash / 100) % 7); // 1 to 7 blocks tall
                            BlockPos spawnPos = new BlockPos(finalGx, floorY + 1, finalGz);
                            
                            World bWorld = Bukkit.getWorld("world");
                            if (bWorld == null) return;
                            
                            // Check if space is free
                            boolean canPlace = true;
                            // Every block the stalagmite would fill must be air; any solid block,
                            // or any exception while reading, cancels placement.
                            try {
                                for (int dy = 0; dy < dripHeight; dy++) {
                                    if (!bWorld.getBlockAt(spawnPos.getX(), spawnPos.getY() + dy, spawnPos.getZ()).getType().isAir()) {
                                        canPlace = false;
                                        break;
                                    }
                                }
                            } catch (Exception e) { canPlace = false; }
                            
                            if (canPlace) {
                                placeStalagmite(bWorld, spawnPos.getX(), spawnPos.getY(), spawnPos.getZ(), dripHeight);
                            }
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Loads a structure by minecraft-namespace key and places it one block above floorY. It then
     * fills a cobblestone pedestal under the footprint down to the local floor, and removes jigsaw
     * blocks, structure blocks and structure voids in a box around it. Returns false if the
     * structure is null or anything throws, and true otherwise.
     */
    private static boolean placeHouseTemplate(World world, String templatePath, String rotName, int startX, int floorY, int startZ) {
        try {
            StructureManager manager = Bukkit.getStructureManager();
            NamespacedKey key = NamespacedKey.minecraft(templatePath);
            Structure struct = manager.loadStructure(key);
            if (struct == null) return false;
            
            Location loc = new Location(world, startX, floorY + 1, startZ);
            StructureRotation bRot;
            // Names that match none of the cases, including NONE, fall through to no rotation.
            switch (rotName) {
                case "CLOCKWISE_90" -> bRot = StructureRotation.CLOCKWISE_90;
                case "CLOCKWISE_180" -> bRot = StructureRotation.CLOCKWISE_180;
                case "COUNTERCLOCKWISE_90" -> bRot = StructureRotation.COUNTERCLOCKWISE_90;
                default -> bRot = StructureRotation.NONE;
            }
            
            // Entities are excluded, palette 0 is used, and integrity 1.0 places every block of
            // the template.
            struct.place(loc, false, bRot, Mirror.NONE, 0, 1.0f, new Random());
            
            // --- Put House on a Pedestal ---
            Vector size = struct.getSize();
            // The larger horizontal size is used on both axes, so the footprint is a w x w square
            // that covers the house in any rotation. Example: a 7x5 template gives w = 7.
            int w = Math.max(size.getBlockX(), size.getBlockZ());
            int hBox = size.getBlockY();
            int depth = w;
            
            int radius = 8; // Margin around the house footprint
            // The rotation turns the house about its placement corner: a quarter turn clockwise
            // takes it to negative X, a half turn to negative X and Z, a quarter turn back to
            // negative Z.
            int minDx = bRot == StructureRotation.CLOCKWISE_90 || bRot == StructureRotation.CLOCKWISE_180 ? 1 - w : 0;
            int minDz = bRot == StructureRotation.CLOCKWISE_180 || bRot == StructureRotation.COUNTERCLOCKWISE_90 ? 1 - depth : 0;
            
            // Both bounds are inclusive, so with w = 7 and radius 8 the box spans 24 columns on
            // each axis.
            for (int dx = minDx - radius; dx <= minDx + w + radius; dx++) {
                for (int dz = minDz - radius; dz <= minDz + depth + radius; dz++) {
                    int targetX = startX + dx;
                    int targetZ = startZ + dz;
                    
                    // Ground at this coordinate
                    int localGroundY = getFloorY(targetX, targetZ);
                    
                    // 1. Support: fill cobblestone from the house floor down to the ground beneath the footprint
                    if (dx >= minDx && dx < minDx + w && dz >= minDz && dz < minDz + depth) {
                        // Fills from floorY down to just above the local ground. Where the ground
                        // is at or above floorY it adds nothing, and passing false skips physics
                        // updates.
                        for (int yOffset = floorY; yOffset > localGroundY; yOffset--) {
                            world.getBlockAt(targetX, yOffset, targetZ).setType(Material.COBBLESTONE, false);
                        }
                    }
                    
                    // 2. Clear leftover jigsaw, structure blocks and structure voids around the footprint
                    for (int dy = -radius; dy <= hBox + 15; dy++) {
                        int targetY = floorY + 1 + dy;
                        
                        Block b = world.getBlockAt(targetX, targetY, targetZ);
                        Material type = b.getType();
                        if (type == Material.JIGSAW || type == Material.STRUCTURE_BLOCK || type == Material.STRUCTURE_VOID) {
                            b.setType(Material.AIR, false);
                        }
                    }
                }
            }
            
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Stacks pointed dripstone upward from the start block. The check order matters: a height of 1
     * yields only TIP, a height of 2 yields FRUSTUM then TIP, and a height of 3 yields BASE,
     * FRUSTUM, TIP. The cast depends on the block data that follows setType being a
     * PointedDripstone.
     */
    private static void placeStalagmite(World world, int startX, int startY, int startZ, int height) {
        for (int i = 0; i < height; i++) {
            Block block = world.getBlockAt(startX, startY + i, startZ);
            block.setType(Material.POINTED_DRIPSTONE, false);
            PointedDripstone dripstone = (PointedDripstone) block.getBlockData();
            dripstone.setVerticalDirection(BlockFace.UP);
            
            PointedDripstone.Thickness thickness;
            if (i == height - 1) {
                thickness = PointedDripstone.Thickness.TIP;
            } else if (i == height - 2) {
                thickness = PointedDripstone.Thickness.FRUSTUM;
            } else if (i == 0) {
                thickness = PointedDripstone.Thickness.BASE;
            } else {
                thickness = PointedDripstone.Thickness.MIDDLE;
            }
            dripstone.setThickness(thickness);
            // The changed data must be written back, because the instance returned by getBlockData
            // is edited separately from the block.
            block.setBlockData(dripstone, false);
        }
    }

    // --- Bridges ---
    public static class BridgeResult {
        /**
         * True once the column lies within bridgeWidth of any accepted bridge curve.
         */
        public boolean onBridge;
        /**
         * Deck height taken from the nearest such bridge; it stays 0 when onBridge is false.
         */
        public int bridgeYTop;
        /**
         * Distance to the nearest bridge's bent centre point; it stays Double.MAX_VALUE off
         * bridges.
         */
        public double distToEdge;
    }

    /**
     * Rebuilds the same nine jittered centres as getVoronoi, using the same formulas. It then
     * checks every pair of cells that share a grid edge as a possible bridge, rejects spans that
     * are too short or too steep, and measures the column against each bent span. The nearest
     * accepted span sets the deck height.
     */
    private static BridgeResult getBridge(double gx, double gz, double cellSize, long seed) {
        BridgeResult result = new BridgeResult();
        result.onBridge = false;
        result.distToEdge = Double.MAX_VALUE;
        double cellX = gx / cellSize;
        double cellZ = gz / cellSize;
        int xi = (int) Math.floor(cellX);
        int zi = (int) Math.floor(cellZ);

        // Nine slots, one for each cell of the 3x3 neighbourhood.
        double[] cx = new double[9];
        double[] cz = new double[9];
        int[] ch = new int[9];
        int[] cXi = new int[9];
        int[] cZi = new int[9];
        int count = 0;

        for (int xOffset = -1; xOffset <= 1; xOffset++) {
            for (int zOffset = -1; zOffset <= 1; zOffset++) {
                int cxInt = xi + xOffset;
                int czInt = zi + zOffset;
                int h = hash(cxInt, czInt, seed);
                double rx = ((double) Math.abs(h) % 1000) / 1000.0;
                double rz = ((double) Math.abs(hash(cxInt, czInt, seed ^ 0x12345L)) % 1000) / 1000.0;
                cx[count] = (cxInt + rx) * cellSize;
                cz[count] = (czInt + rz) * cellSize;
                ch[count] = h;
                cXi[count] = cxInt;
                cZi[count] = czInt;
                count++;
            }
        }

        double bridgeWidth = 4.0;

        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                int dxGrid = Math.abs(cXi[i] - cXi[j]);
                int dzGrid = Math.abs(cZi[i] - cZi[j]);
                // A Manhattan distance of 1 keeps only edge-sharing neighbours, so there are 12
                // pairs and no diagonal bridges.
                if (dxGrid + dzGrid == 1) {
                    double dx = cx[j] - cx[i];
                    double dz = cz[j] - cz[i];
                    double lengthSq = dx * dx + dz * dz;
                    double length = Math.sqrt(lengthSq);
                    
                    double h1 = getPillarHeight(ch[i]);
                    double h2 = getPillarHeight(ch[j]);
                    
                    // R is kept clear at each end for the pillars. Example: a 45-block span leaves
                    // effectiveLength = 29.
                    double R = 8.0;
                    double effectiveLength = length - 2 * R;
                    if (effectiveLength <= 4) continue; // Cells too close, bridge not needed
                    
                    double dh = Math.abs(h1 - h2);
                    // Prevent taking off from extreme angles. If steep, skip the bridge.
                    if (1.5 * dh > effectiveLength * 0.8) {
                        continue;
                    }

                    // Calculate normal to bridge line for bending
                    double perpX = -dz / length;
                    double perpZ = dx / length;
                    
                    // Find closest point on line segment
                    double t = ((gx - cx[i]) * dx + (gz - cz[i]) * dz) / lengthSq;
                    // t is the column's projection onto the straight segment, clamped so points
                    // beyond the pillars measure to the ends.
                    t = Math.max(0.0, Math.min(1.0, t));
                    
                    // Bend the projection point sideways by the sine of t
                    double bendAmt = Math.sin(t * Math.PI) * 4.0;
                    double projX = cx[i] + t * dx - perpX * bendAmt;
                    double projZ = cz[i] + t * dz - perpZ * bendAmt;
                    
                    double distToLine = Math.sqrt((gx - projX) * (gx - projX) + (gz - projZ) * (gz - projZ));
                    
                    if (distToLine < bridgeWidth) {
                        result.onBridge = true;
                        // onBridge is set by any span within the width, but only a nearer span
                        // replaces the height and distance.
                        if (distToLine < result.distToEdge) {
                            result.distToEdge = distToLine;

                            double distFromStart = t * length;
                            double effT = 0.0;
                            // effT stays 0 within R of the start and reaches 1 at length - R, so
                            // the deck is level with each pillar top near that pillar.
                            if (distFromStart > R) {
                                effT = (distFromStart - R) / effectiveLength;
                                effT = Math.max(0.0, Math.min(1.0, effT));
                            }

                            // Smooth transition at the ends (ease in / ease out)
                            double smoothT = effT * effT * (3 - 2 * effT);
                            
                            // Sag shrinks with the height difference and is capped at 10 blocks
                            double maxSafeSag = (effectiveLength - 1.5 * dh) / 3.15;
                            // Example: effectiveLength 29 and dh 5 give (29 - 7.5) / 3.15 = 6.83
                            // blocks of sag.
                            double actualSag = Math.min(10.0, Math.max(0.0, maxSafeSag));
                            
                            double sag = Math.sin(effT * Math.PI) * actualSag;
                            // Continuing the example with h1 = 90 and h2 = 95 at effT = 0.5: 90 +
                            // 2.5 - 6.83 = 85.67, which rounds to a deck at 86.
                            double interpHeight = h1 + smoothT * (h2 - h1) - sag;
                            
                            result.bridgeYTop = (int) Math.round(interpHeight);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The last two decimal digits of the hash under 35 give a 120-block pillar; otherwise the
     * height is 80 plus |hash / 10| % 25. Example: 4567 gives 67, so 80 + 456 % 25 = 86.
     */
    private static double getPillarHeight(int seedHash) {
        // 35% chance for 'majorly taller' pillars (120)
        if (Math.abs(seedHash) % 100 < 35) {
            return 120.0; // majorly taller
        } else {
            return 80.0 + (Math.abs(seedHash / 10) % 25); // 80 to 104
        }
    }

    /**
     * Everything generateBlock needs for one column, computed once and reused through
     * COLUMN_CACHE.
     */
    public static class ColumnState {
        public int floorY;
        public VoronoiResult v;
        public BridgeResult bridge;
        /**
         * Moss depth below a pillar or bundle top, from 1 to 4.
         */
        public int mossDrip;
        /**
         * Depth where stripped wood ends; it is never less than mossDrip, and at most 5 more.
         */
        public int strippedDrip;
        
        /**
         * Indexed by y + 64; entries stay false or -9999 where no shape covers that height.
         */
        public boolean[] inPillarCache = new boolean[400]; // Y from -64 to 335
        public double[] topHeightCache = new double[400];
    }

    /**
     * width and depth are half-extents measured from the centre, and the test samples the block
     * centre of (gx, gz). Points inside the inner cross pass; the rest must lie within
     * cornerRadius of the inner corner. Example: half-sizes 5 and corner 3 give inner 2; dx = dz =
     * 4.5 gives 2.5^2 * 2 = 12.5 > 9, so the point is outside.
     */
    private static boolean isInsideRoundedRect(double gx, double gz, double cx, double cz, double width, double depth, double cornerRadius) {
        // Shift to block space (+0.5 for center of block)
        double blockCenterX = Math.floor(gx) + 0.5;
        double blockCenterZ = Math.floor(gz) + 0.5;
        
        double dx = Math.abs(blockCenterX - cx);
        double dz = Math.abs(blockCenterZ - cz);
        
        if (dx >= width || dz >= depth) return false;
        
        double innerW = Math.max(0, width - cornerRadius);
        double innerD = Math.max(0, depth - cornerRadius);
        
        if (dx <= innerW || dz <= innerD) {
            return true;
        }
        
        double cdx = dx - innerW;
        double cdz = dz - innerD;
        return (cdx * cdx + cdz * cdz) <= (cornerRadius * cornerRadius);
    }

    /**
     * Marks, for each y, whether the column lies inside the nearest cell's pillar. The pillar is a
     * rounded core from the floor to its height that flares over its top 15 blocks, plus 50 to 79
     * tapered bundles around it. topHeightCache keeps the highest top of any shape covering that
     * y.
     */
    private static void populatePillarCache(double gx, double gz, ColumnState state) {
        VoronoiResult v = state.v;
        int floorY = state.floorY;
        
        int seedHash = v.closestHash;
        // Snapping the centre to a block centre aligns the shapes with the block grid.
        double cx = Math.floor(v.cx) + 0.5;
        double cz = Math.floor(v.cz) + 0.5;
        
        double mainHeight = getPillarHeight(seedHash);

        for (int i = 0; i < state.topHeightCache.length; i++) {
            // -9999 marks a height that no shape covers.
            state.topHeightCache[i] = -9999.0;
        }

        // Fast exit: skip columns more than 40 blocks from the pillar center
        double distFromCenterSq = (gx - cx) * (gx - cx) + (gz - cz) * (gz - cz);
        // 1600 is 40 squared; a column this far out gets no pillar blocks, and the cache stays all
        // false.
        if (distFromCenterSq > 1600.0) { 
            return;
        }

        // Core half-sizes of 5 to 7 blocks on each axis, fixed per pillar.
        double baseCoreWidth = 5.0 + (Math.abs(hash(seedHash, 1, 111L)) % 3);
        double baseCoreDepth = 5.0 + (Math.abs(hash(seedHash, 2, 222L)) % 3);
        
        int startY = Math.max(-64, floorY);
        int endY = 320;

        // Fill Cache
        // Main core
        int coreEndY = (int) Math.ceil(mainHeight);
        if (coreEndY > endY) coreEndY = endY;
        
        for (int y = startY; y <= coreEndY; y++) {
            double coreWidth = baseCoreWidth;
            double coreDepth = baseCoreDepth;
            double coreCorner = Math.min(coreWidth, coreDepth) * 0.6;

            // Flare example with mainHeight 120: y = 112 gives progress 0.467, about 1.6 blocks
            // wider; at y = 120 it is 3.5 wider, and the corner radius equals the half-size, so
            // the cross-section turns round.
            if (y > mainHeight - 15.0) {
                double bulgeProgress = (y - (mainHeight - 15.0)) / 15.0;
                coreWidth += bulgeProgress * 3.5;
                coreDepth += bulgeProgress * 3.5;
                coreCorner = Math.min(coreWidth, coreDepth); // push it to semi-circle
            }

            if (isInsideRoundedRect(gx, gz, cx, cz, coreWidth, coreDepth, coreCorner)) {
                int index = y + 64;
                if (index >= 0 && index < state.inPillarCache.length) {
                    state.inPillarCache[index] = true;
                    state.topHeightCache[index] = Math.max(state.topHeightCache[index], mainHeight);
                }
            }
        }

        // Ledges / Bundles
        int numBundles = 50 + (Math.abs(seedHash) % 30);
        for (int b = 0; b < numBundles; b++) {
            int bHash = hash(seedHash, b, 333L);
            double bBot = floorY;
            // In 80 of 100 cases the bundle starts 10 to 159 blocks above the floor; otherwise it
            // starts at the floor.
            if (Math.abs(hash(bHash, 4, 777L)) % 100 < 80) {
                bBot = floorY + 10 + (Math.abs(hash(bHash, 5, 888L)) % 150);
            }
            
            // Bundles are 5 to 34 blocks tall, but are cut 2 blocks below the pillar top so they
            // never cap it.
            double bTop = bBot + 5.0 + (Math.abs(hash(bHash, 6, 999L)) % 30);
            if (bTop > mainHeight - 2) bTop = mainHeight - 2; // Keep bundles below the main pillar top
            
            int ledgeStartY = (int) Math.floor(bBot);
            int ledgeEndY = (int) Math.ceil(bTop);
            if (ledgeStartY < startY) ledgeStartY = startY;
            if (ledgeEndY > endY) ledgeEndY = endY;
            if (ledgeStartY > ledgeEndY) continue;
            
            // Direction from the core in whole degrees, taken from the bundle hash.
            double angle = ((double) Math.abs(bHash) % 360 / 360.0) * Math.PI * 2.0;
            
            double baseBWidth = 2.5 + (Math.abs(hash(bHash, 2, 555L)) % 4);
            double baseBDepth = 2.5 + (Math.abs(hash(bHash, 3, 666L)) % 4);
            
            // Pushes the bundle 0 to 2 blocks beyond the core surface.
            double extraDist = (Math.abs(hash(bHash, 1, 444L)) % 3);
            // Approximate bundle center for fast-exit
            double distFromCore = Math.max(baseCoreWidth, baseCoreDepth) * 0.5 + extraDist;
            double bCXBase = Math.floor(cx + Math.cos(angle) * distFromCore) + 0.5;
            double bCZBase = Math.floor(cz + Math.sin(angle) * distFromCore) + 0.5;

            // Skip bundles whose reach can't cover this column
            double maxReach = baseBWidth + baseBDepth + 2.0;
            double dxFast = gx - bCXBase;
            double dzFast = gz - bCZBase;
            if (dxFast*dxFast + dzFast*dzFast > maxReach*maxReach) continue;

            for (int y = ledgeStartY; y <= ledgeEndY; y++) {
                double coreWidth = baseCoreWidth;
                double coreDepth = baseCoreDepth;
                if (y > mainHeight - 15.0) {
                    double bulgeProgress = (y - (mainHeight - 15.0)) / 15.0;
                    coreWidth += bulgeProgress * 3.5;
                    coreDepth += bulgeProgress * 3.5;
                }
                
                // Recomputed per y because the core flares near the top, which pushes bundles
                // outward there.
                double dist = Math.max(coreWidth, coreDepth) * 0.5 + extraDist;
                double bCX = Math.floor(cx + Math.cos(angle) * dist) + 0.5;
                double bCZ = Math.floor(cz + Math.sin(angle) * dist) + 0.5;
                
                double bWidth = baseBWidth;
                double bDepth = baseBDepth;
                double bCorner = Math.min(bWidth, bDepth) * 0.5;
                
                double drop = y - bBot;
                // Over the bottom five blocks each half-size shrinks, so the bundle narrows
                // downward. Example: half-width 4.5 at drop 0 shrinks by 3.5 to 1.0, and at drop 4
                // by 0.7 to 3.8.
                if (drop < 5.0 && drop >= 0) {
                    double shrink = (5.0 - drop) * 0.7;
                    bWidth = Math.max(0.5, bWidth - shrink);
                    bDepth = Math.max(0.5, bDepth - shrink);
                    bCorner = Math.min(bWidth, bDepth) * 0.5;
                }
                
                if (isInsideRoundedRect(gx, gz, bCX, bCZ, bWidth, bDepth, bCorner)) {
                    int index = y + 64;
                    if (index >= 0 && index < state.inPillarCache.length) {
                        state.inPillarCache[index] = true;
                        state.topHeightCache[index] = Math.max(state.topHeightCache[index], bTop);
                    }
                }
            }
        }
    }

    /**
     * A per-thread, access-ordered map that drops its least recently used entry once it holds more
     * than 1024, enough for a chunk's 256 columns. Each generation thread has its own map.
     */
    private static final ThreadLocal<Map<Long, ColumnState>> COLUMN_CACHE = ThreadLocal.withInitial(() -> new LinkedHashMap<Long, ColumnState>(1024, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, ColumnState> eldest) {
            return size() > 1024;
        }
    });

    public static ColumnState getColumnState(int gx, int gz) {
        // gx fills the high 32 bits; masking keeps a negative gz out of them. Example: gx = 1, gz
        // = -1 gives 0x00000001FFFFFFFF.
        long key = ((long) gx << 32) | (gz & 0xFFFFFFFFL);
        // The state is built only on a miss, and later calls on the same thread get the same
        // mutable object.
        return COLUMN_CACHE.get().computeIfAbsent(key, k -> {
            ColumnState state = new ColumnState();
            state.floorY = getFloorY(gx, gz);
            
            double cellSize = 45.0;
            state.v = getVoronoi(gx, gz, cellSize, 999L);
            state.bridge = getBridge(gx, gz, cellSize, 999L);

            state.mossDrip = 1;
            // In 60 of 100 cases the moss thickens to 1 to 4 blocks.
            if (Math.abs(hash(gx, gz, 111L)) % 100 < 60) state.mossDrip += Math.abs(hash(gx, gz, 222L)) % 4;

            state.strippedDrip = state.mossDrip;
            if (Math.abs(hash(gx, gz, 333L)) % 100 < 70) state.strippedDrip += Math.abs(hash(gx, gz, 444L)) % 6; // Thicker stripped region!

            // Must run last, because it reads the floorY and v set above.
            populatePillarCache(gx, gz, state);

            return state;
        });
    }

    /**
     * For every column it prepares the wall ledges when the column is in the strip, fetches the
     * cached ColumnState, and fills y from 319 down to -64. Wall blocks win over generateBlock;
     * the house and dripstone tasks are queued after all blocks are written.
     */
    public static void populate(ChunkAccess chunk) {
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();
        
        int botY = -64;
        int topY = 319;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = 0; x < 16; x++) {
            int gx = startX + x;
            for (int z = 0; z < 16; z++) {
                int gz = startZ + z;
                
                // Distance of the column below the fixed Z line; only 1 to 25 blocks on that side
                // are in the wall strip.
                int dist = 12590000 - gz;
                int wallY = -999;
                boolean[] wallLedgeCache = null;
                
                if (dist > 0 && dist <= 25) {
                    // Sampled at the line rather than at gz, so every column of the strip shares
                    // one wall height for its x.
                    wallY = (int) Math.round(SpokelandsRainbowTerrain.getRainbowHeight(gx, 12590000));
                    wallLedgeCache = getWallLedgeCache(gx, gz, wallY, botY, topY, dist);
                }

                ColumnState columnState = getColumnState(gx, gz);

                for (int y = topY; y >= botY; y--) {
                    pos.set(x, y, z);

                    // Inside the wall, a ledge block with none above it, up to wallY, becomes
                    // grass. Blocks within three of wallY become dirt, and deeper ones become
                    // stone, or deepslate below y 0. Other heights fall through to the normal
                    // terrain.
                    if (dist > 0 && dist <= 25 && y <= wallY) {
                        boolean inLedge = wallLedgeCache[y - botY];
                        if (inLedge) {
                            boolean blockAbove = false;
                            if (y + 1 <= wallY && (y + 1 - botY) < wallLedgeCache.length) {
                                blockAbove = wallLedgeCache[y + 1 - botY];
                            }
                            if (!blockAbove) {
                                setBlockState(chunk, pos, Blocks.GRASS_BLOCK.defaultBlockState());
                            } else {
                                if (y >= wallY - 3) {
                                    setBlockState(chunk, pos, Blocks.DIRT.defaultBlockState());
                                } else {
                                    boolean deep = y < 0;
                                    setBlockState(chunk, pos, deep ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState());
                                }
                            }
                            continue;
                        }
                    }

                    generateBlock(chunk, pos, gx, y, gz, botY, topY, columnState);
                }
            }
        }
        
        // Runs after the blocks are written so each queued house sits on generated terrain.
        generateHouses(chunk);
    }
    
    /**
     * Builds a solid-or-not flag for each y (index y - botY) of one wall-strip column. Random
     * ledges are seeded per 16-block cell in the X-Y plane around gx, each a rounded box centred
     * on the Z line and tapering toward its bottom; then a wavy bulge fills the blocks nearest the
     * line.
     */
    private static boolean[] getWallLedgeCache(int gx, int gz, int wallY, int botY, int topY, int dist) {
        boolean[] wallLedgeCache = new boolean[(topY - botY) + 2];
        int cx = Math.floorDiv(gx, 16);
        int cyStart = Math.floorDiv(botY, 16);
        int cyEnd = Math.floorDiv(wallY, 16);

        for (int dx = -1; dx <= 1; dx++) {
            int cellX = cx + dx;
            for (int cellY = cyStart - 1; cellY <= cyEnd + 1; cellY++) {
                // Seeding from the cell coordinates gives every column the same ledges for a cell,
                // whatever order chunks are generated in.
                long cellHash = (long) cellX * 73856093L ^ (long) cellY * 19349663L ^ 9999L;
                Random lr = new Random(cellHash);
                // The order of draws from lr must stay as it is: a ledge rejected early consumes
                // fewer numbers, which changes the ledges drawn after it in the same cell.
                int numLedgesInCell = 1 + lr.nextInt(3);
                
                for (int l = 0; l < numLedgesInCell; l++) {
                    int ledgeX = cellX * 16 + lr.nextInt(16);
                    int ledgeTopY = cellY * 16 + lr.nextInt(16);
                    if (ledgeTopY > wallY) continue;
                    
                    // Half-extents are 3 to 9 blocks in X and 2 to 8 in Z; the bottom sits 4 to 12
                    // blocks below the top.
                    double bWidth = 3.0 + lr.nextDouble() * 6.0;
                    double bDepth = 2.0 + lr.nextDouble() * 6.0;
                    double bCorner = Math.min(bWidth, bDepth) * 0.5;
                    double bBot = ledgeTopY - (4.0 + lr.nextDouble() * 8.0);
                    
                    double ledgeCenterZ = 12590000.0;
                    double dxDist = Math.abs(gx + 0.5 - ledgeX);
                    double dzDist = Math.abs(gz + 0.5 - ledgeCenterZ);
                    
                    // Rejects at full size first, since the taper only shrinks the shape.
                    if (dxDist >= bWidth || dzDist >= bDepth) continue;

                    int startY = (int) Math.floor(bBot);
                    int endY = ledgeTopY;
                    if (startY < botY) startY = botY;
                    if (endY > topY) endY = topY;
                    
                    for (int y = startY; y <= endY; y++) {
                        double currentW = bWidth;
                        double currentD = bDepth;
                        
                        double drop = y - bBot;
                        double currentCorner = bCorner;
                        
                        // Same five-block bottom taper as the pillar bundles, shrinking by 0.7 per
                        // block of drop.
                        if (drop < 5.0) {
                            double shrink = (5.0 - drop) * 0.7;
                            currentW = Math.max(0.5, currentW - shrink);
                            currentD = Math.max(0.5, currentD - shrink);
                            currentCorner = Math.min(currentW, currentD) * 0.5;
                        }
                        
                        if (dxDist >= currentW || dzDist >= currentD) continue;
                        
                        double innerW = Math.max(0, currentW - currentCorner);
                        double innerD = Math.max(0, currentD - currentCorner);
                        
                        boolean wallPossible = true;
                        if (dxDist > innerW && dzDist > innerD) {
                            double cdx = dxDist - innerW;
                            double cdz = dzDist - innerD;
                            if ((cdx * cdx + cdz * cdz) > (currentCorner * currentCorner)) {
                                wallPossible = false;
                            }
                        }

                        if (wallPossible) {
                            wallLedgeCache[y - botY] = true;
                        }
                    }
                }
            }
        }
        
        // The bulge sums three sine waves over gx and y, so it stays within about ±10. Where it is
        // below 1 it adds nothing. Example: gx = 0, y = 0 gives 4, so distances 1 to 4 become
        // solid.
        for (int y = botY; y <= wallY && y <= topY; y++) {
            double smoothBulge = Math.sin(gx * 0.05) * 3.0 + Math.sin(y * 0.05) * 3.0 + Math.cos((gx + y) * 0.03) * 4.0;
            if (dist <= smoothBulge) {
                wallLedgeCache[y - botY] = true;
            }
        }
        
        return wallLedgeCache;
    }

    /**
     * Checked in priority order, returning after each hit: floor stone, pillar or bundle, bridge
     * deck, then air.
     */
    public static void generateBlock(ChunkAccess chunk, BlockPos.MutableBlockPos pos, int gx, int y, int gz, int botY, int topY, ColumnState state) {
        int floorY = state.floorY;
        
        if (y < floorY) {
            setBlockState(chunk, pos, Blocks.STONE.defaultBlockState());
            return;
        }

        // The floor surface is also stone, so the floor is solid up to and including floorY.
        if (y == floorY) {
            setBlockState(chunk, pos, Blocks.STONE.defaultBlockState());
            return;
        }
        
        int index = y + 64;
        boolean inPillar = false;
        double topHeight = -9999.0;
        if (index >= 0 && index < state.inPillarCache.length) {
            inPillar = state.inPillarCache[index];
            topHeight = state.topHeightCache[index];
        }

        if (inPillar) {
            boolean inPillarAbove = false;
            if ((index + 1) >= 0 && (index + 1) < state.inPillarCache.length) {
                inPillarAbove = state.inPillarCache[index + 1];
            }

            // The top face of any pillar or bundle is moss; lower blocks are chosen by their depth
            // below the covering top.
            if (!inPillarAbove) {
                setBlockState(chunk, pos, Blocks.MOSS_BLOCK.defaultBlockState());
            } else {
                int mossDrip = state.mossDrip;
                int strippedDrip = state.strippedDrip;

                // Example: top 86, mossDrip 2, strippedDrip 5. y = 85 is 1 deep, moss; y = 83 is 3
                // deep, stripped wood; y = 80 is 6 deep, planks.
                double distFromTop = topHeight - y;
                
                if (distFromTop < mossDrip) {
                    setBlockState(chunk, pos, Blocks.MOSS_BLOCK.defaultBlockState());
                } else if (distFromTop < strippedDrip) {
                    setBlockState(chunk, pos, Blocks.STRIPPED_JUNGLE_WOOD.defaultBlockState());
                } else {
                    // 15% chance of stripped wood showing through the planks
                    if (Math.abs(hash(gx, gz, 555L + (y >> 2))) % 100 < 15) {
                        setBlockState(chunk, pos, Blocks.STRIPPED_JUNGLE_WOOD.defaultBlockState());
                    } else {
                        setBlockState(chunk, pos, Blocks.JUNGLE_PLANKS.defaultBlockState());
                    }
                }
            }
            return;
        }

        BridgeResult bridge = state.bridge;
        // The deck is two blocks thick: the top layer fills the whole width (under 4 from the
        // centre), while the lower layer is laid only within 2.5, so the underside is narrower.
        // Outside that band nothing is written at the lower layer.
        if (bridge.onBridge && y >= bridge.bridgeYTop - 1 && y <= bridge.bridgeYTop) {
            if (y == bridge.bridgeYTop) {
                setBlockState(chunk, pos, Blocks.SPRUCE_PLANKS.defaultBlockState());
            } else if (y == bridge.bridgeYTop - 1) {
                if (bridge.distToEdge <= 2.5) {
                    setBlockState(chunk, pos, Blocks.SPRUCE_PLANKS.defaultBlockState());
                }
            }
            return;
        }

        // Explicit air overwrites whatever the section already held.
        setBlockState(chunk, pos, Blocks.AIR.defaultBlockState());
    }
    
    /**
     * Writes straight into the section array with a bottom of -64, so y = -64 maps to section 0
     * and y = 319 to section 23. Heights outside the array and null sections are silently skipped.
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
}
