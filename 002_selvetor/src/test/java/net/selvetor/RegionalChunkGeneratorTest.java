/*
 * Generates single chunks through a StandInServer and checks the terrain each region of the
 * swapped overworld generator gives: the Great Sea and its beaches, the amplified band, the
 * farlands bands, and the spokelands bands with their post-processing. Other tests read private
 * state through reflection or the public SERVER_TASKS queue, which fills as bridge chunks generate
 * and empties as ticks run. The last test checks that the height the generator reports before
 * generating a column matches the blocks generation places.
 */
package net.selvetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.selvetor.farlands.FarlandsPostProcessor;
import net.selvetor.farlands.SpokelandsBridgesTerrain;

import org.bukkit.HeightMap;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.Test;

class RegionalChunkGeneratorTest {
    /** The top the swapped generator reports for the column without generating it. */
    private static int baseTop(World world, int x, int z) {
        ServerLevel level = ((CraftWorld) world).getHandle();
        return level.getChunkSource().getGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level,
                level.getChunkSource().randomState()) - 1;
    }

    @Test
    void theGreatSeaHasADeepOceanAndSandyBeaches() throws Exception {
        StandInServer server = new StandInServer();
        World world = server.server().getWorld("world");
        server.typeExpecting("chunk -500000 0", "biome minecraft:deep_lukewarm_ocean, top at -500000,0: Y 124 minecraft:water");
        int floor = 124;
        // Walks down from the water surface at Y 124 to the first non-water block, the ocean
        // floor.
        while (world.getBlockAt(-500000, floor, 0).getType() == Material.WATER) {
            floor--;
        }
        assertTrue(floor >= 31 && floor <= 43, "ocean floor at " + floor);

        // The dry beach has sand on top at Y 138, three sandstone layers from 135 to 137, and
        // stone at 134.
        server.typeExpecting("chunk -250300 0", "top at -250300,0: Y 138 minecraft:sand");
        for (int y = 135; y <= 137; y++) {
            assertEquals(Material.SANDSTONE, world.getBlockAt(-250300, y, 0).getType());
        }
        assertEquals(Material.STONE, world.getBlockAt(-250300, 134, 0).getType());
        // Near the ocean edge the beach runs under water, which stops at the beach generator's sea level 63.
        server.typeExpecting("chunk -250811 0", "Y 62 minecraft:water");
    }

    @Test
    void theAmplifiedBandLiesBetweenNormalTerrain() throws Exception {
        StandInServer server = new StandInServer();
        // Outside the band, at X 40,000 and X 1,500,000, the surface stays at the normal Y 63.
        server.typeExpecting("chunk 40000 100", "Y 63 minecraft:grass_block");
        server.typeExpecting("chunk 1500000 100", "Y 63 minecraft:grass_block");
        // Inside the band, at X 70,000, the surface rises to Y 155.
        server.typeExpecting("chunk 70000 100", "Y 155 minecraft:grass_block");
    }

    @Test
    void theFarlandsBandsFollowTheDensityChain() throws Exception {
        StandInServer server = new StandInServer();
        server.typeExpecting("chunk 12560000 0", "Y 250 minecraft:grass_block");
        server.typeExpecting("chunk 12600000 0", "biome minecraft:cherry_grove");
        server.typeExpecting("chunk 12700000 0", "Y 227 minecraft:grass_block");
        server.typeExpecting("chunk 12800500 0", "Y 229 minecraft:grass_block");
        // Past the grid edge the column is empty, with Y -65 and no block.
        server.typeExpecting("chunk 12802200 0", "Y -65 none");
    }

    @Test
    void eachWorldKeepsItsOwnDecaySource() throws Exception {
        StandInServer server = new StandInServer();
        // The field is private and static; it is cleared first so that only this test's entries
        // are counted.
        Field field = FarlandsPostProcessor.class.getDeclaredField("decaySourceCache");
        field.setAccessible(true);
        Map<?, ?> cache = (Map<?, ?>) field.get(null);
        cache.clear();
        // The same decay chunk generated in world and in mining must give one cache entry per
        // world, two in all.
        server.type("world mining normal", "chunk 12799984 0");
        server.server().getWorld("mining").getBlockAt(12799984, 0, 0).getType();
        assertEquals(2, cache.size());
    }

    @Test
    void theSpokelandsBandsRunTheirPostProcessors() throws Exception {
        StandInServer server = new StandInServer();
        // Each spokelands band along Z gives its own top block at X 0.
        server.typeExpecting("chunk 0 12552000", "Y 65 minecraft:oxeye_daisy");
        server.typeExpecting("chunk 0 12556000", "Y 99 minecraft:netherrack");
        server.typeExpecting("chunk 0 12558000", "Y 64 minecraft:grass_block");
        server.typeExpecting("chunk 0 12559000", "Y 63 minecraft:grass_block");
        server.typeExpecting("chunk 0 12559500", "Y 62 minecraft:dark_oak_trapdoor");
        server.typeExpecting("chunk 0 12590000", "Y 116 minecraft:dark_oak_leaves[distance=7,persistent=true,waterlogged=false]");
        // A birch crown reaching this column from a trunk more than one tree cell away.
        assertEquals(Material.BIRCH_LEAVES, server.server().getWorld("world").getBlockAt(24, 104, 12590027).getType());
        server.typeExpecting("chunk 0 12600000", "biome minecraft:badlands, top at 0,12600000: Y 83 minecraft:red_sand");
        server.typeExpecting("chunk 0 12620000", "Y 75 minecraft:warped_nylium");
    }

    @Test
    void bridgesQueueTheirHousesAndStalagmitesForTheNextTicks() throws Exception {
        StandInServer server = new StandInServer();
        // Stone at Y -50 is the top while the stalagmites are still queued and not yet placed.
        server.typeExpecting("chunk 0 12580000", "Y -50 minecraft:stone");
        assertFalse(SpokelandsBridgesTerrain.SERVER_TASKS.isEmpty());
        // Three ticks run the queued tasks, after which the dripstone tip stands at Y -46 and
        // dripstone fills Y -49.
        server.typeExpecting("tick 3", "Ran 3 tick(s)");
        server.typeExpecting("chunk 0 12580000", "Y -46 minecraft:pointed_dripstone[thickness=tip,vertical_direction=up,waterlogged=false]");
        World world = server.server().getWorld("world");
        assertEquals(Material.POINTED_DRIPSTONE, world.getBlockAt(0, -49, 12580000).getType());
        // A house's cobblestone pedestal, built once the structure API placed it: the house at X 18
        // turned a quarter clockwise stands on X 12 to 18.
        server.type("tick 30");
        // Thirty more ticks give the structure placement time to run before the pedestal is
        // checked.
        assertEquals(Material.COBBLESTONE, world.getBlockAt(17, -55, 12580008).getType());
        // Placing the houses touched and generated neighbouring chunks, which queued their own tasks.
        SpokelandsBridgesTerrain.SERVER_TASKS.clear();
        // Each house slot of this chunk lies within 14 blocks of a pillar centre: it queues only its stalagmites.
        server.type("chunk 128 12580032");
        // This chunk's house slots are all near pillars, so every one of the 256 queued tasks is a
        // stalagmite.
        assertEquals(256, SpokelandsBridgesTerrain.SERVER_TASKS.size());
        // Cleared so that the static queue does not carry tasks into another test.
        SpokelandsBridgesTerrain.SERVER_TASKS.clear();
    }

    @Test
    void heightQueriesPickTheSameGeneratorAndRandomStateAsGeneration() throws Exception {
        StandInServer server = new StandInServer();
        World world = server.server().getWorld("world");
        // Beach under water, open water, dry beach, the switch's amplified strip before the band, and normal land.
        for (int[] column : new int[][]{{-250811, 0}, {-500000, 0}, {-250300, 0}, {63990, 100}, {0, 0}}) {
            // The expected top is read before the chunk is generated, so it comes from the height
            // query alone and not from placed blocks.
            int expected = baseTop(world, column[0], column[1]);
            server.type("chunk " + column[0] + " " + column[1]);
            // The column at X 63,990 lies west of the band's start at 64,000, yet the switch's
            // amplified range reaches it.
            assertEquals(expected, world.getHighestBlockYAt(column[0], column[1], HeightMap.WORLD_SURFACE), column[0] + ", " + column[1]);
        }
        // The amplified generator ends with the chunk before X 1500000.
        assertEquals(63, baseTop(world, 1500000, 100));
        assertNotEquals(63, baseTop(world, 1499999, 100));
    }
}
