/*
 * Chooses the biome for each noise sample by mapping the position into virtual coordinates and
 * testing a fixed sequence of X bands, with the wrapped source answering anything no band claims.
 * The first call to getNoiseBiome builds a set of biome caches from the wrapped source's possible
 * biomes under a lock, and later calls only read them. Bands are tested in order. A band whose
 * biome is missing lets control fall through to the next test, ending at the wrapped source. The
 * set of possible biomes is the wrapped source's own set.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.jalrivel.farlands.FarlandsConfig;

public class RegionalBiomeSource extends BiomeSource {

    /**
     * Supplies the possible-biome set, the biomes cached by name, and the answer for positions
     * that no band returns for.
     */
    private final BiomeSource delegate;

    private Holder<Biome> cachedOcean = null;
    private Holder<Biome> cachedDesert = null;
    private Holder<Biome> cachedPlains = null;
    private Holder<Biome> cachedSnowy = null;
    private Holder<Biome> cachedCherry = null;
    private Holder<Biome> cachedBadlands = null;
    private Holder<Biome> cachedWarped = null;

    /**
     * Twenty biomes picked by hash in the 12650000 to 12802100 band; once initCaches has finished,
     * every slot holds a biome, with gaps filled by the fallback below.
     */
    private final Holder<Biome>[] chunklandsBiomes = new Holder[20];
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
     * The flag check sits inside the synchronized method, so concurrent first callers queue and
     * each one after the first returns at once. Every later call still takes the lock.
     */
    private synchronized void initCaches() {
        if (biomesInited) return;
        for (Holder<Biome> holder : delegate.possibleBiomes()) {
            if (!holder.unwrapKey().isPresent()) continue;
            String str = holder.unwrapKey().get().toString();

            // Keys are matched on their string form with a leading colon and a closing bracket.
            // This keeps ':forest]' from matching dark_forest or birch_forest, and ':plains]' from
            // matching snowy_plains. A later match for the same name overwrites an earlier one.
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

        // Fill missing slots so every index yields a usable biome
        for (int i = 0; i < chunklandsBiomes.length; i++) {
            if (chunklandsBiomes[i] == null) {
                // The fallback order is plains, then deep lukewarm ocean, then the first biome the
                // wrapped source lists. That last step needs the list to be non-empty.
                chunklandsBiomes[i] = cachedPlains != null ? cachedPlains
                        : (cachedOcean != null ? cachedOcean
                        : delegate.possibleBiomes().iterator().next());
            }
        }

        // Set last, so a caller that returns early from the check above finds every slot already
        // filled.
        chunklandsBiomesLoaded = true;
        biomesInited = true;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return this.delegate.possibleBiomes().stream();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        initCaches();

        // Noise biome coordinates are in 4-block units, so shifting left by 2 gives the block
        // coordinate before it is mapped into virtual space; for example, x = 100 becomes block
        // 400.
        int virtualX = FarlandsConfig.getVirtualX(x << 2);
        int virtualZ = FarlandsConfig.getVirtualZ(z << 2);

        // Past either limit, every column is plains when plains exists. This test comes first, so
        // no later band can claim those positions.
        if (virtualX >= 12802100 || virtualZ >= 17550821) {
            if (cachedPlains != null) return cachedPlains;
        }

        // Inside this band, virtual X from 12801940 up takes slot 17 (mushroom fields when
        // present), and 12800000 to 12801940 is plains. Below that, each 16-block chunk gets one
        // of the 20 table slots by hash.
        if (virtualX >= 12650000 && virtualX < 12802100) {
            if (virtualX >= 12801940) {
                if (chunklandsBiomes[17] != null) return chunklandsBiomes[17];
                if (cachedPlains != null) return cachedPlains;
            }
            if (virtualX >= 12800000) {
                if (cachedPlains != null) return cachedPlains;
            }

            // Hash the chunk coordinates to pick one biome per chunk
            int cx = Math.floorDiv(virtualX, 16);
            // floorDiv keeps negative coordinates in the right chunk: virtualZ = -1 gives cz = -1,
            // not 0.
            int cz = Math.floorDiv(virtualZ, 16);
            // The two chunk coordinates are spread by different multipliers, then mixed with
            // shifts and multiplies, so neighbouring chunks land on unrelated slots. The same
            // chunk always gets the same slot, independent of the seed or sampler.
            long h = cx * 2654435761L;
            h ^= cz * 2246822519L;
            h ^= h >>> 17;
            h *= -4658895280553007687L;
            h ^= h >>> 31;
            h *= -7723592293110705685L;
            h ^= h >>> 33;

            // The remainder of the absolute hash picks one of 20 slots, 0 to 19.
            int idx = (int) (Math.abs(h) % chunklandsBiomes.length);
            if (chunklandsBiomesLoaded && chunklandsBiomes[idx] != null) {
                return chunklandsBiomes[idx];
            }
        }

        // Sub-bands by X are: 12600000 to 12630000 cherry grove, 12630000 to 12640000 plains,
        // 12640000 to 12645000 desert, and 12645000 to 12650000 plains.
        if (virtualX >= 12600000 && virtualX < 12650000) {
            if (virtualX >= 12630000 && virtualX < 12640000) {
                if (cachedPlains != null) return cachedPlains;
            } else if (virtualX >= 12640000 && virtualX < 12642000) {
                if (cachedDesert != null) return cachedDesert;
            } else if (virtualX >= 12642000 && virtualX < 12645000) {
                if (cachedDesert != null) return cachedDesert;
            } else if (virtualX >= 12645000 && virtualX < 12650000) {
                if (cachedPlains != null) return cachedPlains;
            } else {
                if (cachedCherry != null) return cachedCherry;
            }
        }

        if (virtualX >= 12575000 && virtualX < 12580000) {
            if (cachedSnowy != null) return cachedSnowy;
        }

        // Within 63 blocks of Z = 0, or below block height 250, this band is plains. Above that,
        // each 16-block row along Z gets one biome, so a Z row shares its biome across the whole
        // band width.
        if (virtualX >= 12580000 && virtualX < 12600000) {
            boolean inValley = Math.abs(virtualZ) < 64;
            // This uses the same 4-block scaling as X: y = 63 gives 252, which is not below 250,
            // so that sample takes the hashed branch.
            int realY = y << 2;
            if (inValley || realY < 250) {
                if (cachedPlains != null) return cachedPlains;
            } else {
                // Hash the chunk row to pick a biome band along Z
                int cz = Math.floorDiv(virtualZ, 16);
                long hz = cz * 2654435761L;
                hz ^= hz >>> 17;
                hz *= -4658895280553007687L;
                hz ^= hz >>> 31;
                hz *= -7723592293110705685L;
                hz ^= hz >>> 33;
                // There are five slots: 0 and 2 desert, 1 cherry grove, 3 plains, 4 snowy. Any
                // slot whose biome is missing also ends at snowy.
                int slot = (int) (Math.abs(hz) % 5);
                if (slot == 1 && cachedCherry != null) return cachedCherry;
                if (slot == 3 && cachedPlains != null) return cachedPlains;
                if ((slot == 0 || slot == 2) && cachedDesert != null) return cachedDesert;
                if (cachedSnowy != null) return cachedSnowy;
            }
        }

        if (virtualX >= 12570000 && virtualX < 12573000) {
            // Biomes here come in 48-block squares, e.g. virtualX = 12570050 gives bx = 261876.
            int bx = Math.floorDiv(virtualX, 48);
            int bz = Math.floorDiv(virtualZ, 48);
            // Multiplication binds before XOR, so this is (bx*3121) XOR (bz*1111). For bx = 261876
            // and bz = 0 it gives 817314996, whose remainder mod 8 is 4, the dark forest slot.
            long h = bx * 3121L
                    ^ bz * 1111L;
            int slot = (int) (Math.abs(h) % 8);
            switch (slot) {
                case 0 -> { return chunklandsBiomes[2] != null ? chunklandsBiomes[2] : cachedPlains; }
                case 1 -> { return chunklandsBiomes[1] != null ? chunklandsBiomes[1] : cachedPlains; }
                case 2 -> { return chunklandsBiomes[4] != null ? chunklandsBiomes[4] : cachedPlains; }
                // Cases 3 and 7 can leave the switch without returning when their biomes are
                // missing, and control then moves on to the BASE_X tests.
                case 3 -> { if (cachedCherry != null) return cachedCherry; if (cachedPlains != null) return cachedPlains; }
                case 4 -> { return chunklandsBiomes[3] != null ? chunklandsBiomes[3] : cachedPlains; }
                case 5 -> { return chunklandsBiomes[13] != null ? chunklandsBiomes[13] : cachedPlains; }
                case 6 -> { return chunklandsBiomes[15] != null ? chunklandsBiomes[15] : cachedPlains; }
                case 7 -> { if (cachedPlains != null) return cachedPlains; }
            }
        }

        // Anything at or past BASE_X that no band above returned becomes plains. The second test
        // covers every position the first one does.
        if (virtualX >= FarlandsConfig.BASE_X && virtualX < 12600000 && cachedPlains != null) {
            return cachedPlains;
        }

        if (virtualX >= FarlandsConfig.BASE_X && cachedPlains != null) {
            return cachedPlains;
        }

        // Positions below BASE_X, and any position where no earlier test returned, go to the
        // wrapped source with the original noise coordinates.
        return this.delegate.getNoiseBiome(x, y, z, sampler);
    }
}
