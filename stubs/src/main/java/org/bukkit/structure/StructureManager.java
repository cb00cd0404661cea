// Stand-in of Bukkit's StructureManager for the host stand-in.
package org.bukkit.structure;

import org.bukkit.NamespacedKey;

public interface StructureManager {
    Structure loadStructure(NamespacedKey key);
}
