// Stand-in of the game's TagKey for the host stand-in: a named tag and the test for its members.
package net.minecraft.tags;

import java.util.function.Predicate;

public final class TagKey<T> {
    private final String location;
    private final Predicate<T> members;

    public TagKey(String location, Predicate<T> members) {
        this.location = location;
        this.members = members;
    }

    public boolean contains(T value) {
        return members.test(value);
    }

    @Override
    public String toString() {
        return "TagKey[" + location + "]";
    }
}
