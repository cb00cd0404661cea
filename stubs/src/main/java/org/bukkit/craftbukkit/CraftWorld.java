// Stand-in of CraftBukkit's CraftWorld for the host stand-in: a Bukkit world over a game
// ServerLevel. Its blocks are the level's chunk sections, so the Bukkit API and generators see
// the same blocks; a chunk is generated the first time it is touched.
package org.bukkit.craftbukkit;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.bukkit.Chunk;
import org.bukkit.HeightMap;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.block.data.CraftBlockData;

public class CraftWorld implements World {
    private final String name;
    private final Environment environment;
    private final UUID uid;
    private ServerLevel level;

    public CraftWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes());
    }

    void setHandle(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getHandle() {
        return level;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public long getSeed() {
        return level.getSeed();
    }

    private ChunkAccess chunkAt(int x, int z) {
        return level.getChunk(x >> 4, z >> 4);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return chunkAt(x, z).getBlockState(new BlockPos(x, y, z));
    }

    @Override
    public org.bukkit.block.Block getBlockAt(int x, int y, int z) {
        return new CraftBlock(x, y, z);
    }

    @Override
    public int getHighestBlockYAt(int x, int z, HeightMap heightMap) {
        for (int y = level.getMinY() + level.getHeight() - 1; y >= level.getMinY(); y--) {
            BlockState state = getBlockState(x, y, z);
            String id = state.getBlock().getId();
            // Any heightmap other than these two counts every non-air block, so MOTION_BLOCKING
            // stops at grass or flowers, which Bukkit's heightmap skips.
            boolean counts = switch (heightMap) {
                case MOTION_BLOCKING_NO_LEAVES -> !id.endsWith("_leaves");
                case OCEAN_FLOOR -> !id.equals("water") && !id.equals("lava");
                default -> true;
            };
            if (!state.isAir() && counts) {
                return y;
            }
        }
        return level.getMinY() - 1;
    }

    /**
     * Nothing is loaded or generated by this call, unlike CraftBukkit, which loads the chunk
     * before returning it.
     */
    public Chunk getChunkAt(int chunkX, int chunkZ) {
        return new Chunk() {
            @Override
            public int getX() {
                return chunkX;
            }

            @Override
            public int getZ() {
                return chunkZ;
            }

            @Override
            public World getWorld() {
                return CraftWorld.this;
            }
        };
    }

    private final class CraftBlock implements org.bukkit.block.Block {
        private final int x;
        private final int y;
        private final int z;

        private CraftBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        private void set(BlockState state) {
            chunkAt(x, z).setBlockState(new BlockPos(x, y, z), state, false);
        }

        @Override
        public Material getType() {
            return Material.valueOf(getBlockState(x, y, z).getBlock().getId().toUpperCase(Locale.ROOT));
        }

        /**
         * applyPhysics is ignored, unlike CraftBukkit, which runs physics updates when it is true.
         */
        @Override
        public void setType(Material type, boolean applyPhysics) {
            set(Block.byId(type.name().toLowerCase(Locale.ROOT)).defaultBlockState());
        }

        @Override
        public BlockData getBlockData() {
            return CraftBlockData.fromData(getBlockState(x, y, z));
        }

        /**
         * applyPhysics is ignored here as well.
         */
        @Override
        public void setBlockData(BlockData data, boolean applyPhysics) {
            set(((CraftBlockData) data).getState());
        }
    }
}
