package net.jalrivel.farlands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.Test;

class JalriVelFarlandsPluginTest {
	@Test
	void enablesOnASupportedVersion() throws Exception {
		StandInServer server = new StandInServer();
		assertTrue(server.output().contains("JalriVel Farlands enabled for 1.21.x (StartX: 12550821)."), server.output());
	}

	@Test
	void disablesItselfOnAnUnsupportedVersion() throws Exception {
		StandInServer server = new StandInServer("1.20.6-R0.1-SNAPSHOT", () -> {
		});
		String log = server.output();
		assertTrue(log.contains("[SEVERE] [JalriVelFarlands] Unsupported Bukkit API version: 1.20.6-R0.1-SNAPSHOT"), log);
		assertTrue(log.contains("JalriVel Farlands disabled."), log);
		assertFalse(log.contains("enabled for"), log);
		server.server().stop();
	}
}
