// Stand-in of the game's StructureManager for the host stand-in: handed through to generators.
package net.minecraft.world.level;

public final class StructureManager {
}
