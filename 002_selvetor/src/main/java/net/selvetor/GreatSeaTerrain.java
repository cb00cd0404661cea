package net.selvetor;

/**
 * Shared noise and height logic for the Great Sea: an ocean rectangle with
 * X in [-1000000, -250821] and Z in [-350000, 350000], bordered by
 * 821-block beach bands.
 */
public final class GreatSeaTerrain {

    private GreatSeaTerrain() {}

    // ── Great Sea X zone ─────────────────────────────────────────────────
    public static final double OCEAN_X_MAX    = -250_821;   // East shore

    // ── Ocean zone geometry ───────────────────────────────────────────────

    public static final double OCEAN_X_MIN    = -1_000_000;
    // Ocean Z extends to ±350000
    public static final double OCEAN_Z_MIN    = -350_000;
    public static final double OCEAN_Z_MAX    =  350_000;

    // ── Beach slopes ─────────────────────────────────────────────────────
    public static final double DOWN_SLOPE_W   = 485.5;
    public static final double UP_SLOPE_W     = 335.5;
    public static final double BEACH_WIDTH    = 821.0; // Full width of each beach band

    /**
     * -250821 + 485.5 + 335.5 = -250000, so the east band spans 821 blocks from OCEAN_X_MAX.
     */
    public static final double BEACH_START    = OCEAN_X_MAX + DOWN_SLOPE_W + UP_SLOPE_W; // -250000
    public static final double PEAK_X         = OCEAN_X_MAX + DOWN_SLOPE_W;       // -250335.5
    /**
     * Equals OCEAN_X_MAX: -250335.5 - 485.5 = -250821.
     */
    public static final double BEACH_END      = PEAK_X - DOWN_SLOPE_W;           // -250821

    // ── West beach ───────────────────────────────────────────────────────
    public static final double FAR_BEACH_OCEAN_EDGE = OCEAN_X_MIN;              // -1_000_000
    public static final double FAR_BEACH_PEAK_X     = OCEAN_X_MIN - DOWN_SLOPE_W; // -1_000_485.5
    /**
     * -1,000,000 - 485.5 - 335.5 = -1,000,821, which mirrors the east band.
     */
    public static final double FAR_BEACH_END        = FAR_BEACH_PEAK_X - UP_SLOPE_W; // -1_000_821

    // Inland edges of the north and south beaches
    public static final double NORTH_BEACH_INLAND      = OCEAN_Z_MIN - BEACH_WIDTH;   // -350_821
    public static final double SOUTH_BEACH_INLAND              = OCEAN_Z_MAX  + BEACH_WIDTH; // +350821

    // ── Vertical terrain ─────────────────────────────────────────────────
    public static final double SEA_LEVEL       = 63.0;
    /**
     * SEA_LEVEL + PEAK_HEIGHT = 135, the crest reached 485.5 blocks from the ocean edge.
     */
    public static final double PEAK_HEIGHT     = 72.0;
    public static final double OCEAN_FLOOR      = 37.0;

    // ── Shared beach channel noise parameters ─────────────────────────────
    // Low-frequency warp — meanders the entire beach zone
    private static final double WARP_SCALE_X    = 700.0;
    private static final double WARP_SCALE_Z    = 400.0;
    private static final double WARP_STR_LO     = 200.0;  // outer meander amplitude
    private static final double WARP_STR_HI     = 80.0;   // inner micro-warp
    // Dune layers, stretched along X
    private static final double RIDGE_DUNE1_SX  = 800.0;  private static final double RIDGE_DUNE1_SZ = 90.0;
    private static final double RIDGE_DUNE1_AMP = 9.0;    // huge dune ridges

    private static final double RIDGE_DUNE2_SX  = 450.0;  private static final double RIDGE_DUNE2_SZ = 55.0;
    private static final double RIDGE_DUNE2_AMP = 5.0;    // large dune ridges
    // Fine fractal texture on top of the ridges
    private static final double MED_SX          = 440.0;  private static final double MED_SZ  = 60.0;
    private static final double MED_AMP         = 2.8;
    private static final double FINE_SX         = 200.0;  private static final double FINE_SZ = 30.0;
    private static final double FINE_AMP        = 1.3;
    private static final double UFINE_SX        = 90.0;   private static final double UFINE_SZ = 16.0;
    private static final double UFINE_AMP       = 0.5;
    // Medium-frequency sandy crests and low wide rolling swells
    private static final double HILL_SX         = 900.0;  private static final double HILL_SZ = 900.0;
    private static final double HILL_AMP        = 12.0;   // major sandy crests between dunes
    // 450x450 scale adds gentle, mid-size rolling sand shoulders between the larger peaks
    private static final double SLOPE_SX        = 450.0;  private static final double SLOPE_SZ = 450.0;
    private static final double SLOPE_AMP       = 6.0;    // smaller rolling shoulders between bigger hills
    // ── Helpers ───────────────────────────────────────────────────────────

