// Stand-in of the game's GenerationStep for the host stand-in: the carving steps.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    private GenerationStep() {
    }

    public enum Carving {
        AIR, LIQUID
    }
}
