// Stand-in of CraftBukkit's CraftBlockData for the host stand-in: Bukkit block data over a game
// block state; leaves and pointed dripstone get their own block-data types.
package org.bukkit.craftbukkit.block.data;

import java.util.Locale;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.block.data.type.PointedDripstone;

public class CraftBlockData implements BlockData {
    private BlockState state;

    private CraftBlockData(BlockState state) {
        this.state = state;
    }

    /**
     * Only leaves and pointed dripstone get a typed subclass; stairs and every other block come
     * back as plain CraftBlockData, unlike CraftBukkit, which gives each such block its own data
     * type.
     */
    public static CraftBlockData fromData(BlockState state) {
        String id = state.getBlock().getId();
        if (id.endsWith("_leaves")) {
            return new CraftLeaves(state);
        }
        return id.equals("pointed_dripstone") ? new CraftPointedDripstone(state) : new CraftBlockData(state);
    }

    public static CraftBlockData fromMaterial(Material material) {
        return fromData(Block.byId(material.name().toLowerCase(Locale.ROOT)).defaultBlockState());
    }

    /** Block data from its text form, such as minecraft:stone_brick_stairs[facing=east,half=bottom]. */
    public static CraftBlockData parse(String data) {
        int bracket = data.indexOf('[');
        Block block = Block.byId(bracket < 0 ? data : data.substring(0, bracket));
        if (block == null) {
            throw new IllegalArgumentException("Could not parse data: " + data);
        }
        BlockState state = block.defaultBlockState();
        if (bracket >= 0) {
            for (String pair : data.substring(bracket + 1, data.length() - 1).split(",")) {
                // A pair without = fails here with an index error, where CraftBukkit reports bad
                // data as IllegalArgumentException.
                String[] parts = pair.split("=", 2);
                state = state.with(parts[0].trim(), parts[1].trim());
            }
        }
        return fromData(state);
    }

    public BlockState getState() {
        return state;
    }

    protected void set(String name, String value) {
        state = state.with(name, value);
    }

    @Override
    public Material getMaterial() {
        return Material.valueOf(state.getBlock().getId().toUpperCase(Locale.ROOT));
    }

    @Override
    public String getAsString() {
        return state.toString();
    }

    public static class CraftLeaves extends CraftBlockData implements Leaves {
        CraftLeaves(BlockState state) {
            super(state);
        }

        @Override
        public void setPersistent(boolean persistent) {
            set("persistent", String.valueOf(persistent));
        }
    }

    public static class CraftPointedDripstone extends CraftBlockData implements PointedDripstone {
        CraftPointedDripstone(BlockState state) {
            super(state);
        }

        @Override
        public void setVerticalDirection(BlockFace direction) {
            set("vertical_direction", direction.name().toLowerCase(Locale.ROOT));
        }

        @Override
        public void setThickness(Thickness thickness) {
            set("thickness", thickness.name().toLowerCase(Locale.ROOT));
        }
    }
}
