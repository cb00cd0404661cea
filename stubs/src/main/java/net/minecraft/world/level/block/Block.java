// Stand-in of the game's Block for the host stand-in: a block type, its properties and its states.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Properties come only from the name: leaves, stairs, glow lichen and pointed dripstone get the
 * game's default values, and every other block gets none, unlike the game, where for example a log
 * has an axis.
 */
public class Block {
    private static final Map<String, Block> BY_ID = new HashMap<>();

    private final String id;
    private final Map<Map<String, String>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    private Block(String id) {
        this.id = id;
        SortedMap<String, String> values = new TreeMap<>();
        if (id.endsWith("_leaves")) {
            values.put("distance", "7");
            values.put("persistent", "false");
            values.put("waterlogged", "false");
        } else if (id.endsWith("_stairs")) {
            values.put("facing", "north");
            values.put("half", "bottom");
            values.put("shape", "straight");
            values.put("waterlogged", "false");
        } else if (id.equals("glow_lichen")) {
            for (String face : new String[]{"down", "east", "north", "south", "up", "waterlogged", "west"}) {
                values.put(face, "false");
            }
        } else if (id.equals("pointed_dripstone")) {
            values.put("thickness", "tip");
            values.put("vertical_direction", "up");
            values.put("waterlogged", "false");
        }
        this.defaultState = state(values);
    }

    static Block register(String id) {
        Block block = new Block(id);
        BY_ID.put(id, block);
        return block;
    }

    /** The block of a name such as "stone" or "minecraft:stone", or null if there is none. */
    public static Block byId(String id) {
        Blocks.AIR.getClass();
        return BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id);
    }

    public String getId() {
        return id;
    }

    public String getDescriptionId() {
        return "block.minecraft." + id;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The one state of this block with these property values. */
    public BlockState state(SortedMap<String, String> values) {
        return states.computeIfAbsent(values, v -> new BlockState(this, values));
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + id + "}";
    }
}
