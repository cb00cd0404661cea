// Stand-in of the game's NormalNoise for the host stand-in: the noise parameters kept in the noise registry.
package net.minecraft.world.level.levelgen.synth;

public final class NormalNoise {
    private NormalNoise() {
    }

    public record NoiseParameters() {
    }
}
