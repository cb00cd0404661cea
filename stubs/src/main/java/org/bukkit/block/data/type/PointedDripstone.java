// Stand-in of Bukkit's PointedDripstone block data for the host stand-in.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public interface PointedDripstone extends BlockData {
    void setVerticalDirection(BlockFace direction);

    void setThickness(Thickness thickness);

    enum Thickness {
        TIP_MERGE, TIP, FRUSTUM, MIDDLE, BASE
    }
}
