// Stand-in of Bukkit's Leaves block data for the host stand-in.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Leaves extends BlockData {
    void setPersistent(boolean persistent);
}
