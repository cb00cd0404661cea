// Stand-in of the game's NoiseSettings for the host stand-in: the vertical range a noise generator fills.
package net.minecraft.world.level.levelgen;

public record NoiseSettings(int minY, int height, int noiseSizeHorizontal, int noiseSizeVertical) {
}
