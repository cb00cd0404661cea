// Stand-in of Bukkit's Chunk for the host stand-in.
package org.bukkit;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();
}