    private static double fade(double t) { return t * t * t * (t * (t * 6 - 15) + 10); }

    /**
     * t is not clamped, so values outside [0, 1] extrapolate.
     */
    private static double lerp(double t, double a, double b) { return a + t * (b - a); }

    /**
     * The low three bits pick the signs of the two summed coordinates.
     */
    private static double grad2D(int hash, double x, double z) {
        int h = hash & 7;
        double u = h < 4 ? x : z;
        double v = h < 4 ? z : x;
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }

    /**
     * The low four bits choose which two coordinates are summed and their signs.
     */
    private static double grad3D(int hash, double x, double y, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }

    /**
     * Deterministic: the same corner and seed always give the same value. Long overflow wraps as
     * part of the mix.
     */
    private static int hashCoord(int x, int z, long seed) {
        long h = seed;
        h ^= (long)x * 0x9E3779B97F4A7C15L;
        h ^= (long)z * 0x6C62272E07BB0142L;
        h  = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h  = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return (int)(h ^ (h >>> 31));
    }

    private static int hashCoord3D(int x, int y, int z, long seed) {
        long h = seed;
        h ^= (long)x * 0x9E3779B97F4A7C15L;
        h ^= (long)y * -8796714885883575311L;
        h ^= (long)z * 0x6C62272E07BB0142L;
        h  = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h  = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return (int)(h ^ (h >>> 31));
    }

    /** 2D Perlin noise — returns value in approx [-1, 1]. */
    public static double noise2D(double x, double z, long seed) {
        // floor comes before the cast so negative inputs land on the lower corner: the cast alone
        // turns -0.5 into 0, while floor gives -1.
        int xi = (int)Math.floor(x), zi = (int)Math.floor(z);
        double xf = x - xi, zf = z - zi;
        // fade has zero first and second derivatives at 0 and 1, so the noise stays smooth across
        // lattice cells.
        double u  = fade(xf), v  = fade(zf);
        double n00 = grad2D(hashCoord(xi,   zi,   seed),     xf,   zf);
        double n10 = grad2D(hashCoord(xi+1, zi,   seed),     xf-1, zf);
        double n01 = grad2D(hashCoord(xi,   zi+1, seed),     xf,   zf-1);
        double n11 = grad2D(hashCoord(xi+1, zi+1, seed),     xf-1, zf-1);
        return lerp(v, lerp(u, n00, n10), lerp(u, n01, n11));
    }

    /** 3D Perlin noise — returns value in approx [-1, 1]. */
    public static double noise3D(double x, double y, double z, long seed) {
        int xi = (int) Math.floor(x), yi = (int) Math.floor(y), zi = (int) Math.floor(z);
        double xf = x - xi, yf = y - yi, zf = z - zi;
        double u = fade(xf), v = fade(yf), w = fade(zf);

        double n000 = grad3D(hashCoord3D(xi,   yi,   zi,   seed), xf,   yf,   zf);
        double n100 = grad3D(hashCoord3D(xi+1, yi,   zi,   seed), xf-1, yf,   zf);
        double n010 = grad3D(hashCoord3D(xi,   yi+1, zi,   seed), xf,   yf-1, zf);
        double n110 = grad3D(hashCoord3D(xi+1, yi+1, zi,   seed), xf-1, yf-1, zf);
        double n001 = grad3D(hashCoord3D(xi,   yi,   zi+1, seed), xf,   yf,   zf-1);
        double n101 = grad3D(hashCoord3D(xi+1, yi,   zi+1, seed), xf-1, yf,   zf-1);
        double n011 = grad3D(hashCoord3D(xi,   yi+1, zi+1, seed), xf,   yf-1, zf-1);
        double n111 = grad3D(hashCoord3D(xi+1, yi+1, zi+1, seed), xf-1, yf-1, zf-1);

        double x00 = lerp(u, n000, n100);
        double x10 = lerp(u, n010, n110);
        double x01 = lerp(u, n001, n101);
        double x11 = lerp(u, n011, n111);
        double y0 = lerp(v, x00, x10);
        double y1 = lerp(v, x01, x11);
        return lerp(w, y0, y1);
    }

    // Smooth cubic Hermite interpolation
    private static double smoothstep(double t) {
        // Clamping holds inputs past the ramp at 0 or 1.
        t = Math.max(0.0, Math.min(1.0, t));
        return t * t * (3.0 - 2.0 * t);
    }

