// Stand-in of Bukkit's BlockFace for the host stand-in.
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}
