/*
 * Builds layered underground terrain and decorates it. getColumnState works out everything for one
 * column: the floor height, the nearest jittered cell point, the bridge deck and drip depths, and
 * which heights hold pillar or ledge blocks. generateBlock then reads that state to choose the
 * block at each height, so the state must be built first for the same gx and gz. generateHouses
 * runs separately on a world and chunk: it places up to four templates away from cell points,
 * reshapes the ground under them, then scatters stalagmite columns on the floor that is left.
 * Every random choice except the house rotation comes from the seeded coordinate hash, so the same
 * coordinates always give the same result.
 */
package net.selvetor;

import java.util.Optional;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3485;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3532;
import net.minecraft.class_3793;
import net.minecraft.class_3794;
import net.minecraft.class_5281;
import net.minecraft.class_5689;
import net.minecraft.class_5691;

public final class SpokelandsBridgesTerrain {
    private SpokelandsBridgesTerrain() {}

    /**
     * Multiplies each coordinate into the seed, applies two rounds of xor-shift and multiply, then
     * a final xor-shift, and keeps the low 32 bits. The function is pure, and callers draw several
     * independent values for one spot by changing only the seed. The result can be negative, which
     * is why callers take Math.abs before a modulo.
     */
    private static int hash(int x, int z, long seed) {
        long h = seed;
        h ^= (long) x * -7046029254386353131L;
        h ^= (long) z * 7809847782465536322L;
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        return (int) (h ^ (h >>> 31));
    }

