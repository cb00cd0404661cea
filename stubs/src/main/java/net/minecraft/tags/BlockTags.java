// Stand-in of the game's BlockTags for the host stand-in: membership follows the block names.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LOGS = new TagKey<>("minecraft:logs", block -> block.getId().endsWith("_log")
            || block.getId().endsWith("_wood") || block.getId().endsWith("_stem") || block.getId().endsWith("_hyphae"));
    public static final TagKey<Block> LEAVES = new TagKey<>("minecraft:leaves", block -> block.getId().endsWith("_leaves"));

    private BlockTags() {
    }
}
