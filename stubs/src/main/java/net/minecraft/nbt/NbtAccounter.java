// Stand-in of the game's NbtAccounter for the host stand-in: reads are not size-limited.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
