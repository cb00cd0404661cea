// Stand-in of the game's WorldGenRegion for the host stand-in: the level around one generating chunk.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Holds only the centre chunk, whereas the game's region spans the neighbouring chunks and reads
 * and writes their blocks.
 */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

    public ChunkPos getCenter() {
        return center.getPos();
    }

    @Override
    public long getSeed() {
        return level.getSeed();
    }

    @Override
    public int getMinY() {
        return level.getMinY();
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }
}
