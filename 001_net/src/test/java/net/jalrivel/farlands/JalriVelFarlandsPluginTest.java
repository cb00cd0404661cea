/*
 * Starts a StandInServer to check what enabling the plugin does: the saved config, the generator
 * swap for the default world, the startup log line and both command names. A second test starts it
 * on an unsupported Bukkit version and checks that it disables itself without writing a config or
 * touching the generator. The last test calls VersionSupport.check directly on several version
 * strings.
 */
package net.jalrivel.farlands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.Test;

class JalriVelFarlandsPluginTest {
	@Test
	void enableSavesTheConfigInstallsTheGeneratorAndRegistersBothCommands() throws Exception {
		StandInServer server = new StandInServer();
		String log = server.output();
		// The default config is written to disk during enable, with the start coordinate
		// 12,550,821.
		assertTrue(Files.readString(Path.of("plugins/JalriVelFarlands/config.yml")).contains("start_coordinate_x: 12550821"));
		assertTrue(log.contains("Generator swapped for 'world'"), log);
		assertTrue(log.contains("JalriVel Farlands enabled for 1.21.x (StartX: 12550821)."), log);
		// Chunk 0 0 of the default world is produced by the swapped generator class.
		assertTrue(server.type("chunk 0 0").contains("by net.selvetor.RegionalChunkGenerator"));
		assertTrue(server.type("/uf").startsWith("Farlands zones: origin, driftlands"));
		assertTrue(server.type("/unstablefarland zones").startsWith("Farlands zones: origin, driftlands"));
	}

	@Test
	void anUnsupportedVersionDisablesThePluginSafely() throws Exception {
		// 1.20.6 belongs to family 1.20.x, which is not in the supported list.
		StandInServer server = new StandInServer("1.20.6-R0.1-SNAPSHOT", () -> {
		});
		String log = server.output();
		assertTrue(log.contains("[SEVERE] [JalriVelFarlands] Unsupported Bukkit API version: 1.20.6-R0.1-SNAPSHOT"), log);
		assertTrue(log.contains("[SEVERE] [JalriVelFarlands] Supported versions: 1.21.x, 26.1.x, and 26.2.x."), log);
		assertTrue(log.contains("JalriVel Farlands disabled."), log);
		assertFalse(log.contains("enabled for"), log);
		// The version check runs before the config is saved, so no file exists.
		assertFalse(Files.exists(Path.of("plugins/JalriVelFarlands/config.yml")));
		// The world keeps the server's own noise-based generator.
		assertTrue(server.type("chunk 0 0").contains("by net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator"));
		server.server().stop();
		// Stopping the server after the self-disable must log "disabled." exactly once; the -1
		// split limit keeps trailing empty pieces, so pieces minus one counts every occurrence.
		assertEquals(1, server.output().split("JalriVel Farlands disabled.", -1).length - 1);
	}

	@Test
	void versionFamiliesComeFromMajorAndMinor() {
		assertEquals(new VersionSupport.Requirement(true, "1.21.x"), VersionSupport.check("1.21.11-R0.1-SNAPSHOT"));
		// "26.1" has only two numbers before the suffix and still forms family 26.1.x.
		assertEquals(new VersionSupport.Requirement(true, "26.1.x"), VersionSupport.check("26.1-R0.1-SNAPSHOT"));
		// A version with no "-" suffix is split whole.
		assertEquals(new VersionSupport.Requirement(true, "26.2.x"), VersionSupport.check("26.2.3"));
		assertEquals(new VersionSupport.Requirement(false, "26.3.x"), VersionSupport.check("26.3.1-R0.1-SNAPSHOT"));
		assertEquals(new VersionSupport.Requirement(false, "1.2.x"), VersionSupport.check("1.2.1"));
		// "snapshot" has fewer than two dot-separated numbers, so the whole string becomes the
		// family, which matches no supported entry.
		assertFalse(VersionSupport.check("snapshot").supported());
	}
}
