// Stand-in of CraftBukkit's CraftPlayer for the host stand-in: the one joined player. Messages sent
// to it are printed; permissions default to operator status, as plugin.yml's default: op does.
package org.bukkit.craftbukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class CraftPlayer implements Player {
    private final String name;
    private final Consumer<String> messages;
    private final Map<String, MetadataValue> metadata = new HashMap<>();
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op = true;

    CraftPlayer(String name, Location location, Consumer<String> messages) {
        this.name = name;
        this.location = location;
        this.messages = messages;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.accept(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Any permission follows operator status; the host also honours attachments and
        // permissions whose default is not op.
        return op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    @Override
    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        metadata.put(key, value);
    }

    @Override
    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    @Override
    public void removeMetadata(String key, Plugin owner) {
        // Ignores the owner; Bukkit keeps one value per plug-in and removes only the given
        // plug-in's value.
        metadata.remove(key);
    }
}
