/*
 * Drives the /uf and /unstablefarland commands through a StandInServer and checks the exact text
 * they print for zone listing, zone info, teleport, reload and tab completion. Several tests
 * rewrite plugins/JalriVelFarlands/config.yml with editConfig and then type "/uf reload", so every
 * check that follows a reload depends on the edited file being read again. Expected strings
 * include the trailing newline, so a change to any message wording or spacing fails these tests.
 */
package net.jalrivel.farlands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.Test;

class FarlandsCommandTest {
	/**
	 * Relative to the working directory; the other test classes read and edit this same file.
	 */
	private static final Path CONFIG = Path.of("plugins/JalriVelFarlands/config.yml");

	/**
	 * The presence check comes first so that a changed config layout fails with the missing
	 * snippet as the message instead of silently writing an unchanged file. String.replace swaps
	 * every occurrence, so each snippet must be specific enough to match one place.
	 */
	static void editConfig(String from, String to) throws IOException {
		String text = Files.readString(CONFIG);
		assertTrue(text.contains(from), from);
		Files.writeString(CONFIG, text.replace(from, to));
	}

	@Test
	void zonesListsEnabledZonesByConfiguredName() throws Exception {
		StandInServer server = new StandInServer();
		assertTrue(server.type("/uf zones").contains("sakura, verdant_slopes"));
		// Disabling cherry drops sakura from the list, and renaming grid's name to lattice shows
		// the list prints configured names, not zone ids.
		editConfig("  cherry:\n    enabled: true\n    name: sakura", "  cherry:\n    enabled: false\n    name: sakura");
		editConfig("  grid:\n    enabled: true\n    name: matrix", "  grid:\n    enabled: true\n    name: lattice");
		server.type("/uf reload");
		// A bare "/uf" prints the same listing as "/uf zones".
		assertEquals("Farlands zones: origin, driftlands, shards, loop, verdant_slopes, dune_slopes, quicksand, "
				+ "fractured_meadow, monoliths, ruins, lattice\n", server.type("/uf"));
	}

	@Test
	void infoResolvesIdOrNameAndShiftsByTheStart() throws Exception {
		StandInServer server = new StandInServer();
		// The info line reads "name (id): X, Y, Z [Enabled: flag]", and looking up the id cherry
		// reports its configured name sakura.
		assertEquals("sakura (cherry): X 12615000, Y 130, Z 0 [Enabled: true]\n", server.type("/uf info cherry"));
		// The sand spot lies in the band that the sand flag governs (12,642,000..12,650,000).
		assertEquals("quicksand (sand): X 12643000, Y 120, Z 0 [Enabled: true]\n", server.type("/uf info sand"));
		// Start X moves up by 10,000 and start Z down by 100 (12,550,721 - 12,550,821 = -100), so
		// after the reload the Z that was 0 is reported as -100.
		editConfig("start_coordinate_x: 12550821", "start_coordinate_x: 12560821");
		editConfig("start_coordinate_z: 12550821", "start_coordinate_z: 12550721");
		editConfig("  floating:\n    enabled: true", "  floating:\n    enabled: false");
		server.type("/uf reload");
		// The mixed-case lookup "DriftLands" still resolves, and the disabled floating flag shows
		// in the info line rather than blocking it.
		assertEquals("driftlands (floating): X 12581500, Y 120, Z -100 [Enabled: false]\n", server.type("/uf info DriftLands"));
		assertEquals("Usage: /uf info <zone_name>\n", server.type("/uf info"));
		assertEquals("Unknown zone: atlantis\n", server.type("/uf info atlantis"));
		assertEquals("Usage: /unstablefarland <teleport|tp|zones|info|reload>\n", server.type("/unstablefarland fly"));
	}

	@Test
	void teleportRunsOnTheNextTickAndRefusesDisabledZonesAndTheConsole() throws Exception {
		StandInServer server = new StandInServer();
		// The confirmation prints at once, but the player is still at spawn until a tick runs,
		// because the move is scheduled for the next tick.
		assertEquals("Teleporting to monoliths (X=12725000).\n", server.type("/uf tp monoliths"));
		assertTrue(server.type("where").contains("at 0.5, 64.0, 0.5"));
		// The player lands on the block centre: zone X 12,725,000 plus 0.5.
		assertTrue(server.type("tick", "where").contains("Steve is in world at 12725000.5, 230.0, 0.5"));
		// Origin sits on the start coordinate, 12,550,821, so the player lands at 12,550,821.5.
		server.type("/uf teleport origin", "tick");
		assertTrue(server.type("where").contains("at 12550821.5, 90.0, 0.5"));
		// Turning off the decay flag is what makes the ruins zone refuse teleports.
		editConfig("  decay:\n    enabled: true", "  decay:\n    enabled: false");
		server.type("/uf reload");
		assertEquals("Zone 'ruins' is currently disabled in config.yml.\n", server.type("/uf tp ruins"));
		assertEquals("Usage: /uf teleport <zone_name>\n", server.type("/uf tp"));
		assertEquals("Unknown zone: atlantis\n", server.type("/uf tp atlantis"));
		// The "console" prefix sends the command from the console, which has no position to move.
		assertEquals("Only players can use teleport.\n", server.type("console /uf tp sakura"));
	}

	@Test
	void reloadNeedsPermissionAndInstallsNewlyListedWorlds() throws Exception {
		StandInServer server = new StandInServer();
		// The world is loaded before it is listed, so only a reload can install the generator into
		// it.
		server.type("world mining normal");
		editConfig("  - world\n", "  - world\n  - mining\n");
		// Without operator rights the reload is refused and the generator swap for 'mining' must
		// not appear in the log.
		server.type("op false");
		assertEquals("You do not have permission to reload the configuration.\n", server.type("/uf reload"));
		assertFalse(server.output().contains("Generator swapped for 'mining'"));
		// With rights restored the same reload logs the swap for the newly listed, already loaded
		// world.
		assertTrue(server.type("op true", "/uf reload").contains("Farlands configuration and zone settings reloaded!"));
		assertTrue(server.output().contains("Generator swapped for 'mining'"));
		assertTrue(server.type("console /uf reload").contains("reloaded!"));
	}

	@Test
	void tabCompletesSubcommandsAndConfiguredZoneNames() throws Exception {
		StandInServer server = new StandInServer();
		// Completion filters by prefix: "t" matches both teleport and its alias tp.
		assertEquals("Completions: teleport, tp\n", server.type("tab /uf t"));
		assertEquals("Completions: sakura\n", server.type("tab /uf info sa"));
		// The match ignores case, so "M" offers monoliths and the configured name matrix.
		assertEquals("Completions: monoliths, matrix\n", server.type("tab /unstablefarland tp M"));
		// The zones subcommand takes no argument, so nothing is offered after it.
		assertEquals("Completions: \n", server.type("tab /uf zones o"));
	}
}
