/*
 * Checks that RegionalBiomeSource falls back to the wrapped MultiNoiseBiomeSource when the biome
 * picked for a square is one that source does not contain.
 */
package net.selvetor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.junit.jupiter.api.Test;

class RegionalBiomeSourceTest {
    @Test
    void aSquareWhoseBiomeIsMissingFallsThroughToTheWrappedSource() {
        Holder<Biome> taiga = new Holder.Reference<>(Biomes.key("taiga"), new Biome());
        RegionalBiomeSource source = new RegionalBiomeSource(new MultiNoiseBiomeSource(List.of(taiga)));
        // X 12,570,192, Z 0 lies in a 48-block square of slot 7, plains, which the wrapped source lacks.
        assertEquals(taiga, source.getNoiseBiome(12_570_192 >> 2, 16, 0, new Climate.Sampler(0)));
    }
}
