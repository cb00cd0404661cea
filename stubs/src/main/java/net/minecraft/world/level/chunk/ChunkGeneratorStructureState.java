// Stand-in of the game's ChunkGeneratorStructureState for the host stand-in: handed through to generators.
package net.minecraft.world.level.chunk;

public final class ChunkGeneratorStructureState {
}
