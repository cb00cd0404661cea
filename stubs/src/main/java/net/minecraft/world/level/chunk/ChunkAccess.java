// Stand-in of the game's ChunkAccess for the host stand-in: one chunk's sections, bottom up.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess implements LevelHeightAccessor {
    private final ChunkPos pos;
    private final int minY;
    private final LevelChunkSection[] sections;
    private final LevelHeightAccessor levelHeightAccessor;

    /** levelHeightAccessor is the level the chunk is generated for, and gives its vertical range. */
    public ChunkAccess(ChunkPos pos, LevelHeightAccessor levelHeightAccessor) {
        this.pos = pos;
        this.minY = levelHeightAccessor.getMinY();
        this.levelHeightAccessor = levelHeightAccessor;
        this.sections = new LevelChunkSection[levelHeightAccessor.getHeight() >> 4];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    public ChunkPos getPos() {
        return pos;
    }

    public LevelHeightAccessor getHeightAccessorForGeneration() {
        return levelHeightAccessor;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getHeight() {
        return sections.length << 4;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public BlockState getBlockState(BlockPos pos) {
        int index = (pos.getY() - minY) >> 4;
        if (index < 0 || index >= sections.length) {
            return Blocks.AIR.defaultBlockState();
        }
        return sections[index].getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Unlike the game's chunks, setting a block here updates no heightmaps and touches no block
     * entities.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moved) {
        int index = (pos.getY() - minY) >> 4;
        if (index < 0 || index >= sections.length) {
            return null;
        }
        return sections[index].setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
    }

    /**
     * Empty in this stub, while the game's chunks drop any block entity kept at the position.
     */
    public void removeBlockEntity(BlockPos pos) {
    }
}
