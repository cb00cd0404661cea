package net.selvetor;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_6910;
import net.minecraft.class_7243;

/**
 * Density function for the Far Lands biome bands.
 *
 * Each x range along the Far Lands gets its own terrain shape (spikes, cherry
 * forest, grass hills, sand hills, grass chunks, chunklands, decay Far Lands);
 * everything beyond the last band is empty, and any other position falls back
 * to the input function.
 */
public record CherryFarlandsFunction(class_6910 input) implements class_6910 {

    public static final MapCodec<CherryFarlandsFunction> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    class_6910.field_37059.fieldOf("input").forGetter(CherryFarlandsFunction::input))
            .apply(instance, CherryFarlandsFunction::new));

    public static final class_7243<CherryFarlandsFunction> CODEC_HOLDER = class_7243.method_42116(CODEC);

    /**
     * Bands are half-open [start, end) on x alone and do not overlap. Any x below 12,575,000, or
     * from 12,580,000 up to 12,600,000, falls through to the input at the end.
     */
    @Override
    public double method_40464(class_6910.class_6912 pos) {
        // Coordinates are ints here, so each band edge is an exact block column.
        int x = pos.comp_371();
        int y = pos.comp_372();
        int z = pos.comp_373();

        // Spikes Biome
        if (x >= 12575000 && x < 12580000)
            return getSpikesDensity(x, y, z);

        // Cherry Forest Biome
        if (x >= 12600000 && x < 12630000) {
            double height = getCherryHeight(x, z);
            // Density is positive below the surface and negative above it. For example, height 120
            // at y 100 gives 40, and at y 130 gives -20.
            return (height - y) * 2.0;
        }

        // Grass Hills Biome
        if (x >= 12630000 && x < 12640000)
            return getGrasshillsDensity(x, y, z);

        // Sand Hills Biome
        if (x >= 12640000 && x < 12642000)
            return getSandhillsDensity(x, y, z);

        // Pass the input through before the grass chunks
        if (x >= 12642000 && x < 12645000)
            return input.method_40464(pos);

        // Transition Biome (Grass Chunks)
        if (x >= 12645000 && x < 12650000)
            return getGrasschunksDensity(pos, x, y, z);

        // Chunklands Biome
        if (x >= 12650000 && x < 12800000)
            return getChunklandsDensity(x, y, z);

        // Decay Far Lands (Terraced - Band 1)
        if (x >= 12800000 && x < 12802100)
            return getDecayFarlandsDensity(x, y, z);

        // Fully empty after band 1
        if (x >= 12802100) {
            // This is a constant -2000 for every y and z, not a height-based value.
            return -2000.0;
        }

        // Default fallback
        return this.input.method_40464(pos);
    }

    // =========================================================================
    // CHUNK HASH
    // =========================================================================

    private static long chunkHash(int cx, int cz) {
        // Casting to long before multiplying keeps the products from wrapping at 32 bits. The
        // shift, xor and multiply rounds then spread each input bit across all 64, so neighbouring
        // chunks get unrelated values. CherryFarlandsSurfaceFunction holds an identical copy, and
        // the two must match for surface and density to agree.
        long h = ((long) cx * 2654435761L) ^ ((long) cz * 2246822519L);
        h ^= h >>> 17;
        h *= 0xbf58476d1ce4e5b9L;
        h ^= h >>> 31;
        h *= 0x94d049bb133111ebL;
        h ^= h >>> 33;
        return h;
    }

    private static double getChunkPillarTop(int cx, int cz) {
        long h = chunkHash(cx, cz);
        // The low 31 bits are non-negative, so t runs from 0 to 1 inclusive and the top from 200
        // to 230.
        double t = (double) (h & 0x7FFFFFFFL) / Integer.MAX_VALUE;
        return 200.0 + t * 30.0; // 200 to 230
    }

    // =========================================================================
    // CHUNKLANDS
    // Each pillar has its own unique terrain shape derived from the hash.
    // Height baseline is a fixed chunkhash offset so every pillar is literally
    // in a different place. Then a unique FBM adds personality on top.
    // =========================================================================

    private double getChunklandsDensity(int x, int y, int z) {
        // floorDiv keeps negative coordinates in the correct chunk: z = -1 lands in chunk -1, not
        // 0.
        int cx = Math.floorDiv(x, 16);
        int cz = Math.floorDiv(z, 16);

        double pillarTop = getChunkPillarTop(cx, cz);
        long h = chunkHash(cx, cz);

        // Unpack the entropy for unique terrain properties
        double rand1 = (h & 0xFFFFL) / 65535.0;
        // Each value reads its own 16-bit slice of h and spans 0 to 1 inclusive. The mask drops
        // the sign bits that the arithmetic shift brings in.
        double rand2 = ((h >> 16) & 0xFFFFL) / 65535.0;
        double rand3 = ((h >> 32) & 0xFFFFL) / 65535.0;
        double rand4 = ((h >> 48) & 0xFFFFL) / 65535.0;

        // Calculate unique noise parameters based on the hash
        double f1 = 0.04 + rand1 * 0.06;
        // f1 runs 0.04 to 0.10 and a1 runs 4 to 19. With a2 at most 6, the raw noise stays within
        // about ±25.
        double a1 = 4.0 + rand2 * 15.0;

        double f2 = 0.15 + rand3 * 0.10;
        double a2 = 1.0 + rand4 * 5.0;

        // Add random phase offsets so the hills don't originate from the exact same
        // center point
        double px1 = rand2 * 100.0, pz1 = rand3 * 100.0;
        double px2 = rand4 * 100.0, pz2 = rand1 * 100.0;

        // Compute the unique hilly noise
        double noise = a1 * Math.sin((x + px1) * f1) * Math.cos((z + pz1) * f1) +
                a2 * Math.sin((x + px2) * f2) * Math.cos((z + pz2) * f2);

        // Mutate the noise formula into different terrain "archetypes"
        int archetype = (int) (rand1 * 5.0);
        // archetype is 0 to 4, except when the low 16 bits of h are all set. Then rand1 is exactly
        // 1.0, archetype is 5, no case matches, and the noise is left unchanged. Because rand1
        // also sets f1, the archetype and the main frequency move together.
        switch (archetype) {
            case 0: // Rolling Hills: Flatten it out
                noise *= 0.3;
                break;
            case 1: // Tall Mountains: Steepen it and raise it
                noise = noise * 2.5 + 5.0;
                break;
            case 2: // Deep Caverns: Invert it so the noise visually "dips" below the base plane
                noise = -Math.abs(noise) * 2.0;
                break;
            case 3: // Smooth Plateaus: Keep the shape, slightly steepened
                noise = noise * 1.2;
                break;
            case 4: // Spikey Badlands: Add extreme high-frequency, low-amplitude noise
                double f3 = 0.4 + rand1 * 0.2;
                double a3 = 3.0 + rand2 * 3.0;
                noise += a3 * Math.sin((x + px1) * f3) * Math.cos((z + pz1) * f3);
                break;
        }

        double targetY = pillarTop + noise;

        // Density increases the further the current Y is below the target Y
        return (targetY - y) * 2.0;
    }

    // =========================================================================
    // CHERRY FOREST NOISE (2D Smooth Rolling Hills)
    // =========================================================================
    private double getCherryHeight(int x, int z) {
        // Each warp offsets one axis by a wave along the other axis, and the second layer is fed
        // by the first. The total shift stays within 9 + 5 + 4.5 = 18.5 blocks per axis.
        double warp1X = Math.sin(z * 0.07) * 9.0 + Math.cos(z * 0.031) * 5.0;
        double warp1Z = Math.cos(x * 0.07) * 9.0 + Math.sin(x * 0.031) * 5.0;
        double warp2X = Math.sin((z + warp1Z) * 0.19) * 4.5;
        double warp2Z = Math.cos((x + warp1X) * 0.19) * 4.5;

        double dx = x + warp1X + warp2X;
        double dz = z + warp1Z + warp2Z;

        double platformSize = 5.0;

        // Snap coordinates to a flat block grid
        double cellX = Math.floor(dx / platformSize) * platformSize;
        // Flooring to multiples of 5 makes every warped 5x5 cell sample one noise point. For
        // example, dx 12.3 and dx 14.9 both give 10, which produces flat platforms.
        double cellZ = Math.floor(dz / platformSize) * platformSize;

        double nx = cellX * 0.018;
        double nz = cellZ * 0.018;

        double e = 1.00 * Math.sin(nx * 1.0) * Math.cos(nz * 1.0) +
                0.60 * Math.sin(nx * 2.3 + 1.7) * Math.cos(nz * 2.3 + 1.7) +
                0.35 * Math.sin(nx * 5.1 + 0.9) * Math.cos(nz * 5.1 + 0.9) +
                0.20 * Math.sin(nx * 9.7 + 2.3) * Math.cos(nz * 9.7 + 2.3);

        // The octave weights sum to 1 + 0.6 + 0.35 + 0.2 = 2.15. Dividing by that keeps e within
        // -1 to 1 and the base height within 37 to 127.
        e /= 2.15;

        // 1. Base height from the noise
        double height = 82.0 + e * 45.0;

        // 2. Rise over the first 100,000 blocks of the region
        double progress = Math.max(0.0, Math.min(1.0, (x - 12600000) / 100000.0));
        // progress is 0 at x = 12,600,000 and would reach 1 at 12,700,000. This band stops at
        // 12,630,000, though, so progress peaks near 0.3 and adds at most about 39.
        height += progress * 130.0;

        // 3. FLATTEN THE AREA (The Stepping Effect)
        // Snap the height to a multiple of 6
        int stepSize = 6;
        // Flooring after the rise keeps every step edge on a multiple of 6. For example, 125.4
        // becomes 120.
        height = Math.floor(height / stepSize) * stepSize;

        return height;
    }

    // =========================================================================
    // GRASSHILLS NOISE (2D Smooth Rolling Hills)
    // =========================================================================
    private double getGrasshillsDensity(int x, int y, int z) {
        // abs keeps both terms non-negative, so the surface stays between 65 and 185.
        double hills = Math.abs(Math.sin(x * 0.08) * Math.cos(z * 0.08)) * 80.0 +
                Math.abs(Math.sin(x * 0.15 + 2.0) * Math.cos(z * 0.15 + 1.0)) * 40.0;
        double height = 65.0 + hills;
        return (height - y) * 2.0;
    }

    // =========================================================================
    // SANDHILLS NOISE (2D Smooth Rolling Hills)
    // =========================================================================
    private double getSandhillsDensity(int x, int y, int z) {
        // Same shape with smaller weights, so the surface stays between 65 and 165.
        double hills = Math.abs(Math.sin(x * 0.06) * Math.cos(z * 0.06)) * 70.0 +
                Math.abs(Math.sin(x * 0.12 + 1.5) * Math.cos(z * 0.12 + 0.5)) * 30.0;
        double height = 65.0 + hills;
        return (height - y) * 2.0;
    }

    // =========================================================================
    // TRANSITION BIOME
    // =========================================================================
    private double getGrasschunksDensity(class_6910.class_6912 pos, int x, int y, int z) {
        double density = this.input.method_40464(pos);
        int cx = Math.floorDiv(x, 16), cz = Math.floorDiv(z, 16);
        // lx and lz are 0 to 15 for negative coordinates too, because cx and cz come from
        // floorDiv.
        int lx = x - (cx * 16), lz = z - (cz * 16);

        long h = chunkHash(cx, cz);
        double r1 = (h & 0xFFFFL) / 65535.0;
        double r2 = ((h >> 16) & 0xFFFFL) / 65535.0;

        // Gap width of 4 to 6 blocks
        int gapX = 4 + (int) (r1 * 3.0);
        // Gap widths are 4 to 6, or 7 when r1 or r2 is exactly 1.0.
        int gapZ = 4 + (int) (r2 * 3.0);

        // Cut the gap at the far side of the chunk.
        // The outer edge (lx = 0 or lz = 0) remains solid and flush with the previous
        // zone.
        if (r1 > 0.5 && lx >= (16 - gapX))
            return -2000.0;
        // A gap is cut on an axis only when its value exceeds 0.5. A gapX of 5, for example,
        // clears lx 11 to 15 at every y and replaces the input density.
        if (r2 > 0.5 && lz >= (16 - gapZ))
            return -2000.0;

        return density;
    }

    // =========================================================================
    // SPIKES BIOME
    // =========================================================================
    private double getSpikesDensity(int x, int y, int z) {
        // Flat, slightly wavy floor: base elevation of 64 with subtle rolling noise
        double floorNoise = Math.sin(x * 0.05) * Math.cos(z * 0.05) * 2.0;
        double floorHeight = 64.0 + floorNoise;

        // Spikes: High frequency, high amplitude noise for sharp diagonal structures
        // Use a combination of sine/cosine for diagonal ridges
        double spikeNoiseX = Math.sin(x * 0.2);
        double spikeNoiseZ = Math.cos(z * 0.2);
        // Power function to sharpen the peaks
        double spikeIntensity = Math.pow((spikeNoiseX * spikeNoiseZ + 1.0) / 2.0, 15.0);

        // Spikes height above the floor
        double spikeHeight = floorHeight + spikeIntensity * 250.0;

        // The base term is 0 to 1, and the 15th power keeps it near 0 away from the peaks. A base
        // of 0.9 gives about 0.21, or 51 blocks, and 1.0 gives the full 250, so tops reach at most
        // 316.
        return (spikeHeight - y) * 2.0;
    }

    private double getDecayFarlandsDensity(int x, int y, int z) {
        // Locking the chunk at 799999 keeps the X=12799984 repeat on the same
        // pillar column.
        int chunkX = 799999;
        // chunkX is fixed, so the pillar top depends on z alone and every x in the band shares one
        // row of chunk heights.
        int chunkZ = Math.floorDiv(z, 16);
        int localZ = z - (chunkZ * 16);
        int patternZ = Math.floorMod(chunkZ, 3);

        // Repeat the 16 columns starting at x = 12799984
        int repeatedX = 12799984 + (x & 0xF);
        // x & 0xF is 0 to 15 even for negative x, so terrain repeats every 16 blocks and repeatedX
        // stays within 12,799,984 to 12,799,999.
        double terrainNoise = 8.0 * Math.sin(repeatedX * 0.1) * Math.cos(z * 0.1) +
                4.0 * Math.sin(repeatedX * 0.3) * Math.cos(z * 0.3);

        double baseHeight = getChunkPillarTop(chunkX, chunkZ);

        // Z-axis pattern repeating every 3 chunks, applied as extra noise on top of
        // the pillar terrain
        if (patternZ == 0) {
            // Patterns 0 and 1 add the same noise; only pattern 2 slopes.
            baseHeight += terrainNoise;
        } else if (patternZ == 1) {
            baseHeight += terrainNoise;
        } else if (patternZ == 2) {
            // Slopes upward as localZ increases
            double slopeDrop = (15 - localZ) * 2.5;
            // slopeDrop falls from 37.5 at localZ 0 to 0 at localZ 15.
            baseHeight = baseHeight - slopeDrop + terrainNoise;
        }

        double density = (baseHeight - y) * 2.0;

        // Empty it out from x = 12,800,000 on
        if (x >= 12800000) {
            // Every x in band 1 is at least 12,800,000. When reached from method_40464, this
            // subtraction therefore always applies.
            density -= 2000.0;
        }

        return density;
    }

    private static double blockHash(int x, int y, int z) {
        long h = ((long) x * 73856093L) ^ ((long) y * 19349663L) ^ ((long) z * 83492791L);
        h ^= h >>> 16;
        h *= 0x85ebca6bL;
        h ^= h >>> 13;
        h *= 0xc2b2ae35L;
        h ^= h >>> 16;
        return (double) (h & 0x7FFFFFFFL) / Integer.MAX_VALUE;
    }

    @Override
    public void method_40470(double[] densities, class_6910.class_6911 applier) {
        applier.method_40478(densities, this);
    }

    @Override
    public class_6910 method_40469(class_6910.class_6915 visitor) {
        // The input is mapped before the rebuilt node is handed to the visitor.
        return visitor.apply(new CherryFarlandsFunction(this.input.method_40469(visitor)));
    }

    @Override
    public double comp_377() {
        return input.comp_377();
    }

    @Override
    public double comp_378() {
        return input.comp_378() + 1.5;
    }

    @Override
    public class_7243<? extends class_6910> method_41062() {
        return CODEC_HOLDER;
    }
}
