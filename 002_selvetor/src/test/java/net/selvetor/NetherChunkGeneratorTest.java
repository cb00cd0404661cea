/*
 * Switches the nether to the underworld with "/selvetor underworld", generates chunk 0 0 and
 * checks the swapped generator, the netherrack surface and a partly solid region below Y 0.
 * biomeAt asks the generator's biome source directly, to find where the void biome gives way to
 * the nether's biomes.
 */
package net.selvetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Climate;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.Test;

class NetherChunkGeneratorTest {
    /**
     * getNoiseBiome takes quart coordinates: -97 >> 2 is -25 and -96 >> 2 is -24, so the void
     * biome covers quarts up to -25, block Y -100 to -97, and not the quart holding Y -96.
     */
    private static String biomeAt(World world, int y) {
        ServerLevel level = ((CraftWorld) world).getHandle();
        Climate.Sampler sampler = level.getChunkSource().randomState().sampler();
        return level.getChunkSource().getGenerator().getBiomeSource().getNoiseBiome(0, y >> 2, 0, sampler).unwrapKey().orElseThrow().location();
    }

    @Test
    void theUnderworldLiesBelowTheVanillaNether() throws Exception {
        StandInServer server = new StandInServer();
        World nether = server.server().getWorld("world_nether");
        String output = server.type("/selvetor underworld", "chunk 0 0");
        assertTrue(output.contains("of world_nether by net.selvetor.NetherChunkGenerator"), output);
        assertTrue(output.contains("top at 0,0: Y 127 minecraft:netherrack"), output);
        int solid = 0;
        // Counts non-air blocks from Y -512 to -1 in column 0 0.
        for (int y = -512; y < 0; y++) {
            if (!nether.getBlockAt(0, y, 0).getType().isAir()) {
                solid++;
            }
        }
        // More than 100 solid blocks shows an underworld exists; fewer than all 512 shows it is
        // not a solid fill.
        assertTrue(solid > 100 && solid < 512, solid + " underworld blocks");
        assertEquals(Material.NETHERRACK, nether.getBlockAt(0, 10, 0).getType());
        assertEquals("minecraft:the_void", biomeAt(nether, -97));
        assertNotEquals("minecraft:the_void", biomeAt(nether, -96));
    }
}
