// Stand-in of the game's NormalNoise for the host stand-in: the noise parameters kept in the noise registry.
package net.minecraft.world.level.levelgen.synth;

import java.util.List;

public final class NormalNoise {
    private NormalNoise() {
    }

    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {
    }
}
