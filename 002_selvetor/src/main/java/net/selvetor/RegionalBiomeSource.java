/*
 * Wraps another biome source and overrides its answer inside fixed block-coordinate bands, passing
 * every other position to the wrapped source. The first query scans the wrapped source's possible
 * biomes once, keeps the matching holders in single-biome fields and in a 20-slot table, and fills
 * any empty table slot with a fallback. getNoiseBiome then tests the regions in a fixed order and
 * the first match wins, so where bands overlap the earlier test decides. When a region's biome was
 * not found, its cached field stays null, and that region falls through to later tests and finally
 * to the wrapped source.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public class RegionalBiomeSource extends BiomeSource {
    /**
     * Supplies the candidate biomes that initCaches scans, and the answer for every position no
     * region claims.
     */
    private final BiomeSource delegate;

    // Cached biome references for each region
    private Holder<Biome> cachedOcean = null;
    private Holder<Biome> cachedDesert = null;
    private Holder<Biome> cachedPlains = null;
    private Holder<Biome> cachedSnowy = null;
    private Holder<Biome> cachedCherry = null;
    private Holder<Biome> cachedBadlands;
    private Holder<Biome> cachedWarped;
    /**
     * Table for the hashed chunklands band and the forest patchwork. initCaches fixes the slot
     * numbers, and after it each slot holds a biome: an empty slot takes plains, else the ocean,
     * else the first biome the wrapped source lists (next() throws if that list is empty).
     */
    private final Holder<Biome>[] chunklandsBiomes = new Holder[20];
    /**
     * Set in the same step as biomesInited; getNoiseBiome checks it before reading the table.
     */
    private boolean chunklandsBiomesLoaded = false;

    private boolean biomesInited = false;

    public RegionalBiomeSource(BiomeSource delegate) {
        this.delegate = delegate;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return null;
    }

    /**
     * Runs once, on the first biome query; later calls return at once. The lock lets worker
     * threads querying at the same time see the filled caches along with the flag.
     */
    private synchronized void initCaches() {
        if (biomesInited) return;
        // Match the delegate's biomes by their registry key names
        for (Holder<Biome> holder : delegate.possibleBiomes()) {
            if (holder.unwrapKey().isPresent()) {
                // Matching on ':name]' needs the name to sit right after a colon and before a
                // closing bracket, so ':forest]' does not also catch ':birch_forest]' and
                // ':plains]' does not catch ':snowy_plains]'.
                String str = holder.unwrapKey().get().toString();
                if (str.contains(":deep_lukewarm_ocean]")) {
                    cachedOcean = holder;
                } else if (str.contains(":desert]")) {
                    cachedDesert = holder;
                } else if (str.contains(":plains]")) {
                    cachedPlains = holder;
                    chunklandsBiomes[0] = holder;
                } else if (str.contains(":snowy_plains]") || str.contains(":snowy_tundra]")) {
                    cachedSnowy = holder;
                    chunklandsBiomes[6] = holder;
                } else if (str.contains(":cherry_grove]")) {
                    cachedCherry = holder;
                    chunklandsBiomes[12] = holder;
                } else if (str.contains(":badlands]")) {
                    cachedBadlands = holder;
                    chunklandsBiomes[9] = holder;
                } else if (str.contains(":warped_forest]")) {
                    cachedWarped = holder;
                } else if (str.contains(":forest]")) {
                    chunklandsBiomes[1] = holder;
                } else if (str.contains(":birch_forest]")) {
                    chunklandsBiomes[2] = holder;
                } else if (str.contains(":dark_forest]")) {
                    chunklandsBiomes[3] = holder;
                } else if (str.contains(":taiga]")) {
                    chunklandsBiomes[4] = holder;
                } else if (str.contains(":snowy_taiga]")) {
                    chunklandsBiomes[5] = holder;
                } else if (str.contains(":savanna]")) {
                    chunklandsBiomes[7] = holder;
                } else if (str.contains(":jungle]")) {
                    chunklandsBiomes[10] = holder;
                } else if (str.contains(":swamp]")) {
                    chunklandsBiomes[11] = holder;
                } else if (str.contains(":meadow]")) {
                    chunklandsBiomes[13] = holder;
                } else if (str.contains(":windswept_hills]")) {
                    chunklandsBiomes[14] = holder;
                } else if (str.contains(":grove]")) {
                    chunklandsBiomes[15] = holder;
                } else if (str.contains(":flower_forest]")) {
                    chunklandsBiomes[16] = holder;
                } else if (str.contains(":mushroom_fields]")) {
                    chunklandsBiomes[17] = holder;
                } else if (str.contains(":old_growth_pine_taiga]")) {
                    chunklandsBiomes[18] = holder;
                } else if (str.contains(":wooded_badlands]")) {
                    chunklandsBiomes[19] = holder;
                }
            }
        }
        // Fill missing slots with fallbacks
        for (int i = 0; i < chunklandsBiomes.length; i++) {
            if (chunklandsBiomes[i] == null) {
                // Runs only after the whole scan, so the fallback sees cachedPlains and
                // cachedOcean as they were finally found.
                chunklandsBiomes[i] = cachedPlains != null ? cachedPlains : cachedOcean != null ? cachedOcean : delegate.possibleBiomes().iterator().next();
            }
        }
        chunklandsBiomesLoaded = true;
        biomesInited = true;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return delegate.possibleBiomes().stream();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        initCaches(); // Ensure caches are initialized
        // Noise-biome coordinates step four blocks, so shifting left by 2 gives block coordinates;
        // x = 3162500 yields realX 12650000, the start of the chunklands band.
        int realX = x << 2;
        int realZ = z << 2;

        // Beyond the far X or Z edge everything is plains
        if (cachedPlains != null &&
            (realX >= 12802100 || realZ >= 17550821)) {
            // This test comes first, so this plains edge overrides every band below, including the
            // chunklands band that ends exactly at realX 12802100.
            return cachedPlains;
        }

        // Chunklands: one hashed biome per 16x16 column
        if (realX >= 12650000 && realX < 12802100) {
            // The last 160 blocks, 12801940 to 12802099, take the mushroom slot, and 12800000 to
            // 12801939 are plains; only below 12800000 is the hash used.
            if (realX >= 12801940) {
                if (chunklandsBiomes[17] != null) return chunklandsBiomes[17];
                if (cachedPlains != null) return cachedPlains;
            }
            if (realX >= 12800000 && cachedPlains != null) return cachedPlains;
            // floorDiv by 16 puts each 16x16 block column into one cell, also for negative Z,
            // where plain division would round toward zero and merge cells -1 and 0.
            int cx = Math.floorDiv(realX, 16);
            int cz = Math.floorDiv(realZ, 16);
            // Multiply and shift-xor rounds spread the cell pair over the whole long, so
            // neighbouring cells land on unrelated slots; the result depends only on cx and cz, so
            // every query for a cell gets the same slot.
            long h = cx * 2654435761L ^ cz * 2246822519L;
            h ^= h >>> 17;
            h *= -4658895280553007687L;
            h ^= h >>> 31;
            h *= -7723592293110705685L;
            h ^= h >>> 33;
            // The remainder by the table length, 20, picks a slot from 0 to 19.
            int idx = (int) (Math.abs(h) % chunklandsBiomes.length);
            if (chunklandsBiomesLoaded && chunklandsBiomes[idx] != null) {
                return chunklandsBiomes[idx];
            }
        }

        // Striped band of plains, desert and cherry grove
        if (realX >= 12600000 && realX < 12650000) {
            // Sub-bands by realX: 12600000 to 12629999 cherry grove, 12630000 to 12639999 plains,
            // 12640000 to 12644999 desert (split over two tests), 12645000 to 12649999 plains. A
            // missing biome falls through to the Z bands below.
            if (realX >= 12630000 && realX < 12640000) {
                if (cachedPlains != null) return cachedPlains;
            } else if (realX >= 12640000 && realX < 12642000) {
                if (cachedDesert != null) return cachedDesert;
            } else if (realX >= 12642000 && realX < 12645000) {
                if (cachedDesert != null) return cachedDesert;
            } else if (realX >= 12645000 && realX < 12650000) {
                if (cachedPlains != null) return cachedPlains;
            } else if (cachedCherry != null) {
                return cachedCherry;
            }
        }

        // Z bands: plains, badlands, warped forest
        if (realZ >= 12550000 && realZ < 12600000 && cachedPlains != null) return cachedPlains;
        // These Z bands apply at any X not already claimed: realZ 12550000 to 12599999 plains,
        // 12600000 to 12619999 badlands, 12620000 to 12669999 warped forest.
        if (realZ >= 12600000 && realZ < 12620000 && cachedBadlands != null) return cachedBadlands;
        if (realZ >= 12620000 && realZ < 12670000 && cachedWarped != null) return cachedWarped;

        // Snowy strip from realX 12575000 to 12579999, tested before the high-ground band that
        // starts right after it.
        if (realX >= 12575000 && realX < 12580000 && cachedSnowy != null) return cachedSnowy;

        // High ground picks a biome per 16-block Z strip; the valley and low ground are plains
        if (realX >= 12580000 && realX < 12600000) {
            // The valley is the 127-block strip with realZ from -63 to 63.
            boolean inValley = Math.abs(realZ) < 64;
            // y also steps four blocks, so high ground starts at y 63 (realY 252); y 62 gives 248
            // and stays plains.
            int realY = y << 2;
            if (!inValley && realY >= 250) {
                int cz = Math.floorDiv(realZ, 16);
                long hz = cz * 2654435761L;
                hz ^= hz >>> 17;
                hz *= -4658895280553007687L;
                hz ^= hz >>> 31;
                hz *= -7723592293110705685L;
                hz ^= hz >>> 33;
                // Slot 0 to 4 for each 16-block Z strip: 1 is cherry, 3 plains, 0 or 2 desert, and
                // 4 snowy. A chosen biome that is missing also drops to snowy.
                int slot = (int) (Math.abs(hz) % 5L);
                if (slot == 1 && cachedCherry != null) return cachedCherry;
                if (slot == 3 && cachedPlains != null) return cachedPlains;
                if ((slot == 0 || slot == 2) && cachedDesert != null) return cachedDesert;
                if (cachedSnowy != null) return cachedSnowy;
            } else if (cachedPlains != null) {
                return cachedPlains;
            }
        }

        // Patchwork of forest-like biomes in 48x48 cells
        if (realX >= 12570000 && realX < 12573000) {
            // Example: realX 12570000 and realZ 0 give bx 261875, bz 0, h 817311875 and slot 3,
            // which is cherry grove.
            int bx = Math.floorDiv(realX, 48);
            int bz = Math.floorDiv(realZ, 48);
            long h = bx * 3121L ^ bz * 1111L;
            int slot = (int) (Math.abs(h) % 8L);
            switch (slot) {
                case 0:
                    return chunklandsBiomes[2] != null ? chunklandsBiomes[2] : cachedPlains;
                case 1:
                    return chunklandsBiomes[1] != null ? chunklandsBiomes[1] : cachedPlains;
                case 2:
                    return chunklandsBiomes[4] != null ? chunklandsBiomes[4] : cachedPlains;
                case 3:
                    if (cachedCherry != null) return cachedCherry;
                    if (cachedPlains != null) return cachedPlains;
                    // Leaves the switch only when both cherry and plains are missing, handing the
                    // position to the later tests.
                    break;
                case 4:
                    return chunklandsBiomes[3] != null ? chunklandsBiomes[3] : cachedPlains;
                case 5:
                    return chunklandsBiomes[13] != null ? chunklandsBiomes[13] : cachedPlains;
                case 6:
                    return chunklandsBiomes[15] != null ? chunklandsBiomes[15] : cachedPlains;
                case 7:
                    if (cachedPlains != null) return cachedPlains;
                    break;
                default:
                    break;
            }
        }

        // Catches what is left of realX 12550821 to 12599999, such as 12550821 to 12569999 and
        // 12573000 to 12574999, plus any band above whose biome was missing.
        if (realX >= 12550821 && realX < 12600000 && cachedPlains != null) return cachedPlains;

        // Ocean rectangle in -X, surrounded by a desert beach ring
        boolean inOcean = realX < -249435.0 && realX > -1000000.0 && realZ > -350000.0 && realZ < 350000.0;
        // The ocean lies strictly inside realX -1000000 to -249435 and realZ -350000 to 350000;
        // the int coordinates widen to double for these comparisons.
        if (inOcean && cachedOcean != null) return cachedOcean;
        boolean inZDonutRange = realZ >= -350821.0 && realZ <= 350821.0;
        boolean inXDonutRange = realX >= -1000821.0 && realX <= -248614.0;
        // The beach ring is 821 blocks wide on each side, corners included: realX -1000821 to
        // -1000000 and -249435 to -248614, and realZ ±350000 to ±350821. Its inner bounds are
        // inclusive where the ocean's are strict, so no block falls between the two, and the ring
        // never covers the ocean interior even when the ocean biome is missing.
        boolean isXBeach = inXDonutRange && inZDonutRange && (realX >= -249435.0 || realX <= -1000000.0);
        boolean isZBeach = inXDonutRange && inZDonutRange && (realZ <= -350000.0 || realZ >= 350000.0);
        if ((isXBeach || isZBeach) && cachedDesert != null) return cachedDesert;

        // Every unclaimed position, and any region whose biome was missing, gets the wrapped
        // source's answer for the same coordinates and sampler.
        return delegate.getNoiseBiome(x, y, z, sampler);
    }
}
