// Stand-in of the game's Level for the host stand-in: the dimension keys.
package net.minecraft.world.level;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public abstract class Level implements LevelHeightAccessor {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey("minecraft:dimension");
}
