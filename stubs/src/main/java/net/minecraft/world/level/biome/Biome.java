// Stand-in of the game's Biome for the host stand-in: biomes are told apart by their registry keys.
package net.minecraft.world.level.biome;

public final class Biome {
}
