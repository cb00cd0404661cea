// Stand-in of Bukkit's ChunkPopulateEvent for the host stand-in.
package org.bukkit.event.world;

import org.bukkit.Chunk;

public class ChunkPopulateEvent extends WorldEvent {
    private final Chunk chunk;

    public ChunkPopulateEvent(Chunk chunk) {
        super(chunk.getWorld());
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
    }
}
