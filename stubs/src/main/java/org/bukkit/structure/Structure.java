// Stand-in of Bukkit's Structure for the host stand-in.
package org.bukkit.structure;

import java.util.Random;

import org.bukkit.Location;
import org.bukkit.block.structure.Mirror;
import org.bukkit.block.structure.StructureRotation;
import org.bukkit.util.Vector;

/**
 * Declares fewer methods than Bukkit's Structure interface.
 */
public interface Structure {
    Vector getSize();

    void place(Location location, boolean includeEntities, StructureRotation rotation, Mirror mirror, int palette,
               float integrity, Random random);
}