    // ── Beach noise ───────────────────────────────────────────────────────

    /**
     * Raw 2D beach noise value (not bounded — just additive displacement).
     */
    public static double computeNoise(double x, double z) {
        // Low-frequency domain warp
        double wx = noise2D(x / WARP_SCALE_X, z / WARP_SCALE_Z, 1337L)  * WARP_STR_LO
                  + noise2D(x / 320.0,          z / 200.0,        1338L)  * WARP_STR_HI;
        double wz = noise2D(x / 600.0,          z / 350.0,        7331L)  * (WARP_STR_LO * 0.8)
                  + noise2D(x / 280.0,          z / 180.0,        7332L)  * (WARP_STR_HI * 0.75);

        // With noise near [-1, 1], wx reaches about ±280 (200 + 80) and wz about ±220 (160 + 60).
        double nx = x + wx;
        double nz = z + wz;

        // Dune layers plus fine texture
        double megaDune   = noise2D(nx / RIDGE_DUNE1_SX, nz / RIDGE_DUNE1_SZ, 42L)
                          * RIDGE_DUNE1_AMP;

        double largeDune  = noise2D(nx / RIDGE_DUNE2_SX, nz / RIDGE_DUNE2_SZ, 123L)
                          * RIDGE_DUNE2_AMP;

        double medDetail  = noise2D(nx / MED_SX,          nz / MED_SZ,           456L)  * MED_AMP;
        double fineDetail = noise2D(nx / FINE_SX,          nz / FINE_SZ,          789L)  * FINE_AMP;
        double microfine  = noise2D(nx / UFINE_SX,         nz / UFINE_SZ,         1010L) * UFINE_AMP;

        // Broad hills
        double hillsLarge = noise2D(nx / HILL_SX, nz / HILL_SZ, 314L) * HILL_AMP;
        double hillsMed   = noise2D(nx / SLOPE_SX, nz / SLOPE_SZ, 271L) * SLOPE_AMP;

        // Squared positive lobes add occasional sand bulges
        double sandClump1 = Math.pow(Math.max(0, noise2D(nx / 350.0, nz / 350.0, 5551L)), 2.0) * 25.0;
        // max keeps only the positive lobes, and squaring keeps small values near 0, so the clumps
        // add between 0 and about 25 and 15.
        double sandClump2 = Math.pow(Math.max(0, noise2D(nx / 200.0, nz / 200.0, 5552L)), 2.0) * 15.0;

        // The signed layers total at most about 36.6 in size (9+5+2.8+1.3+0.5+12+6); the clumps
        // only add height.
        return megaDune + largeDune + medDetail + fineDetail + microfine + hillsLarge + hillsMed + (sandClump1 + sandClump2);
    }

    // ── Unified beach height ─────────────────────────────────────────────

    /**
     * Returns the beach height for an inland distance from a beach's inland edge.
     * Works the same for the west, east, north and south beaches.
     * When envelopeOut is given, its first element receives the noise envelope.
     */
    private static double beachHeightFromDist(double inlandDist, double[] envelopeOut) {
        double baseHeight;

        // As computeHeight calls it, inlandDist runs from the ocean edge: 0 gives 37, 485.5 gives
        // the 135 crest, and 821 gives 63.
        if (inlandDist <= DOWN_SLOPE_W) {
            double t = inlandDist / DOWN_SLOPE_W;
            double tRev = 1.0 - t;

            // Mostly linear, with a slight ease off the 135 plateau
            double smoothT = (tRev * 0.85) + (Math.pow(tRev, 2.0) * 0.15);
            double peakY = 135.0;

            if (envelopeOut != null) {
                // The envelope goes from 0 at the ocean edge to 1 at the crest.
                envelopeOut[0] = Math.cos(tRev * Math.PI / 2.0);
            }
            // At inlandDist 0, smoothT = 0.85 + 0.15 = 1, giving 135 - 98 = 37. At 485.5, smoothT
            // is 0.
            baseHeight = peakY - smoothT * (peakY - OCEAN_FLOOR);

        } else {
            // At 485.5, t=0 and smoothT=1 (135, matching the down slope). At 821, smoothT=0 (63).
            double t = (inlandDist - DOWN_SLOPE_W) / UP_SLOPE_W;
            double tFwd = 1.0 - t;

            // Cosine ease: zero slope at both ends
            double smoothT = 0.5 - 0.5 * Math.cos(tFwd * Math.PI);

            if (envelopeOut != null) {
                // The envelope falls from 1 at the crest to 0 at the inland edge.
                envelopeOut[0] = Math.sin(tFwd * Math.PI / 2.0);
            }
            baseHeight = SEA_LEVEL + smoothT * PEAK_HEIGHT;
        }

        return baseHeight;
    }
    /**
     * Returns true when (x, z) lies inside the Great Sea rectangle, beaches included.
     */
    public static boolean inGreatSeaZone(double x, double z) {
        // Inclusive bounds: x from -1,000,821 to -250,000 and z from -350,821 to 350,821.
        boolean inXRange = x <= BEACH_START && x >= FAR_BEACH_END;
        boolean inZRange = z >= NORTH_BEACH_INLAND && z <= SOUTH_BEACH_INLAND;
        return inXRange && inZRange;
    }

