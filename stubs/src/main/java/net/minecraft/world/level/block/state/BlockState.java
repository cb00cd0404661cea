// Stand-in of the game's BlockState for the host stand-in: a block with property values. States
// are shared, so one block and one set of values give the same object.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final SortedMap<String, String> values;

    public BlockState(Block block, SortedMap<String, String> values) {
        this.block = block;
        this.values = Collections.unmodifiableSortedMap(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return tag.contains(block);
    }

    public boolean isAir() {
        return block.getId().endsWith("air");
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property.getName());
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        return with(property.getName(), String.valueOf(value));
    }

    /** The state with one property set, from its text form; a property the block lacks is refused. */
    public BlockState with(String name, String value) {
        if (!values.containsKey(name)) {
            throw new IllegalArgumentException("Cannot set property " + name + " as it does not exist in " + block);
        }
        SortedMap<String, String> changed = new TreeMap<>(values);
        changed.put(name, value);
        return block.state(changed);
    }

    /** The block-data form, such as minecraft:oak_leaves[distance=7,persistent=true,waterlogged=false]. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("minecraft:").append(block.getId());
        if (!values.isEmpty()) {
            text.append('[');
            values.forEach((name, value) -> text.append(name).append('=').append(value).append(','));
            text.setCharAt(text.length() - 1, ']');
        }
        return text.toString();
    }
}
