// Stand-in of the game's Climate for the host stand-in: the sampler handed to biome sources.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    public record Sampler(long seed) {
    }

    public record ParameterPoint() {
    }
}
