/*
 * Generates single chunks through a StandInServer and checks the biome and top block reported for
 * columns across the farlands bands. A second test checks that the decay source cache holds at
 * most 128 entries, and a third that disabling zones in config.yml brings back ordinary terrain.
 */
package net.selvetor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.selvetor.farlands.FarlandsPostProcessor;

import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.Test;

class RegionalChunkGeneratorTest {
    @Test
    void eachFarlandsBandGivesItsOwnTerrainAndBiome() throws Exception {
        StandInServer server = new StandInServer();
        server.typeExpecting("chunk 0 0", "RegionalChunkGenerator: biome minecraft:taiga, top at 0,0: Y 63 minecraft:grass_block");
        // Top at Y 250, which agrees with BetaFarlandsDensityFunction: 12,560,000 mod 32 is 0,
        // inside a wall.
        server.typeExpecting("chunk 12560000 0", "biome minecraft:plains, top at 12560000,0: Y 250 minecraft:grass_block");
        // 12,560,030 mod 32 is 30, inside the 29-to-31 slit, so only the floor up to Y 40 is left.
        server.typeExpecting("chunk 12560030 0", "Y 40 minecraft:grass_block");
        server.typeExpecting("chunk 12615000 0", "biome minecraft:cherry_grove");
        server.typeExpecting("chunk 12700000 0", "Y 227 minecraft:grass_block");
        server.typeExpecting("chunk 12800500 0", "Y 229 minecraft:grass_block");
        server.typeExpecting("chunk 12801950 0", "biome minecraft:mushroom_fields, top at 12801950,0: Y 62 minecraft:water");
        // Y -65 with no block means the column is empty.
        server.typeExpecting("chunk 12802200 0", "Y -65 none");
        server.typeExpecting("chunk 12802112 5", "Y 318 minecraft:grass_block");
        // The chunk from 12,802,096 holds the lake's last columns and the staircase's first.
        server.typeExpecting("chunk 12802099 5", "Y 62 minecraft:water");
        server.typeExpecting("chunk 12802100 5", "Y 318 minecraft:grass_block");
    }

    @Test
    void theDecaySourceKeepsOnlyTheLastChunkRows() throws Exception {
        StandInServer server = new StandInServer();
        // 130 chunk rows at X 12,799,984, one every 16 blocks of Z, which is two rows more than
        // the cache keeps.
        for (int row = 0; row < 130; row++) {
            server.type("chunk 12799984 " + row * 16);
        }
        // The cache is a private static field, read through reflection; 130 rows leaving 128
        // entries shows that the oldest are dropped.
        Field cache = FarlandsPostProcessor.class.getDeclaredField("DECAY_SOURCE_CACHE");
        cache.setAccessible(true);
        assertEquals(128, ((Map<?, ?>) cache.get(null)).size());
    }

    @Test
    void aDisabledZoneGivesOrdinaryTerrain() throws Exception {
        StandInServer server = new StandInServer();
        Path config = Path.of("plugins/JalriVelFarlands/config.yml");
        // chunks stays active while grasschunks is on, so both are turned off along with start
        // before both bands fall back to the sea-level surface at Y 63.
        Files.writeString(config, Files.readString(config)
                .replace("  start:\n    enabled: true", "  start:\n    enabled: false")
                .replace("  chunks:\n    enabled: true", "  chunks:\n    enabled: false")
                .replace("  grasschunks:\n    enabled: true", "  grasschunks:\n    enabled: false"));
        server.type("/uf reload");
        server.typeExpecting("chunk 12560000 0", "Y 63 minecraft:grass_block");
        server.typeExpecting("chunk 12700000 0", "Y 63 minecraft:grass_block");
    }
}
