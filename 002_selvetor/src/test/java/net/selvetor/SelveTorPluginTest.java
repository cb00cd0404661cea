/*
 * Checks what enabling the plug-in changes on a StandInServer. The overworld and nether get the
 * plug-in's generators, the end keeps NoiseBasedChunkGenerator, and both commands answer. Survival
 * players below Y 0 in the nether turn to adventure after ticks. Shared terrain tasks are drained
 * at a capped rate per tick. Worlds created later get the same swap, except source-named and end
 * worlds.
 */
package net.selvetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import net.selvetor.farlands.SpokelandsBridgesTerrain;

import org.bukkit.GameMode;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class SelveTorPluginTest {
    @Test
    void enableSwapsBothGeneratorsAndRegistersTheCommands() throws Exception {
        StandInServer server = new StandInServer();
        assertTrue(server.output().contains("[INFO] [AmplifiedRegion] AmplifiedRegion v1.0.0 starting..."));
        assertEquals("RegionalChunkGenerator", server.generatorOf("world"));
        assertEquals("NetherChunkGenerator", server.generatorOf("world_nether"));
        assertEquals("NoiseBasedChunkGenerator", server.generatorOf("world_the_end"));
        assertTrue(server.type("/amplifiedinfo").contains("Zone: X=64000 → X=1500000"));
        assertTrue(server.type("/selvetor amplified").contains("Teleported to the Amplified region!"));
    }

    @Test
    void survivalPlayersBelowZeroInTheNetherPlayInAdventure() throws Exception {
        StandInServer server = new StandInServer();
        // After nine ticks the player is still in survival; one more tick, the tenth, switches
        // them to adventure.
        server.type("/selvetor underworld", "tick 9");
        assertTrue(server.type("where").contains("(SURVIVAL)"));
        assertTrue(server.type("tick", "where").contains("world_nether at 0.5, -120.0, 0.5 (ADVENTURE)"));
        // Back in the overworld, ten ticks later, the player is in survival again.
        assertTrue(server.type("/selvetor amplified", "tick 10", "where").contains("(SURVIVAL)"));
        Player player = server.server().getOnlinePlayers().iterator().next();
        // A creative player stays creative even below zero in the nether.
        player.setGameMode(GameMode.CREATIVE);
        assertTrue(server.type("/selvetor underworld", "tick 10", "where").contains("(CREATIVE)"));
    }

    @Test
    void queuedTerrainTasksRunAtMost51ATick() throws Exception {
        StandInServer server = new StandInServer();
        // SERVER_TASKS is a static queue, so tasks left by earlier tests are cleared before
        // counting.
        SpokelandsBridgesTerrain.SERVER_TASKS.clear();
        AtomicInteger ran = new AtomicInteger();
        for (int i = 0; i < 60; i++) {
            SpokelandsBridgesTerrain.SERVER_TASKS.offer(ran::incrementAndGet);
        }
        // Of the 60 queued tasks, the first tick runs 51 and the second runs the remaining 9.
        server.type("tick");
        assertEquals(51, ran.get());
        server.type("tick");
        assertEquals(60, ran.get());
    }

    @Test
    void worldsLoadedLaterAreSwappedButSourceAndEndWorldsAreLeftAlone() throws Exception {
        StandInServer server = new StandInServer();
        // Each "world <name> <type>" creates a world after enabling. __amplified_src_x keeps the
        // vanilla generator because of its name, and baz keeps it because it is an end world.
        server.type("world foo normal", "world bar nether", "world __amplified_src_x normal", "world baz the_end");
        assertEquals("RegionalChunkGenerator", server.generatorOf("foo"));
        assertEquals("NetherChunkGenerator", server.generatorOf("bar"));
        assertEquals("NoiseBasedChunkGenerator", server.generatorOf("__amplified_src_x"));
        assertEquals("NoiseBasedChunkGenerator", server.generatorOf("baz"));
    }
}
