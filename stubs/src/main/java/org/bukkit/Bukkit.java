// Stand-in of Bukkit's Bukkit for the host stand-in: static access to the one running server.
package org.bukkit;

import java.util.List;

import org.bukkit.block.data.BlockData;
import org.bukkit.structure.StructureManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * Replaces any server already set, where Bukkit throws if the server is set a second time.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static BlockData createBlockData(Material material) {
        return server.createBlockData(material);
    }

    public static BlockData createBlockData(String data) {
        return server.createBlockData(data);
    }

    public static StructureManager getStructureManager() {
        return server.getStructureManager();
    }
}
