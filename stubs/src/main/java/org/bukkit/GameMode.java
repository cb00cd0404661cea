// Stand-in of Bukkit's GameMode for the host stand-in.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
