// Stand-in of the game's SurfaceRules for the host stand-in: rules that choose a block for a
// position near a column's floor. A rule gives null where it places nothing.
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public final class SurfaceRules {
    /** The first solid block below air or fluid. */
    public static final ConditionSource ON_FLOOR = context -> context.depth == 0;
    /** The floor block and the three below it. */
    public static final ConditionSource UNDER_FLOOR = context -> context.depth <= 3;

    private SurfaceRules() {
    }

    public interface ConditionSource {
        boolean test(Context context);
    }

    public interface RuleSource {
        BlockState apply(Context context);
    }

    /** One position: its depth below the floor (0 on the floor), and its biome. */
    public static final class Context {
        final int depth;
        final Holder<Biome> biome;

        public Context(int depth, Holder<Biome> biome) {
            this.depth = depth;
            this.biome = biome;
        }
    }

    @SafeVarargs
    public static ConditionSource isBiome(ResourceKey<Biome>... biomes) {
        List<ResourceKey<Biome>> keys = List.of(biomes);
        return context -> context.biome.unwrapKey().map(keys::contains).orElse(false);
    }

    public static RuleSource ifTrue(ConditionSource condition, RuleSource rule) {
        return context -> condition.test(context) ? rule.apply(context) : null;
    }

    public static RuleSource sequence(RuleSource... rules) {
        return context -> {
            for (RuleSource rule : rules) {
                BlockState state = rule.apply(context);
                if (state != null) {
                    return state;
                }
            }
            return null;
        };
    }

    public static RuleSource state(BlockState state) {
        return context -> state;
    }
}
