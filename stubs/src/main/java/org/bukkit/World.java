// Stand-in of Bukkit's World for the host stand-in: the members the plug-ins call.
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.Block;

public interface World {
    String getName();

    UUID getUID();

    Environment getEnvironment();

    long getSeed();

    Block getBlockAt(int x, int y, int z);

    int getHighestBlockYAt(int x, int z, HeightMap heightMap);

    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
