package net.selvetor;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_6910;
import net.minecraft.class_7243;

/**
 * Surface heightmap function for the cherry forest Far Lands.
 * Returns the actual terrain surface Y height for each column.
 */
public record CherryFarlandsSurfaceFunction(class_6910 input) implements class_6910 {

    public static final MapCodec<CherryFarlandsSurfaceFunction> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    class_6910.field_37059.fieldOf("input").forGetter(CherryFarlandsSurfaceFunction::input))
            .apply(instance, CherryFarlandsSurfaceFunction::new));

    public static final class_7243<CherryFarlandsSurfaceFunction> CODEC_HOLDER = class_7243.method_42116(CODEC);

    /**
     * The bands match CherryFarlandsFunction, and each height here is where that function's
     * (height - y) * 2 density is zero. From 12,642,000 up to 12,650,000, including the grass
     * chunks, the input passes through. Changing a band or formula in one file alone puts the
     * surface out of step with the terrain.
     */
    @Override
    public double method_40464(class_6910.class_6912 pos) {
        int x = pos.comp_371();
        int z = pos.comp_373();

        // Spikes Biome surface
        if (x >= 12575000 && x < 12580000)
            return getSpikesHeight(x, z);

        // Cherry Forest surface
        if (x >= 12600000 && x < 12630000)
            return getCherryHeight(x, z);

        // Grasshills surface
        if (x >= 12630000 && x < 12640000)
            return getGrasshillsHeight(x, z);

        // Sandhills surface
        if (x >= 12640000 && x < 12642000)
            return getSandhillsHeight(x, z);

        // Pass the input through up to the chunklands, grass chunks included
        if (x >= 12642000 && x < 12650000)
            return input.method_40464(pos);

        // Chunklands surface
        if (x >= 12650000 && x < 12800000)
            return getChunklandsHeight(x, z);

        // Decay Far Lands surface
        if (x >= 12800000 && x < 12802100)
            return getDecayFarlandsBaseHeight(x, z);

        // Fully empty after band 1
        if (x >= 12802100) {
            // This is a constant -64 past band 1, where the density function returns a constant
            // -2000.
            return -64.0;
        }

        // Default fallback
        return this.input.method_40464(pos);
    }

    // =========================================================================
    // CHUNK HASH
    // Derives a stable pseudo-random value for an entire 16x16 chunk from
    // its chunk coordinates. The same chunk always produces the same value.
    // Adjacent chunks produce completely different values.
    // =========================================================================
    private static long chunkHash(int cx, int cz) {
        // This must stay identical to the copy in CherryFarlandsFunction, or the pillar tops
        // differ between surface and density.
        long h = ((long) cx * 2654435761L) ^ ((long) cz * 2246822519L);
        h ^= h >>> 17;
        h *= 0xbf58476d1ce4e5b9L;
        h ^= h >>> 31;
        h *= 0x94d049bb133111ebL;
        h ^= h >>> 33;
        return h;
    }

    // The pillar top for a chunk is a value between 200 and 230
    private static double getChunkPillarTop(int cx, int cz) {
        long h = chunkHash(cx, cz);
        // Map hash to 200-230 range for tighter clustering
        double t = (double) (h & 0x7FFFFFFFL) / Integer.MAX_VALUE;
        // Because t spans 0 to 1 inclusive, both 200 and 230 are reachable.
        return 200.0 + t * 30.0;
    }

    // =========================================================================
    // CHUNKLANDS
    // Each pillar has its own unique terrain shape derived from the hash.
    // Height baseline is a fixed chunkhash offset so every pillar is literally
    // in a different place. Then a unique FBM adds personality on top.
    // =========================================================================

    private double getChunklandsHeight(int x, int z) {
        // floorDiv puts negative coordinates in the correct chunk: x = -1 lands in chunk -1.
        int cx = Math.floorDiv(x, 16);
        int cz = Math.floorDiv(z, 16);

        double pillarTop = getChunkPillarTop(cx, cz);
        long h = chunkHash(cx, cz);

        // Unpack the entropy for unique terrain properties
        double rand1 = (h & 0xFFFFL) / 65535.0;
        // Each value reads a separate 16-bit slice of h, and the mask removes sign bits from the
        // arithmetic shift.
        double rand2 = ((h >> 16) & 0xFFFFL) / 65535.0;
        double rand3 = ((h >> 32) & 0xFFFFL) / 65535.0;
        double rand4 = ((h >> 48) & 0xFFFFL) / 65535.0;

        // Calculate unique noise parameters based on the hash
        double f1 = 0.04 + rand1 * 0.06;
        double a1 = 4.0 + rand2 * 15.0;

        double f2 = 0.15 + rand3 * 0.10;
        double a2 = 1.0 + rand4 * 5.0;

        // Add random phase offsets so the hills don't originate from the exact same center point
        double px1 = rand2 * 100.0, pz1 = rand3 * 100.0;
        double px2 = rand4 * 100.0, pz2 = rand1 * 100.0;

        // Compute the unique hilly noise
        double noise = a1 * Math.sin((x + px1) * f1) * Math.cos((z + pz1) * f1) +
                a2 * Math.sin((x + px2) * f2) * Math.cos((z + pz2) * f2);

        // Mutate the noise formula into different terrain "archetypes"
        int archetype = (int) (rand1 * 5.0);
        // When rand1 is exactly 1.0, archetype is 5, no case matches, and the noise stays
        // unchanged.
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

        // There is no terracing or clamping here. Archetype 1 can lift the result to about 297,
        // and archetype 2 can drop it to about 150.
        return pillarTop + noise;
    }

    // =========================================================================
    // CHERRY FOREST NOISE (2D Smooth Rolling Hills)
    // =========================================================================
    private double getCherryHeight(int x, int z) {
        double warp1X = Math.sin(z * 0.07) * 9.0 + Math.cos(z * 0.031) * 5.0;
        double warp1Z = Math.cos(x * 0.07) * 9.0 + Math.sin(x * 0.031) * 5.0;
        double warp2X = Math.sin((z + warp1Z) * 0.19) * 4.5;
        double warp2Z = Math.cos((x + warp1X) * 0.19) * 4.5;

        double dx = x + warp1X + warp2X;
        double dz = z + warp1Z + warp2Z;

        double platformSize = 5.0;

        // Snap coordinates to a flat block grid
        double cellX = Math.floor(dx / platformSize) * platformSize;
        // Flooring to multiples of 5 gives each warped 5x5 cell a single height. For example, dx
        // 12.3 and dx 14.9 both map to 10.
        double cellZ = Math.floor(dz / platformSize) * platformSize;

        double nx = cellX * 0.018;
        double nz = cellZ * 0.018;

        double e = 1.00 * Math.sin(nx * 1.0) * Math.cos(nz * 1.0) +
                0.60 * Math.sin(nx * 2.3 + 1.7) * Math.cos(nz * 2.3 + 1.7) +
                0.35 * Math.sin(nx * 5.1 + 0.9) * Math.cos(nz * 5.1 + 0.9) +
                0.20 * Math.sin(nx * 9.7 + 2.3) * Math.cos(nz * 9.7 + 2.3);

        // Dividing by the weight total of 2.15 keeps e within -1 to 1.
        e /= 2.15;

        // 1. Base height from the noise
        double height = 82.0 + e * 45.0;

        // 2. Rise over the first 100,000 blocks of the region
        double progress = Math.max(0.0, Math.min(1.0, (x - 12600000) / 100000.0));
        // This band ends at 12,630,000, so progress reaches only about 0.3, a rise of up to 39.
        height += progress * 130.0;

        // 3. FLATTEN THE AREA (The Stepping Effect)
        // Snap the height to a multiple of 6
        int stepSize = 6;
        // Flooring to multiples of 6 turns the height into terraces. For example, 125.4 becomes
        // 120.
        height = Math.floor(height / stepSize) * stepSize;

        return height;
    }

    // =========================================================================
    // GRASSHILLS NOISE (2D Smooth Rolling Hills)
    // =========================================================================
    private double getGrasshillsHeight(int x, int z) {
        double hills = Math.abs(Math.sin(x * 0.08) * Math.cos(z * 0.08)) * 80.0 +
                Math.abs(Math.sin(x * 0.15 + 2.0) * Math.cos(z * 0.15 + 1.0)) * 40.0;
        // The range is 65 to 185.
        return 65.0 + hills;
    }

    // =========================================================================
    // SANDHILLS NOISE (2D Smooth Rolling Hills)
    // =========================================================================
    private double getSandhillsHeight(int x, int z) {
        double hills = Math.abs(Math.sin(x * 0.06) * Math.cos(z * 0.06)) * 70.0 +
                Math.abs(Math.sin(x * 0.12 + 1.5) * Math.cos(z * 0.12 + 0.5)) * 30.0;
        // The range is 65 to 165.
        return 65.0 + hills;
    }

    // =========================================================================
    // SPIKES BIOME
    // =========================================================================
    private double getSpikesHeight(int x, int z) {
        // Flat, slightly wavy floor: base elevation of 64 with subtle rolling noise
        double floorNoise = Math.sin(x * 0.05) * Math.cos(z * 0.05) * 2.0;
        double floorHeight = 64.0 + floorNoise;

        // Spikes: High frequency, high amplitude noise for sharp diagonal structures
        // Use a combination of sine/cosine for diagonal ridges
        double spikeNoiseX = Math.sin(x * 0.2);
        // The floor is 62 to 66, and spike tops reach at most 316.
        double spikeNoiseZ = Math.cos(z * 0.2);
        // Power function to sharpen the peaks
        double spikeIntensity = Math.pow((spikeNoiseX * spikeNoiseZ + 1.0) / 2.0, 15.0);

        // Spikes height above the floor
        return floorHeight + spikeIntensity * 250.0;
    }

    // =========================================================================
    // DECAY FARLANDS (Terraced Chunklands - BAND 1)
    // =========================================================================

    /**
     * Decay farlands - keeps the pillar height of the chunklands and adds
     * a Z-axis terrace pattern with noise on top.
     */
    private double getDecayFarlandsBaseHeight(int x, int z) {
        // Locking the chunk at 799999 keeps the X=12799984 repeat on the same pillar column.
        int chunkX = 799999;
        // A fixed chunkX makes the pillar top depend on z alone.
        int chunkZ = Math.floorDiv(z, 16);
        int localZ = z - (chunkZ * 16);
        int patternZ = Math.floorMod(chunkZ, 3);

        // Repeat the 16 columns starting at x = 12799984
        int repeatedX = 12799984 + (x & 0xF);
        // Columns repeat every 16 blocks along x, for negative x as well.
        double terrainNoise = 8.0 * Math.sin(repeatedX * 0.1) * Math.cos(z * 0.1) +
                4.0 * Math.sin(repeatedX * 0.3) * Math.cos(z * 0.3);

        double baseHeight = getChunkPillarTop(chunkX, chunkZ);

        // Z-axis pattern repeating every 3 chunks, applied as extra noise on top of
        // the pillar terrain
        if (patternZ == 0) {
            baseHeight += terrainNoise;
        } else if (patternZ == 1) {
            baseHeight += terrainNoise;
        } else if (patternZ == 2) {
            // Slopes upward as localZ increases
            double slopeDrop = (15 - localZ) * 2.5;
            // The drop is 37.5 at localZ 0 and shrinks to 0 at localZ 15.
            baseHeight = baseHeight - slopeDrop + terrainNoise;
        }

        return baseHeight;
    }

    @Override
    public void method_40470(double[] densities, class_6910.class_6911 applier) {
        applier.method_40478(densities, this);
    }

    @Override
    public class_6910 method_40469(class_6910.class_6915 visitor) {
        // The input is mapped first, and the rebuilt node then goes to the visitor.
        return visitor.apply(new CherryFarlandsSurfaceFunction(this.input.method_40469(visitor)));
    }

    @Override
    public double comp_377() {
        return input.comp_377();
    }

    @Override
    public double comp_378() {
        return input.comp_378();
    }

    @Override
    public class_7243<? extends class_6910> method_41062() {
        return CODEC_HOLDER;
    }
}
