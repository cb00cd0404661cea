/*
 * Drives /selvetor through StandInServer.type, which returns the text printed by each line typed.
 * Each destination is checked by reading the player's position back with where. The other tests
 * cover the refusals: a console sender, a missing or unknown region, a player who is no longer an
 * operator, and a server with the nether turned off.
 */
package net.selvetor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.Test;

class SelveTorCommandTest {
    @Test
    void eachRegionTeleportsWhereItsCaseSays() throws Exception {
        StandInServer server = new StandInServer();
        assertEquals("Teleported to the Farlands (normal) region!\nSteve is in world at 12550821.5, 120.0, 0.5 (SURVIVAL)\n",
                server.type("/selvetor farlands", "where"));
        // Region and subregion are matched without regard to case: "Farlands CHERRY" reaches the
        // cherry point at X 12600000.5.
        assertEquals("Teleported to the Farlands (cherry) region!\nSteve is in world at 12600000.5, 120.0, 0.5 (SURVIVAL)\n",
                server.type("/selvetor Farlands CHERRY", "where"));
        // An unknown subregion falls back to the region's normal point and is not rejected.
        assertEquals("Teleported to the Farlands (normal) region!\nSteve is in world at 12550821.5, 120.0, 0.5 (SURVIVAL)\n",
                server.type("/selvetor farlands atlantis", "where"));
        assertEquals("Teleported to the Spokelands (fibers) region!\nSteve is in world at 1.465, -62.0, 12559502.5 (SURVIVAL)\n",
                server.type("/selvetor spokelands fibers", "where"));
        // With no subregion, spokelands and greatsea send the player to their Start point.
        assertEquals("Teleported to the Spokelands (Start) region!\nSteve is in world at 0.5, 100.0, 12550825.5 (SURVIVAL)\n",
                server.type("/selvetor spokelands", "where"));
        assertEquals("Teleported to the Great Sea (End) region!\nSteve is in world at 250000.5, 120.0, 0.5 (SURVIVAL)\n",
                server.type("/selvetor greatsea end", "where"));
        assertEquals("Teleported to the Great Sea (Start) region!\nSteve is in world at 150000.5, 120.0, 0.5 (SURVIVAL)\n",
                server.type("/selvetor greatsea", "where"));
        // X 64050.5 lies inside the band where AmplifiedSwitchFunctionTest sees amplified terrain,
        // from 62000 on.
        assertEquals("Teleported to the Amplified region!\nSteve is in world at 64050.5, 120.0, 0.5 (SURVIVAL)\n",
                server.type("/selvetor amplified", "where"));
        // Underworld is the only target in world_nether, and its Y of -120 is below zero.
        assertEquals("Teleported to the Underworld region!\nSteve is in world_nether at 0.5, -120.0, 0.5 (SURVIVAL)\n",
                server.type("/selvetor underworld", "where"));
    }

    @Test
    void refusesConsoleNonOperatorsAndUnknownInput() throws Exception {
        StandInServer server = new StandInServer();
        assertEquals("Only players can use this command.\n", server.type("console /selvetor farlands"));
        // No argument gives the usage line, and an unrecognised region gives the list of valid
        // ones.
        assertEquals("Usage: /selvetor <farlands|spokelands|greatsea|underworld|amplified> [subregion]\n", server.type("/selvetor"));
        assertEquals("Unknown region. Valid regions: farlands, greatsea, underworld, amplified\n", server.type("/selvetor moon"));
        // Takes operator status from the player, so the same command that worked before is now
        // refused.
        server.type("op false");
        assertEquals("You do not have permission to use this command.\n", server.type("/selvetor farlands"));
    }

    @Test
    void underworldNeedsALoadedNether() throws Exception {
        StandInServer server = new StandInServer(CraftServer.DEFAULT_BUKKIT_VERSION,
                () -> Files.writeString(Path.of("server.properties"), "allow-nether=false\n"));
        assertEquals("The Nether is not loaded or enabled on this server!\n", server.type("/selvetor underworld"));
    }
}
