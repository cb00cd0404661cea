// Stand-in of Bukkit's StructureRotation for the host stand-in.
package org.bukkit.block.structure;

public enum StructureRotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90
}