    /**
     * Returns true for the open water between the beaches, where the ocean generator (sea level
     * 125) builds the column. The edges belong to the beaches, as in computeHeight.
     */
    public static boolean shouldUseOceanSeaLevel(double x, double z) {
        return x > OCEAN_X_MIN && x < OCEAN_X_MAX && z > OCEAN_Z_MIN && z < OCEAN_Z_MAX;
    }

    // ── Beach height ──────────────────────────────────────────────────────

    /**
     * Computes the beach/ocean surface height at (x, z).
     * Works the same for the north, east, south and west beaches.
     */
    public static double computeHeight(double x, double z) {
        // Computed before the ocean check even though the ocean path does not use it.
        double noise = computeNoise(x, z);

        // ── Ocean platform (shallow floor region) ────────────────────────
        double dxEast  = OCEAN_X_MAX - x;
        double dxWest  = x - OCEAN_X_MIN;
        double dzNorth = z - OCEAN_Z_MIN;
        double dzSouth = OCEAN_Z_MAX - z;
        // Strict comparisons, so a point exactly on an ocean edge takes the beach path with
        // distance 0.
        boolean inOcean = dxEast > 0 && dxWest > 0 && dzNorth > 0 && dzSouth > 0;

        // ── Ocean Platform (Center Flattened to OCEAN_FLOOR) ──
        if (inOcean) {
            // The shoreline blend below uses the same seeds and scales, so the surface is
            // continuous at the ocean edge.
            double oF = noise2D(x / 140.0, z / 80.0, 5555L) * 3.0
                      + noise2D(x / 60.0, z / 35.0, 5556L) * 1.5;
            return OCEAN_FLOOR + oF;
        }

        // ── Find the distance past the ocean edge for whichever beach we're in ──
        // idEast/idWest/idNorth/idSouth = 0 at the ocean edge, BEACH_WIDTH at the inland edge
        double idEast  = -dxEast;   // > 0 in east beach zone
        double idWest  = -dxWest;   // > 0 in west beach zone
        double idNorth = -dzNorth;  // > 0 in north beach zone
        double idSouth = -dzSouth;  // > 0 in south beach zone

        // Among the beaches the point lies in, keep the lowest height
        double bestHeight = Double.MAX_VALUE;
        double bestEnvelope = 0;
        double bestDist = Double.MAX_VALUE;

        // env is reused by every band; each winning call copies env[0] at once, so later calls
        // cannot overwrite the kept envelope.
        double[] env = new double[1];
        // At corners two bands overlap, and the lower height wins.
        if (idEast  >= 0 && idEast  <= BEACH_WIDTH) {
            double h = beachHeightFromDist(idEast, env);
            if (h < bestHeight) { bestHeight = h; bestEnvelope = env[0]; bestDist = idEast; }
        }
        if (idWest  >= 0 && idWest  <= BEACH_WIDTH) {
            double h = beachHeightFromDist(idWest, env);
            if (h < bestHeight) { bestHeight = h; bestEnvelope = env[0]; bestDist = idWest; }
        }
        if (idNorth >= 0 && idNorth <= BEACH_WIDTH) {
            double h = beachHeightFromDist(idNorth, env);
            if (h < bestHeight) { bestHeight = h; bestEnvelope = env[0]; bestDist = idNorth; }
        }
        if (idSouth >= 0 && idSouth <= BEACH_WIDTH) {
            double h = beachHeightFromDist(idSouth, env);
            if (h < bestHeight) { bestHeight = h; bestEnvelope = env[0]; bestDist = idSouth; }
        }

        // Outside every beach band: sea level
        if (bestHeight == Double.MAX_VALUE) return SEA_LEVEL;

        // Reached only when at least one band contains the point.
        double baseHeight = bestHeight;
        double envelope = bestEnvelope;

        // ── Terracing ─────────────────────────────────────────────────
        // A warped noise mask blends the slope toward flat steps in patches.
        double heightAboveSea = baseHeight - SEA_LEVEL;
        double stepSize = 5.0; // 5-block steps
        // Java % keeps the sign of the dividend; adding stepSize brings negatives into [0, 5), so
        // -3 gives 2.
        double cycle = (heightAboveSea % stepSize + stepSize) % stepSize;
        double stepFraction = cycle / stepSize;
        
        // smooth sine curve instead of linear to prevent hard edges
        double edgeFade = Math.sin(stepFraction * Math.PI);
        
        // High-frequency organic warp + jitter
        double wx = x + Math.sin(z / 25.0) * 15.0 + noise2D(x / 100.0, z / 100.0, 1234L) * 20.0;
        double wz = z + Math.cos(x / 25.0) * 15.0 + noise2D(x / 100.0, z / 100.0, 4321L) * 20.0;
        
        // Small patches; the 2.5 multiplier sharpens their edges
        double randomMask = Math.max(0, noise2D(wx / 45.0, wz / 45.0, 9911L) + 0.15);
        // The mask reaches 1 once the noise passes 0.25, because (0.25 + 0.15) * 2.5 = 1.
        randomMask = Math.min(1.0, randomMask * 2.5);
        
        // edgeFade is 0 at step boundaries and 1 mid-step, so terracing pulls hardest halfway
        // between steps.
        double finalBlend = randomMask * edgeFade;
        
        // Flat level in the middle of the step
        double terraceHeight = SEA_LEVEL + Math.floor(heightAboveSea / stepSize) * stepSize + (stepSize / 2.0);
        // baseHeight 80 is 17 above sea level, so terraceHeight = 63 + 15 + 2.5 = 80.5.
        baseHeight = baseHeight * (1.0 - finalBlend) + terraceHeight * finalBlend;
        // The envelope scales how much dune noise is added
        double noiseScale = 0.25 + 0.75 * envelope;
        // noiseScale runs from 0.25 where the envelope is 0 (ocean and inland edges) to 1 at the
        // crest.
        double height = baseHeight + noise * noiseScale;

        // Shoreline: blend into the ocean floor within 30 blocks of the ocean edge
        if (bestDist < 30.0) {
            // Distance 0 gives blend 1 (pure ocean floor), 15 gives 0.5, and 30 or more gives 0.
            double blend = smoothstep((30.0 - bestDist) / 30.0);
            double oF = noise2D(x / 140.0, z / 80.0, 5555L) * 3.0
                      + noise2D(x / 60.0, z / 35.0, 5556L) * 1.5;
            height = height * (1.0 - blend) + (OCEAN_FLOOR + oF) * blend;
        }

        return height;
    }

