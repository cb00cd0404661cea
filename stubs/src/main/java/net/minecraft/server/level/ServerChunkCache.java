// Stand-in of the game's ServerChunkCache for the host stand-in: the generator is whatever the
// chunk map's WorldGenContext holds now.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    ServerChunkCache(ChunkMap chunkMap) {
        this.chunkMap = chunkMap;
    }

    public ChunkGenerator getGenerator() {
        return chunkMap.generator();
    }

    public RandomState randomState() {
        return chunkMap.randomState();
    }
}
