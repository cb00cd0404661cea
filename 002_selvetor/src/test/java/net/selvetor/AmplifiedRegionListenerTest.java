/*
 * Checks two listener effects in the overworld: generated chunks in the amplified band end up more
 * than 20 blocks above what the swapped generator alone reports, while chunks outside the band
 * match it exactly, and low nether portal arrivals are lifted to Y 64 while higher ones stay put.
 */
package net.selvetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

import org.bukkit.HeightMap;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.Test;

class AmplifiedRegionListenerTest {
    /** The highest block the swapped generator itself puts in the column. */
    private static int generatedTop(World world, int x, int z) {
        ServerLevel level = ((CraftWorld) world).getHandle();
        return level.getChunkSource().getGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level,
                level.getChunkSource().randomState()) - 1;
    }

    @Test
    void populatedChunksInTheAmplifiedBandAreRaised() throws Exception {
        StandInServer server = new StandInServer();
        World world = server.server().getWorld("world");
        // All three chunks are generated first, so the heightmap reads real blocks.
        server.type("chunk 70000 100", "chunk 40000 100", "chunk 1500000 100");
        assertTrue(world.getHighestBlockYAt(70000, 100, HeightMap.WORLD_SURFACE) > generatedTop(world, 70000, 100) + 20);
        // X 40,000 and X 1,500,000 lie outside the band, so their heights must equal the
        // generator's report exactly.
        assertEquals(generatedTop(world, 40000, 100), world.getHighestBlockYAt(40000, 100, HeightMap.WORLD_SURFACE));
        assertEquals(generatedTop(world, 1500000, 100), world.getHighestBlockYAt(1500000, 100, HeightMap.WORLD_SURFACE));
    }

    @Test
    void lowNetherPortalArrivalsAreMovedUpTo64() throws Exception {
        StandInServer server = new StandInServer();
        // Arriving from the fibers band, the player is placed at Y 64.
        assertTrue(server.type("/selvetor spokelands fibers", "portal").contains("Steve is in world_nether at 0.183125, 64.0, 1569937.8125"));
        // An arrival already at Y 120 is above 64 and is not moved.
        assertTrue(server.type("/selvetor amplified", "portal").contains("Steve is in world_nether at 8006.3125, 120.0, 0.0625"));
    }
}
