/*
 * Feeds YAML snippets through a FileConfiguration into FarlandsConfig.load and checks the static
 * lookups that follow: which virtual coordinates are enabled, the shift between virtual and real
 * coordinates, the world list and zone names. FarlandsConfig keeps its settings in static state,
 * so reset restores the defaults after each test to keep one test's YAML from leaking into the
 * next.
 */
package net.jalrivel.farlands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FarlandsConfigTest {
	/**
	 * The temporary file is deleted right after loading, so the values must already be held by the
	 * config object when FarlandsConfig.load reads it.
	 */
	private static void load(String yaml) throws IOException {
		Path file = Files.createTempFile("config", ".yml");
		Files.writeString(file, yaml);
		FileConfiguration config = new FileConfiguration();
		config.load(file);
		Files.delete(file);
		FarlandsConfig.load(config);
	}

	@AfterEach
	void reset() {
		FarlandsConfig.resetDefaults();
	}

	@Test
	void bandsAreTestedFromTheFarthestInward() throws Exception {
		// Four zones are turned off; every other zone keeps its default and stays enabled.
		load("zones:\n  grid: {enabled: false}\n  chunks: {enabled: false}\n  start: {enabled: false}\n  cherry: {enabled: false}\n");
		// With grid off, 12,802,100 is disabled while 12,802,099 falls in an inner, still enabled
		// band, so the grid band begins at 12,802,100.
		assertFalse(FarlandsConfig.isVirtualCoordinateEnabled(12_802_100, 0));
		assertFalse(FarlandsConfig.isVirtualCoordinateEnabled(0, -17_550_821));
		assertTrue(FarlandsConfig.isVirtualCoordinateEnabled(12_802_099, 0));
		// The chunks band stays on while grasschunks is on.
		assertTrue(FarlandsConfig.isVirtualCoordinateEnabled(12_725_000, 0));
		// Cherry is off: -12,629,999 is disabled on the negative side as well, and 12,630,000 is
		// enabled again, so the cherry band ends at 12,629,999.
		assertFalse(FarlandsConfig.isVirtualCoordinateEnabled(-12_629_999, 0));
		assertTrue(FarlandsConfig.isVirtualCoordinateEnabled(12_630_000, 0));
		// Before the edge on both axes is always on; past it on Z alone is the start band.
		assertTrue(FarlandsConfig.isVirtualCoordinateEnabled(12_550_820, 12_550_820));
		// Z 12,550,821 alone already counts as past the edge and falls in the disabled start band.
		assertFalse(FarlandsConfig.isVirtualCoordinateEnabled(0, 12_550_821));
		assertFalse(FarlandsConfig.isVirtualCoordinateEnabled(12_569_999, 0));
	}

	@Test
	void startShiftMovesVirtualAndRealCoordinates() throws Exception {
		// The default start X is 12,550,821, so start X 12,600,000 shifts by 49,179, and start Z
		// 12,550,000 shifts by -821. The blank world entry is dropped and " other " is trimmed to
		// "other", which replaces the default world.
		load("start_coordinate_x: 12600000\nstart_coordinate_z: 12550000\nworlds: ['  ', ' other ']\n");
		assertEquals(12_571_500 + 49_179, FarlandsConfig.getRealX(12_571_500));
		assertEquals(12_620_679 - 49_179, FarlandsConfig.getVirtualX(12_620_679));
		assertEquals(-821, FarlandsConfig.getRealZ(0));
		assertTrue(FarlandsConfig.isWorldEnabled("other"));
		assertFalse(FarlandsConfig.isWorldEnabled("world"));
	}

	@Test
	void missingKeysFallBackToDefaults() throws Exception {
		// An empty worlds list falls back to the default world, the name lookup ignores case, and
		// an unlisted zone id such as atlantis reads as enabled.
		load("worlds: []\nzones:\n  sand: {name: Dunes}\n  atlantis: {enabled: false}\n");
		assertTrue(FarlandsConfig.isWorldEnabled("world"));
		assertEquals("sand", FarlandsConfig.getZoneIdByName("dunes"));
		assertTrue(FarlandsConfig.isZoneEnabled("sand"));
		assertTrue(FarlandsConfig.isZoneEnabled("atlantis"));
		assertEquals(12_550_821, FarlandsConfig.getStartX());
	}
}
