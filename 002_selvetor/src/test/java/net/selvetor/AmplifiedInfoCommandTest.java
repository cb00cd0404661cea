/*
 * Runs /amplifiedinfo from the player at several positions and compares the report: west of the
 * zone, inside it, east of it and inside the Great Sea, plus the console refusal. The zone is
 * reported as X 64,000 to 1,500,000, and each distance is taken from the player's X.
 */
package net.selvetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AmplifiedInfoCommandTest {
    @Test
    void reportsWestInsideEastAndTheGreatSea() throws Exception {
        StandInServer server = new StandInServer();
        // At spawn X 0 the distance to the start is 64,000 - 0 = 64,000.
        assertEquals("━━━━━━ AmplifiedRegion ━━━━━━\nZone: X=64000 → X=1500000\n✘ You are OUTSIDE (west of zone).\n"
                + "Distance to zone start: 64000 blocks east\nYour Pos: 0, 0\n━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n", server.type("/amplifiedinfo"));
        // After "/selvetor amplified" the player stands at X 64,050, and 1,500,000 - 64,050 =
        // 1,435,950 blocks remain to the end.
        assertTrue(server.type("/selvetor amplified", "/amplifiedinfo")
                .contains("✔ You are INSIDE the amplified region.\nDistance to zone end: 1435950 blocks east\nYour Pos: 64050, 0\n"));
        // A distance of 11,050,821 past the end puts the player at X 1,500,000 + 11,050,821 =
        // 12,550,821.
        assertTrue(server.type("/selvetor farlands", "/amplifiedinfo")
                .contains("✘ You are OUTSIDE (east of zone).\nDistance past zone end: 11050821 blocks\n"));
        Player player = server.server().getOnlinePlayers().iterator().next();
        // This point lies west of the amplified zone yet inside the Great Sea, and the sea message
        // replaces the west-of-zone report.
        player.teleport(new Location(player.getWorld(), -250_000, 100, 350_821));
        assertTrue(server.type("/amplifiedinfo").contains("Zone: X=64000 → X=1500000\n⛵ You are INSIDE the Great Sea!\nYour Pos: -250000, 350821\n"));
        assertEquals("Only players can use this command.\n", server.type("console /amplifiedinfo"));
    }
}
