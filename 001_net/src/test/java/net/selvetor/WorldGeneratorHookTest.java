/*
 * Counts the logged generator swaps for a world to show that the hook installs once: firing
 * WorldInitEvent or PlayerJoinEvent again on a swapped world adds no swap, and a world listed
 * later is swapped once even though both world init and world load reach it.
 */
package net.selvetor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.junit.jupiter.api.Test;

class WorldGeneratorHookTest {
    private static int swaps(StandInServer server, String world) {
        // The -1 limit keeps trailing empty pieces, so the piece count minus one equals the number
        // of occurrences, even at the end of the log.
        return server.output().split("Generator swapped for '" + world + "'", -1).length - 1;
    }

    @Test
    void worldInitAndJoinInstallOnceAndSkipAWrappedWorld() throws Exception {
        StandInServer server = new StandInServer();
        assertEquals(1, swaps(server, "world"));
        var manager = server.server().getPluginManager();
        manager.callEvent(new WorldInitEvent(server.server().getWorld("world")));
        // Repeated events for an already wrapped world must leave the count at one.
        manager.callEvent(new PlayerJoinEvent(server.server().getOnlinePlayers().iterator().next()));
        assertEquals(1, swaps(server, "world"));
        // A listed world is swapped by the hook's world-init handler; the load that follows skips it.
        Path config = Path.of("plugins/JalriVelFarlands/config.yml");
        Files.writeString(config, Files.readString(config).replace("  - world\n", "  - world\n  - later\n"));
        server.type("/uf reload", "world later normal");
        assertEquals(1, swaps(server, "later"));
    }
}