    /**
     * Returns a 0→1 blend factor: 0 at the inland edge of a beach band,
     * reaching 1 after BEACH_WIDTH * 0.2 blocks towards the ocean.
     * Outside the beach bands it is 1.
     */
    public static double inlandBlendFactor(double x, double z) {
        double minDist = Double.MAX_VALUE;
        // Each band is the 821-block strip from the ocean edge to its inland edge, measured from
        // the inland edge, and runs only along the zone. At corners the smaller distance wins.
        boolean alongX = x >= FAR_BEACH_END && x <= BEACH_START;
        boolean alongZ = z >= NORTH_BEACH_INLAND && z <= SOUTH_BEACH_INLAND;
        if (x >= OCEAN_X_MAX     && x <= BEACH_START && alongZ)              minDist = Math.min(minDist, BEACH_START - x);
        if (x <= OCEAN_X_MIN     && x >= FAR_BEACH_END && alongZ)      minDist = Math.min(minDist, x - FAR_BEACH_END);
        if (z <= OCEAN_Z_MIN     && z >= NORTH_BEACH_INLAND && alongX)      minDist = Math.min(minDist, z - NORTH_BEACH_INLAND);
        if (z >= OCEAN_Z_MAX     && z <= SOUTH_BEACH_INLAND && alongX) minDist = Math.min(minDist, SOUTH_BEACH_INLAND - z);

        // This covers the ocean interior and everything outside the zone.
        if (minDist == Double.MAX_VALUE) return 1.0; // Not in a beach band → pure computeHeight

        // Ramp across 20% of the beach span before full blend
        double blendZone = BEACH_WIDTH * 0.20;
        // blendZone is 164.2 blocks, so a point 82.1 blocks in gives 0.5.
        double progress  = minDist / blendZone;
        return Math.min(1.0, Math.max(0.0, progress));
    }

    /** Variant at z = 0. */
    public static double inlandBlendFactor(double x) {
        // z = 0 lies within the ocean's Z range, so only the east and west bands can apply.
        return inlandBlendFactor(x, 0);
    }

}
