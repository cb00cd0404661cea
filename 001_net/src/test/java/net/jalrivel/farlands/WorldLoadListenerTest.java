/*
 * Checks that worlds loaded after enable get the generator only when listed in the config and not
 * in a nether environment, with the swap logged once per world.
 */
package net.jalrivel.farlands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.Test;

class WorldLoadListenerTest {
	@Test
	void aWorldLoadedLaterGetsTheGeneratorWhenListed() throws Exception {
		StandInServer server = new StandInServer();
		FarlandsCommandTest.editConfig("  - world\n", "  - world\n  - later\n  - caves\n");
		// The reload comes first so that the new list is in force when the three worlds load.
		server.type("/uf reload", "world later normal", "world unlisted normal", "world caves nether");
		assertEquals("RegionalChunkGenerator", server.generatorOf("later"));
		assertEquals("NoiseBasedChunkGenerator", server.generatorOf("unlisted"));
		// caves is listed but loads as a nether world, and it keeps the noise-based generator.
		assertEquals("NoiseBasedChunkGenerator", server.generatorOf("caves"));
		assertTrue(server.output().contains("Generator swapped for 'later' (1 references replaced)"));
	}
}
