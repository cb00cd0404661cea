// Stand-in of the game's CompoundTag for the host stand-in: named tags, changed in place.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    /** The compound under the key, or a new empty one that is not stored. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /** The list under the key if it is empty or holds the given tag type, else a new empty one. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.size() == 0 || list.elementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }
}
