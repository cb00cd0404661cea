// Stand-in of the game's NBT Tag for the host stand-in.
package net.minecraft.nbt;

public interface Tag {
}
