// Stand-in of Bukkit's Listener for the host stand-in.
package org.bukkit.event;

public interface Listener {
}
