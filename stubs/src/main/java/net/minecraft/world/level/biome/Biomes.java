// Stand-in of the game's Biomes for the host stand-in: the biome keys the plug-ins name, and the
// vanilla biomes the stand-in server registers.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    public static final ResourceKey<Biome> BEACH = key("beach");
    public static final ResourceKey<Biome> THE_VOID = key("the_void");

    /** Overworld biomes in the order the stand-in's overworld source picks them. */
    public static final List<String> OVERWORLD = List.of("plains", "forest", "birch_forest", "dark_forest", "taiga",
            "snowy_taiga", "snowy_plains", "savanna", "badlands", "wooded_badlands", "jungle", "swamp", "cherry_grove",
            "meadow", "windswept_hills", "grove", "flower_forest", "mushroom_fields", "old_growth_pine_taiga", "desert",
            "ocean", "deep_lukewarm_ocean", "beach");
    public static final List<String> NETHER = List.of("nether_wastes", "soul_sand_valley", "crimson_forest",
            "warped_forest", "basalt_deltas");
    public static final List<String> END = List.of("the_end");

    private Biomes() {
    }

    public static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, "minecraft:" + name);
    }
}
