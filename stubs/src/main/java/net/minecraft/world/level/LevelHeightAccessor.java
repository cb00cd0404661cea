// Stand-in of the game's LevelHeightAccessor for the host stand-in: a vertical block range.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();
}
