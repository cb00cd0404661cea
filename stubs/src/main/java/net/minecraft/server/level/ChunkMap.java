// Stand-in of the game's ChunkMap for the host stand-in: holds the generator in its WorldGenContext.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkMap {
    private WorldGenContext worldGenContext;
    private final RandomState randomState;

    ChunkMap(WorldGenContext worldGenContext, RandomState randomState) {
        this.worldGenContext = worldGenContext;
        this.randomState = randomState;
    }

    ChunkGenerator generator() {
        return worldGenContext.generator();
    }

    RandomState randomState() {
        return randomState;
    }
}
