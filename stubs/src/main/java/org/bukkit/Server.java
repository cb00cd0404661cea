// Stand-in of Bukkit's Server for the host stand-in: the members the plug-ins call.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.structure.StructureManager;

/**
 * Declares only a few of the methods that Bukkit's Server interface has.
 */
public interface Server {
    String getBukkitVersion();

    PluginManager getPluginManager();

    List<World> getWorlds();

    World getWorld(String name);

    CommandMap getCommandMap();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    BlockData createBlockData(Material material);

    BlockData createBlockData(String data);

    StructureManager getStructureManager();
}
