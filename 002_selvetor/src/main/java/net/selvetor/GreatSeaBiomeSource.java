/*
 * Wraps another biome source and overrides biome choice inside the Great Sea zone: the inner ocean
 * box gets a deep lukewarm ocean biome and the rest of the zone a beach biome, while every other
 * position is answered by the wrapped source. The two replacement biomes are looked up lazily by
 * scanning the wrapped source's possible biomes by key text.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public class GreatSeaBiomeSource extends BiomeSource {

    private final BiomeSource delegate;

    private Holder<Biome> deepOceanBiome;
    private Holder<Biome> beachBiome =
            null;

    /**
     * Set only once both biomes are found; until then every getNoiseBiome call rescans the wrapped
     * source.
     */
    private boolean biomesInited = false;

    public GreatSeaBiomeSource(BiomeSource delegate) {
        this.delegate = delegate;
    }

    private void initBiomes() {
        if (biomesInited) return;

        // Matching is by substring on the key's text, so if several keys contain a pattern, the
        // last one in iteration order wins.
        for (Holder<Biome> biome : delegate.possibleBiomes()) {
            if (biome.unwrapKey().isPresent()) {
                String keyName = biome.unwrapKey().get().toString();
                if (keyName.contains("deep_lukewarm_ocean")) {
                    deepOceanBiome = biome;
                }
                if (keyName.contains("beach")) {
                    beachBiome = biome;
                }
            }
        }

        if (deepOceanBiome != null && beachBiome != null) {
            biomesInited = true;
        }
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return null;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {

        return delegate.possibleBiomes().stream();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        initBiomes();
        // Noise biome coordinates come in 4-block units; shifting left by 2 converts them to block
        // coordinates, so x = 10 gives blockX 40.
        int blockX = x << 2;
        int blockZ = z << 2;

        if (GreatSeaTerrain.inGreatSeaZone(blockX, blockZ)) {

            // Strict bounds, so positions exactly on an ocean edge count as beach.
            boolean inOcean = blockX < GreatSeaTerrain.OCEAN_X_MAX && blockX > GreatSeaTerrain.OCEAN_X_MIN
                    && blockZ > GreatSeaTerrain.OCEAN_Z_MIN && blockZ < GreatSeaTerrain.OCEAN_Z_MAX;

            if (inOcean) {
                if (deepOceanBiome != null) return deepOceanBiome;
            } else {
                if (beachBiome != null) return beachBiome;
            }
        }

        // Also reached when a replacement biome was not found, which leaves the wrapped source's
        // choice in place.
        return delegate.getNoiseBiome(x, y, z, sampler);
    }
}
