// Stand-in of Bukkit's Mirror for the host stand-in.
package org.bukkit.block.structure;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK
}
