// Stand-in of Bukkit's PlayerPortalEvent for the host stand-in.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Not cancellable in this stub, unlike Bukkit's PlayerPortalEvent.
 */
public class PlayerPortalEvent extends Event {
    private final Player player;
    private final Location from;
    private Location to;

    public PlayerPortalEvent(Player player, Location from, Location to) {
        this.player = player;
        this.from = from;
        this.to = to;
    }

    public Player getPlayer() {
        return player;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }

    public void setTo(Location to) {
        this.to = to;
    }
}
