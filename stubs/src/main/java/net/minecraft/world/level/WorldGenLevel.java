// Stand-in of the game's WorldGenLevel for the host stand-in: the level that decoration writes to.
package net.minecraft.world.level;

public interface WorldGenLevel extends LevelHeightAccessor {
    long getSeed();
}
