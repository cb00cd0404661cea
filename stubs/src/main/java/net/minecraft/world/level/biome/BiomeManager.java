// Stand-in of the game's BiomeManager for the host stand-in: handed through to carvers.
package net.minecraft.world.level.biome;

public final class BiomeManager {
}
