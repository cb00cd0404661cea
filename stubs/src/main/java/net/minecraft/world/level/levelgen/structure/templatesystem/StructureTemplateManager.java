// Stand-in of the game's StructureTemplateManager for the host stand-in: handed through to generators.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public final class StructureTemplateManager {
}
