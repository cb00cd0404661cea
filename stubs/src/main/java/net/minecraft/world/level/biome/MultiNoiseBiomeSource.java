// Stand-in of the game's MultiNoiseBiomeSource for the host stand-in: the vanilla biome layout is a
// plain function of position, one biome per 512-block cell.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.stream.Stream;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;

public final class MultiNoiseBiomeSource extends BiomeSource {
    private final List<? extends Holder<Biome>> biomes;

    public MultiNoiseBiomeSource(List<? extends Holder<Biome>> biomes) {
        this.biomes = biomes;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return MapCodec.unit(this);
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return biomes.stream().map(biome -> biome);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        long cell = Math.floorDiv(x, 128) * 341873128712L + Math.floorDiv(z, 128) * 132897987541L + sampler.seed();
        return biomes.get((int) Math.floorMod(cell ^ (cell >>> 17), (long) biomes.size()));
    }
}
