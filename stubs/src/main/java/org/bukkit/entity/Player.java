// Stand-in of Bukkit's Player for the host stand-in: the members the plug-ins call.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public interface Player extends CommandSender {
    World getWorld();

    Location getLocation();

    boolean teleport(Location location);

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    void setMetadata(String key, MetadataValue value);

    boolean hasMetadata(String key);

    void removeMetadata(String key, Plugin owner);
}