    /**
     * Computes 6t^5 - 15t^4 + 10t^3. It maps 0 to 0, 0.5 to 0.5 and 1 to 1, and its slope and
     * curvature are zero at both ends, so neighbouring lattice cells join without creases.
     */
    private static double fade(double t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    /**
     * The low three bits pick one of eight gradients. h < 4 decides whether x or z leads, and bits
     * 0 and 1 flip the signs, giving ±u ±v. Example: h = 5 gives u = z and v = x, with only u
     * negated, so the result is x - z.
     */
    private static double grad2D(int hash, double x, double z) {
        int h = hash & 7;
        double u = h < 4 ? x : z;
        double v = h < 4 ? z : x;
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }

    /**
     * Gradient noise: each of the four lattice corners around the point gets a hashed gradient,
     * which is dotted with the offset from that corner. The four results are blended by the faded
     * weights, along x first and then along z.
     */
    public static double noise2D(double x, double z, long seed) {
        // Math.floor is used rather than a cast so negative inputs fall to the lower corner. For
        // example, -0.3 gives xi = -1 and xf = 0.7.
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
        double x1 = class_3532.method_16436(u, n00, n10);
        double x2 = class_3532.method_16436(u, n01, n11);
        return class_3532.method_16436(v, x1, x2);
    }

    public static void generateHouses(class_5281 world, class_2791 chunk) {
        // The chunk coordinates only feed the per-slot template hash.
        int chunkX = chunk.method_12004().field_9181;
        int chunkZ = chunk.method_12004().field_9180;
        
        // Four candidate house spots inside the 16x16 chunk
        int[][] slots = {
            {2, 2}, {9, 2},
            {2, 9}, {9, 9}
        };

        // Records which slots received a template, so the stalagmite scatter below can skip those
        // areas.
        boolean[] hasHouse = new boolean[slots.length];

        for (int i = 0; i < slots.length; i++) {
            int localX = slots[i][0];
            int localZ = slots[i][1];
            int startX = chunk.method_12004().method_8326() + localX;
            int startZ = chunk.method_12004().method_8328() + localZ;

            // The same 45-block cells and seed that getColumnState uses for pillars, so this is the
            // distance to the nearest pillar centre.
            double cellSize = 45.0;
            VoronoiResult v = getVoronoi(startX, startZ, cellSize, 999L);
            
            // Only place a house if the spot is at least 14 blocks from the Voronoi cell center
            double distToCenter = Math.sqrt((startX - v.cx)*(startX - v.cx) + (startZ - v.cz)*(startZ - v.cz));
            if (distToCenter >= 14.0) {
                // The seed grows by 555 per slot (888, 1443, 1998, 2553), so the four slots of one
                // chunk choose templates independently.
                int slotHash = hash(chunkX, chunkZ, 888L + i * 555L);
                
                int floorY = getFloorY(startX, startZ);
                // Sits one block above floorY, which is the top solid block that generateBlock
                // writes for this column.
                class_2338 placementPos = new class_2338(startX, floorY + 1, startZ); // Sit on the floor!

                class_3218 serverWorld = world.method_8410();
                class_3485 templateManager = serverWorld.method_14183();
                
                String[] templates = {
                    "village/plains/houses/plains_small_house_1",
                    "village/plains/houses/plains_small_house_3",
                    "village/plains/houses/plains_hut_1",
                    "village/plains/houses/plains_hut_2",
                    "village/plains/houses/plains_tool_smith_1",
                    "village/plains/houses/plains_fletcher_house_1"
                };
                // Gives an index from 0 to 5. For example, a slotHash of -13 gives 13 % 6 = 1.
                int templateIdx = Math.abs(slotHash) % templates.length;
                String templatePath = templates[templateIdx];
                
                Optional<class_3499> templateOpt = templateManager.method_15094(class_2960.method_60655("minecraft", templatePath));
                
                // If the template lookup comes back empty, the slot stays unmarked and the
                // stalagmite scatter may use it.
                if (templateOpt.isPresent()) {
                    class_3499 template = templateOpt.get();
                    
                    // Random rotation
                    class_2470 rot = class_2470.method_16548(world.method_8409());
                    
                    class_3492 placementData = new class_3492()
                        .method_15125(class_2415.field_11302)
                        .method_15123(rot)
                        .method_15133(true)
                        .method_15131(false);
                    
                    placementData.method_16184(class_3793.field_16718);
                    placementData.method_16184(class_3794.field_16871);
                    
                    // The house is placed before the terrain patch. The clearing pass that follows
                    // therefore also sees template blocks, but it only changes blocks of its two
                    // matched types.
                    template.method_15172(world, placementPos, placementPos, placementData, world.method_8409(), 0);
                    hasHouse[i] = true;

                    // --- PATCH TERRAIN ---
                    class_2382 size = template.method_15160();
                    // These sizes are for the unrotated template.
                    int w = size.method_10263();
                    int h = size.method_10264();
                    int d = size.method_10260();
                    
                    class_2338.class_2339 mutablePos = new class_2338.class_2339();
                    
                    // The rotation turns the house about its placement corner. In the enum's order
                    // (none, clockwise 90, 180, counterclockwise 90) it takes (x, z) to (x, z),
                    // (-z, x), (-x, -z) or (z, -x).
                    int turn = rot.ordinal();
                    // Odd ordinals swap the two horizontal sizes. Example: w = 7, d = 9, turn 1
                    // gives spanX = 9, spanZ = 7 and minDx = -8, so the footprint covers dx -8..0
                    // and dz 0..6, matching (-z, x).
                    int spanX = turn % 2 == 0 ? w : d;
                    int spanZ = turn % 2 == 0 ? d : w;
                    int minDx = turn == 1 || turn == 2 ? 1 - spanX : 0;
                    int minDz = turn == 2 || turn == 3 ? 1 - spanZ : 0;

                    // The patch covers the rotated footprint plus two blocks on every side: spanX
                    // + 5 by spanZ + 5 columns.
                    for (int dx = minDx - 2; dx <= minDx + spanX + 2; dx++) {
                        for (int dz = minDz - 2; dz <= minDz + spanZ + 2; dz++) {
                            int targetX = startX + dx;
                            int targetZ = startZ + dz;
                            // Each column's ground is recomputed from getFloorY rather than read
                            // from the world.
                            int localGroundY = getFloorY(targetX, targetZ);
                            
                            // Fill under houses and create terraces
                            if (dx >= minDx && dx < minDx + spanX && dz >= minDz && dz < minDz + spanZ) {
                                for (int yOffset = floorY; yOffset > localGroundY; yOffset--) {
                                    mutablePos.method_10103(targetX, yOffset, targetZ);
                                    world.method_8652(mutablePos, class_2246.field_10445.method_9564(), 0);
                                }
                            }
                            
                            // Clear matching blocks in and around the footprint, up to h + 2 above floorY
                            for (int dy = -2; dy <= h + 2; dy++) {
                                int targetY = floorY + 1 + dy;
                                mutablePos.method_10103(targetX, targetY, targetZ);
                                class_2680 state = world.method_8320(mutablePos);
                                if (state.method_27852(class_2246.field_16540) || 
                                    state.method_27852(class_2246.field_10465)) {
                                    world.method_8652(mutablePos, class_2246.field_10124.method_9564(), 0);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // --- SCATTER SMALL FEATURES (Stalagmites) ---
        // We scan the chunk and drop small stalagmites on the floor outside the house footprints.
        class_2338.class_2339 scanPos = new class_2338.class_2339();
        // Covers all 256 columns of the chunk, using chunk-local lx and lz for the footprint
        // masks.
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int gx = chunk.method_12004().method_8326() + lx;
                int gz = chunk.method_12004().method_8328() + lz;
                
                // Skip if inside a house footprint (rough approximation)
                boolean occupied = false;
                // Each filled slot masks a fixed 7 by 7 local square, whatever the template's size
                // or rotation.
                if (hasHouse[0] && lx >= 2 && lx <= 8 && lz >= 2 && lz <= 8) occupied = true;
                if (hasHouse[1] && lx >= 9 && lx <= 15 && lz >= 2 && lz <= 8) occupied = true;
                if (hasHouse[2] && lx >= 2 && lx <= 8 && lz >= 9 && lz <= 15) occupied = true;
                if (hasHouse[3] && lx >= 9 && lx <= 15 && lz >= 9 && lz <= 15) occupied = true;
                
                if (occupied) continue;

                int dripHash = hash(gx, gz, 9999L);
                if (Math.abs(dripHash) % 100 < 15) { // 15% chance per block
                    int localGroundY = getFloorY(gx, gz);
                    // Dividing by 100 uses the higher digits, so the height is not tied to the
                    // remainder used for the chance test. Example: a dripHash of 1205 passes with
                    // 5, then 12 % 7 = 5 gives a height of 6.
                    int dripHeight = 1 + (Math.abs(dripHash / 100) % 7); // 1 to 7 blocks tall
                    
                    class_2338 spawnPos = new class_2338(gx, localGroundY + 1, gz);
                    // Every cell of the planned column must pass method_26215. A column blocked
                    // partway is skipped entirely, not shortened.
                    boolean canPlace = true;
                    for (int dy = 0; dy < dripHeight; dy++) {
                        if (!world.method_8320(spawnPos.method_10086(dy)).method_26215()) {
                            canPlace = false;
                            break;
                        }
                    }
                    if (canPlace) {
                        placeStalagmite(world, spawnPos, dripHeight);
                    }
                }
            }
        }
    }

    /**
     * Writes height blocks upward from pos, all with field_28050 set to field_11036. The thickness
     * checks run top first: height 1 gives only a tip, height 2 gives a frustum at i = 0 under the
     * tip, and the base value appears only from height 3 up.
     */
    private static void placeStalagmite(class_5281 world, class_2338 pos, int height) {
        // Place the pointed dripstone column
        for (int i = 0; i < height; i++) {
            class_2338 currentPos = pos.method_10086(i);
            class_2680 state = class_2246.field_28048.method_9564()
                    .method_11657(class_5689.field_28050, class_2350.field_11036);
            
            class_5691 thickness;
            if (i == height - 1) {
                thickness = class_5691.field_28065; // tip at the top
            } else if (i == height - 2) {
                thickness = class_5691.field_28066; // frustum above tip
            } else if (i == 0) {
                thickness = class_5691.field_28068; // base at the bottom
            } else {
                thickness = class_5691.field_28067; // middle
            }
            state = state.method_11657(class_5689.field_28051, thickness);
            world.method_8652(currentPos, state, 0);
        }
    }

    /**
     * The floor is a pure function of the coordinates, so generateHouses and getColumnState agree
     * on it. It adds -50, a smooth term (noise at frequency 0.025, times 5, rounded) and a step
     * term that moves only in multiples of 3.
     */
    public static int getFloorY(int gx, int gz) {
        // --- BROAD, GRACEFUL FLOOR ---
        // Very broad rolling hills
        // wrapped in 3-block increment "terraces"
        
        // 1. Broad bulge
        double freq = 0.025;
        double smoothBulge = noise2D(gx * freq, gz * freq, 11111L) * 5.0;
        
        // 2. Noise for stepping
        double stepNoise = noise2D(gx * 0.05, gz * 0.05, 22222L);
        // Quantize to 3-block increments
        int step = (int) Math.floor(stepNoise * 2.5) * 3;
        
        return -50 + (int)Math.round(smoothBulge) + step;
    }

    /**
     * d1 is the distance to the winning point, and cx and cz are its world coordinates.
     * closestHash is that cell's hash, which getPillarHeight and populatePillarCache use as the
     * pillar's seed.
     */
    public static class VoronoiResult {
        public double d1;
        public int closestHash;
        public double cx, cz;
    }

    /**
     * Each cell of side cellSize holds one point, jittered by 0 to 0.999 of a cell on each axis.
     * The nearest point is searched in the 3 by 3 cells around the input. With strict <, a tie
     * keeps the first candidate found, scanning xOffset then zOffset. Example: x = 100 with
     * cellSize 45 gives cellX ≈ 2.22 and xi = 2, so cells 1 to 3 are checked.
     */
    public static VoronoiResult getVoronoi(double x, double z, double cellSize, long seed) {
        double cellX = x / cellSize;
        double cellZ = z / cellSize;
        int xi = (int) Math.floor(cellX);
        int zi = (int) Math.floor(cellZ);

        double d1 = Double.MAX_VALUE;
        int hash1 = 0;
        double cxBest = 0, czBest = 0;

        for (int xOffset = -1; xOffset <= 1; xOffset++) {
            for (int zOffset = -1; zOffset <= 1; zOffset++) {
                int cx = xi + xOffset;
                int cz = zi + zOffset;

                int h = hash(cx, cz, seed);
                
                // Deterministic jitter for the point within the cell
                double rx = (Math.abs(h) % 1000) / 1000.0;
                // A second hash with a changed seed gives the z jitter, so it does not simply
                // track the x jitter.
                double rz = (Math.abs(hash(cx, cz, seed ^ 0x12345L)) % 1000) / 1000.0;

                double centerRealX = (cx + rx) * cellSize;
                double centerRealZ = (cz + rz) * cellSize;

                double dx = centerRealX - x;
                double dz = centerRealZ - z;
                double dist = Math.sqrt(dx * dx + dz * dz);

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
     * distToEdge holds the smallest distance from the column to a matching bridge's centre curve,
     * and bridgeYTop is the deck height of that closest bridge.
     */
    public static class BridgeResult {
        public boolean onBridge;
        public int bridgeYTop;
        public double distToEdge;
    }



    /**
     * Rebuilds the same nine jittered points as getVoronoi, using the same jitter formula and
     * seed. Each pair of side-adjacent cells may carry a bridge from one point to the other, and
     * the column takes its height from the nearest bridge curve within the half-width.
     */
    private static BridgeResult getBridge(double gx, double gz, double cellSize, long seed) {
        BridgeResult result = new BridgeResult();
        result.onBridge = false;
        result.distToEdge = Double.MAX_VALUE;
        
        double cellX = gx / cellSize;
        double cellZ = gz / cellSize;
        int xi = (int) Math.floor(cellX);
        int zi = (int) Math.floor(cellZ);
        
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
                double rx = (Math.abs(h) % 1000) / 1000.0;
                double rz = (Math.abs(hash(cxInt, czInt, seed ^ 0x12345L)) % 1000) / 1000.0;
                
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
                
                // Only cells sharing a side are paired, not diagonals, which gives 12 pairs in the
                // 3 by 3 block.
                if (dxGrid + dzGrid == 1) {
                    double dx = cx[j] - cx[i];
                    double dz = cz[j] - cz[i];
                    double lengthSq = dx * dx + dz * dz;
                    double length = Math.sqrt(lengthSq);
                    
                    double h1 = getPillarHeight(ch[i]);
                    double h2 = getPillarHeight(ch[j]);
                    
                    // --- TUNABLE PARAMETERS ---
                    // R: How much of the pillar radius to cut off? (in blocks)
                    double R = 8.0; 

                    // effectiveLength: The line between two circles with radius R.
                    // If the span is too short, we skip the bridge entirely.
                    double effectiveLength = length - (2 * R);
                    // Example: points 40 blocks apart give effectiveLength 24. Points 20 or fewer
                    // blocks apart get no bridge.
                    if (effectiveLength <= 4.0) continue; 

                    // 1. MAX_DIFF: Weight of the height difference; bridges too steep for their span are skipped.
                    double dh = Math.abs(h1 - h2);
                    double MAX_DIFF = 1.5; 
                    // Example: with effectiveLength 24 the limit is 19.2, so a height gap above
                    // 12.8 skips the pair. A 120 next to a 104 (dh 16) needs a span longer than 46
                    // blocks.
                    if (MAX_DIFF * dh > effectiveLength * 0.8) continue;
                    
                    // 2. MAX_SAG: How far below the straight line can it sag at the middle?
                    double MAX_SAG = 10.0; 
                    
                    // Unit vector at right angles to the span, used to push the curve sideways.
                    double perpX = -dz / length;
                    double perpZ = dx / length;
                    
                    // Projects the column onto the straight span. Clamping to 0..1 makes columns
                    // beyond either end measure against that endpoint.
                    double t = ((gx - cx[i]) * dx + (gz - cz[i]) * dz) / lengthSq;
                    t = Math.max(0.0, Math.min(1.0, t));
                    
                    // 3. BEND_AMT: How much horizontal bend? (in blocks)
                    double BEND_AMT = 4.0; 
                    // The bend is zero at both ends and reaches BEND_AMT at the middle. It is
                    // subtracted along the perpendicular, so every bridge bows to the same side of
                    // its direction from point i to point j.
                    double bendAmt = Math.sin(t * Math.PI) * BEND_AMT;
                    
                    double projX = cx[i] + t * dx - perpX * bendAmt;
                    double projZ = cz[i] + t * dz - perpZ * bendAmt;
                    
                    double distToLine = Math.sqrt((gx - projX) * (gx - projX) + (gz - projZ) * (gz - projZ));
                    
                    // 4. RADIUS: Half-width of the bridge in blocks
                    double RADIUS = bridgeWidth; 
                    // With a radius of 4 the band is about 8 blocks wide, and the strict < leaves
                    // out columns at exactly 4.
                    if (distToLine < RADIUS) {
                        result.onBridge = true;
                        // Where several bridges overlap a column, the one whose curve is closest
                        // sets the deck height.
                        if (distToLine < result.distToEdge) {
                            result.distToEdge = distToLine;
                            
                            // effT stays 0 over the first R blocks from point i, rises to 1 across
                            // effectiveLength, and is clamped at 1 over the last R blocks. This
                            // keeps the deck level with each pillar top near its ends.
                            double distFromStart = t * length;
                            double effT = 0;
                            if (distFromStart > R) {
                                effT = (distFromStart - R) / effectiveLength;
                                effT = Math.max(0.0, Math.min(1.0, effT));
                            }
                            
                            // Smoothstep, so the climb between the two pillar heights starts and
                            // ends gently.
                            double smoothT = effT * effT * (3 - 2 * effT);
                            double baseHeight = h1 + smoothT * (h2 - h1);
                            
                            // --- SAG ESTIMATION ---
                            double maxSafeSag = (effectiveLength - 1.5 * dh) / 3.15;
                            double actualSag = Math.min(MAX_SAG, Math.max(0.0, maxSafeSag));
                            
                            // --- HEIGHT CALCULATION ---
                            double sag = Math.sin(effT * Math.PI) * actualSag;
                            result.bridgeYTop = (int)Math.round(baseHeight - sag);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Built once per column by getColumnState and read by generateBlock. Both caches are indexed
     * by y + 64.
     */
    public static class ColumnState {
        public int floorY;
        public VoronoiResult v;

        public BridgeResult bridge;
        public int mossDrip;
        public int strippedDrip;
        
        // Pillar cache
        public boolean[] inPillarCache = new boolean[400]; // -64 to 335
        public double[] topHeightCache = new double[400];
    }

    /**
     * width and depth are half-extents around the centre. Points beyond the inner rectangle on
     * both axes must also lie within cornerRadius of its corner. Example: half-extents 5 and 5
     * with corner 3 give inner 2; a point at dx = dz = 4 gives 8 ≤ 9 (inside), while dx = dz = 4.5
     * gives 12.5 > 9 (outside).
     */
    private static boolean isInsideRoundedRect(double gx, double gz, double cx, double cz, double width, double depth, double cornerRadius) {
        // Measure from the block center
        double blockCenterX = Math.floor(gx) + 0.5;
        double blockCenterZ = Math.floor(gz) + 0.5;
        double dx = Math.abs(blockCenterX - cx);
        double dz = Math.abs(blockCenterZ - cz);
        if (dx >= width || dz >= depth) return false;
        double innerW = Math.max(0.0, width - cornerRadius);
        double innerD = Math.max(0.0, depth - cornerRadius);
        if (dx > innerW && dz > innerD) {
            double cdx = dx - innerW;
            double cdz = dz - innerD;
            return (cdx * cdx + cdz * cdz <= cornerRadius * cornerRadius);
        }
        return true;
    }

    /**
     * Returns 120 for remainders 0 to 34 out of 100, and otherwise 80 plus 0 to 24. Example: a
     * hash of 1250 has remainder 50, and 125 % 25 = 0 gives 80.
     */
    private static double getPillarHeight(int seedHash) {
        // 35% Megastructure !
        if (Math.abs(seedHash) % 100 < 35) return 120.0;
        return 80.0 + (Math.abs(seedHash / 10) % 25);
    }

    /**
     * Needs state.v and state.floorY set beforehand. Cores and ledges both mark inPillarCache,
     * which starts all false in a new ColumnState, and raise topHeightCache to their own top.
     */
    private static void populatePillarCache(double gx, double gz, ColumnState state) {
        VoronoiResult v = state.v;
        int floorY = state.floorY;
        int seedHash = v.closestHash;
        
        // Snaps the cell point to a block centre, which isInsideRoundedRect also measures from.
        double cx = Math.floor(v.cx) + 0.5;
        double cz = Math.floor(v.cz) + 0.5;
        double mainHeight = getPillarHeight(seedHash);
        
        // Reset top heights to a very low sentinel
        for (int i = 0; i < state.topHeightCache.length; i++) {
            state.topHeightCache[i] = -9999.0;
        }

        double distFromCenterSq = (gx - cx)*(gx - cx) + (gz - cz)*(gz - cz);
        // Columns more than 40 blocks from the centre (40² = 1600) get no pillar or ledge blocks.
        if (distFromCenterSq > 1600.0) {
            return;
        }
        
        // Half-extents of 5, 6 or 7, chosen separately for each axis.
        double baseCoreWidth = 5.0 + (Math.abs(hash(seedHash, 1, 111L)) % 3);
        double baseCoreDepth = 5.0 + (Math.abs(hash(seedHash, 2, 222L)) % 3);
        
        int startY = Math.max(-64, floorY);
        int endY = 320;
        
        int coreEndY = (int) Math.ceil(mainHeight);
        if (coreEndY > endY) coreEndY = endY;
        
        for (int y = startY; y <= coreEndY; y++) {
            double coreWidth = baseCoreWidth;
            double coreDepth = baseCoreDepth;
            double coreCorner = Math.min(coreWidth, coreDepth) * 0.6; 
            
            // The top 15 blocks widen linearly, by up to 3.5, and their corners become fully
            // round. Example: mainHeight 120 at y = 113 gives progress 0.533, about 1.9 wider.
            if (y > mainHeight - 15.0) {
                double bulgeProgress = (y - (mainHeight - 15.0)) / 15.0;
                coreWidth += bulgeProgress * 3.5;
                coreDepth += bulgeProgress * 3.5;
                coreCorner = Math.min(coreWidth, coreDepth);
            }
            
            if (isInsideRoundedRect(gx, gz, cx, cz, coreWidth, coreDepth, coreCorner)) {
                int index = y + 64; // Offset so array index 0 matches -64
                if (index >= 0 && index < state.inPillarCache.length) {
                    state.inPillarCache[index] = true;
                    state.topHeightCache[index] = Math.max(state.topHeightCache[index], mainHeight);
                }
            }
        }
        
        // Between 50 and 79 ledges per pillar.
        int numBundles = 50 + (Math.abs(seedHash) % 30);
        for (int b = 0; b < numBundles; b++) {
            int bHash = hash(seedHash, b, 333L);
            
            double bBot = floorY;
            // For 80 of 100 remainders the ledge starts 10 to 159 blocks above the floor.
            // Otherwise it starts at the floor.
            if (Math.abs(hash(bHash, 4, 777L)) % 100 < 80) {
                bBot = floorY + 10 + (Math.abs(hash(bHash, 5, 888L)) % 150);
            }
            
            // Ledges rise 5 to 34 blocks but always stop at least 2 below the core top.
            double bTop = bBot + 5.0 + (Math.abs(hash(bHash, 6, 999L)) % 30);
            if (bTop > mainHeight - 2.0) bTop = mainHeight - 2.0;
            
            int ledgeStartY = (int) Math.floor(bBot);
            int ledgeEndY = (int) Math.ceil(bTop);
            
            if (ledgeStartY < startY) ledgeStartY = startY;
            if (ledgeEndY > endY) ledgeEndY = endY;
            
            // Skips ledges whose cap pushed their top below their start.
            if (ledgeStartY > ledgeEndY) continue;
            
            // A whole-degree angle from 0 to 359, converted to radians.
            double angle = (Math.abs(bHash) % 360) / 360.0 * Math.PI * 2;
            
            // These define the full shape of the ledge
            double baseBWidth = 2.5 + (Math.abs(hash(bHash, 2, 555L)) % 4);
            double baseBDepth = 2.5 + (Math.abs(hash(bHash, 3, 666L)) % 4);
            double extraDist = (Math.abs(hash(bHash, 1, 444L)) % 3);
            
            for (int y = ledgeStartY; y <= ledgeEndY; y++) {
                // Get core size at this Y level for circumferential orbit
                double coreWidth = baseCoreWidth;
                double coreDepth = baseCoreDepth;
                if (y > mainHeight - 15.0) {
                    double bulgeProgress = (y - (mainHeight - 15.0)) / 15.0;
                    coreWidth += bulgeProgress * 3.5;
                    coreDepth += bulgeProgress * 3.5;
                }
                
                // The orbit distance follows the core's widening, so ledges near the top move
                // outward along with the bulge.
                double dist = (Math.max(coreWidth, coreDepth) * 0.5) + extraDist;
                
                double bCX = Math.floor(cx + Math.cos(angle) * dist) + 0.5;
                double bCZ = Math.floor(cz + Math.sin(angle) * dist) + 0.5;
                
                // --- SHRINKING ANCHOR LOGIC ---
                // Normally bWidth is the full size. We shrink near bBot to create the anchor stem.
                double bWidth = baseBWidth;
                double bDepth = baseBDepth;
                double bCorner = Math.min(bWidth, bDepth) * 0.5;
                
                double drop = y - bBot;
                // Shrink the lowest 5 blocks of the anchor
                if (drop < 5.0 && drop >= 0) {
                    // Example: at drop 0 the shrink is 3.5, so a 4.5 half-extent becomes 1.0. At
                    // drop 4 the shrink is only 0.7.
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
     * Uses the same 45-block cells and seed 999 for both Voronoi and bridges, so bridge ends sit
     * on pillar centres. populatePillarCache runs last because it reads floorY and v.
     */
    public static ColumnState getColumnState(int gx, int gz) {
        ColumnState state = new ColumnState();
        state.floorY = getFloorY(gx, gz);
        
        double cellSize = 45.0;
        state.v = getVoronoi(gx, gz, cellSize, 999L);

        state.bridge = getBridge(gx, gz, cellSize, 999L);
        
        state.mossDrip = 1;
        // mossDrip ends up 1 to 4, with the extra added for 60 of 100 remainders.
        if (Math.abs(hash(gx, gz, 111L)) % 100 < 60) {
            state.mossDrip += Math.abs(hash(gx, gz, 222L)) % 4;
        }
        
        // strippedDrip starts from mossDrip and may gain up to 5 more, so it is never smaller and
        // ranges from 1 to 9.
        state.strippedDrip = state.mossDrip;
        if (Math.abs(hash(gx, gz, 333L)) % 100 < 70) {
            state.strippedDrip += Math.abs(hash(gx, gz, 444L)) % 6;
        }
        
        populatePillarCache(gx, gz, state);
        
        return state;
    }

    /**
     * Decides each cell in priority order: at or below the floor, then pillar, then bridge, then
     * field_10124. state must come from getColumnState for the same gx and gz.
     */
    public static void generateBlock(class_2791 chunk, class_2338.class_2339 pos, int gx, int y, int gz, int botY, int topY, ColumnState state) {
        int floorY = state.floorY;
        
        // --- 1. UNDERGROUND ---
        if (y < floorY) {
            chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
            return;
        }
        if (y == floorY) {
            chunk.method_12010(pos, class_2246.field_10340.method_9564(), 0);
            return;
        }
        
        // --- 2. MEGASTRUCTURES & STALACTITES ---
        int index = y + 64; // To match the offset used in populatePillarCache
        boolean inPillar = false;
        double topHeight = -9999.0;
        
        if (index >= 0 && index < state.inPillarCache.length) {
            inPillar = state.inPillarCache[index];
            topHeight = state.topHeightCache[index];
        }
        
        if (inPillar) {
            boolean inPillarAbove = false;
            if (index + 1 >= 0 && index + 1 < state.inPillarCache.length) {
                inPillarAbove = state.inPillarCache[index + 1];
            }

            // The top cell of every pillar or ledge run gets field_28681, whatever the drip
            // depths.
            if (!inPillarAbove) {
                 chunk.method_12010(pos, class_2246.field_28681.method_9564(), 0); // Moss on top
                 return;
            }
            
            int mossDrip = state.mossDrip;
            int strippedDrip = state.strippedDrip;
            // Measured from the highest top recorded at this height. Example: topHeight 120 at y =
            // 118 with mossDrip 3 gives 2 < 3, so the cell gets field_28681.
            double distFromTop = topHeight - y;
            
            if (distFromTop < mossDrip) {
                chunk.method_12010(pos, class_2246.field_28681.method_9564(), 0);
                return;
            } else if (distFromTop < strippedDrip) {
                chunk.method_12010(pos, class_2246.field_10084.method_9564(), 0);
                return;
            } else {
                // The seed shifts with y / 4 truncated, so the scattered field_10084 cells come in
                // vertical bands about four blocks tall, at roughly 15 of 100.
                if (Math.abs(hash(gx, gz, 555L + (long)(y / 4.0))) % 100 < 15) {
                    chunk.method_12010(pos, class_2246.field_10084.method_9564(), 0);
                    return;
                }
            }
            
            chunk.method_12010(pos, class_2246.field_10334.method_9564(), 0);
            return;
        }

        // --- 3. STATIC BRIDGES ---
        BridgeResult bridge = state.bridge;
        // The upper layer fills the whole band. The layer below is set only within 2.5 blocks of
        // the centre curve, and elsewhere it returns without writing any block.
        if (bridge.onBridge && y >= bridge.bridgeYTop - 1 && y <= bridge.bridgeYTop) {
            if (y == bridge.bridgeYTop) {
                chunk.method_12010(pos, class_2246.field_9975.method_9564(), 0);
                return;
            } else if (y == bridge.bridgeYTop - 1 && bridge.distToEdge <= 2.5) {
                // Underside near the bridge center line
                chunk.method_12010(pos, class_2246.field_9975.method_9564(), 0);
                return;
            }

            return;
        }

        // --- 4. AIR ---
        chunk.method_12010(pos, class_2246.field_10124.method_9564(), 0);
    }
}
