// Stand-in of the game's ListTag for the host stand-in: tags in order, changed in place.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    final List<Tag> tags = new ArrayList<>();
    int elementType;

    public int size() {
        return tags.size();
    }

    public String getString(int index) {
        return tags.get(index) instanceof StringTag string ? string.value() : "";
    }

    public boolean add(Tag tag) {
        return tags.add(tag);
    }

    int elementType() {
        return elementType;
    }
}
