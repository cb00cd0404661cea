/*
 * Mod entry point: on initialization it calls the config singleton and MemberChecker, registers
 * twelve custom functions under the selvetor namespace, and hooks two server events. When a server
 * starts, it stores that server and looks up a fixed set of biome entries into static fields and
 * the CHUNKLANDS_BIOMES list, so other code can read them without repeating lookups. Those fields
 * stay null, and the list stays empty, until that event has run. At the end of every server tick
 * it empties SERVER_TASKS, so work queued from any thread runs on the server thread.
 */
package net.selvetor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelveTorMod implements ModInitializer {
    public static final String MOD_ID = "selvetor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Assigned by the SERVER_STARTED handler and null before it. This field and the next two are
     * looked up with orElse(null), so they stay null even after start if their id is absent.
     */
    public static class_6880<class_1959> UNDERWORLD_BIOME = null;
    public static class_6880<class_1959> UNDERWORLD_OAK_BIOME = null;
    public static class_6880<class_1959> VOID_BIOME = null;
    /**
     * From this field on, the lookups use orElseThrow. A missing id aborts the rest of the
     * handler, so this and every later field, and the Chunklands list, are not assigned by that
     * run.
     */
    public static class_6880<class_1959> SNOWY_BIOME = null;
    public static class_6880<class_1959> CHERRY_BIOME = null;

    // Cached biomes, including the Chunklands set
    public static class_6880<class_1959> PLAINS_BIOME = null;
    public static class_6880<class_1959> DESERT_BIOME = null;
    public static class_6880<class_1959> WARPED_FOREST_BIOME = null;
    /**
     * Rebuilt on each server start in the order of chunklandsBiomeIds. Ids the registry lacks are
     * skipped, so it holds at most 20 entries, and it is empty before start or when the lookups
     * abort early.
     */
    public static final List<class_6880<class_1959>> CHUNKLANDS_BIOMES = new ArrayList<>();

    /** Cached when the server starts. */
    public static MinecraftServer CACHED_SERVER = null;

    /** Tasks submitted from other threads; drained on the server thread at the end of each tick. */
    public static final Queue<Runnable> SERVER_TASKS = new ConcurrentLinkedQueue<>();

    /**
     * Snapshot of a position: the world key, double coordinates and the two facing angles. Every
     * field is final and assigned once in the constructor.
     */
    public static class StasisLocation {
        public final class_5321<class_1937> worldKey;
        public final double x, y, z;
        public final float yaw, pitch;

        public StasisLocation(class_5321<class_1937> worldKey, double x, double y, double z, float yaw, float pitch) {
            this.worldKey = worldKey;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }

    /**
     * A ConcurrentHashMap, so entries can be put and removed from any thread without outside
     * locking; it throws on a null key or value.
     */
    public static final Map<UUID, StasisLocation> TOTEM_STASIS_MAP = new ConcurrentHashMap<>();

    @Override
    public void onInitialize() {
        LOGGER.info("Unstable Generation Initialized!");

        // Load the config
        UnstableConfig.getInstance();
        MemberChecker.check();

        // Register the custom functions so datapacks can find them using the mod ID namespace
        class_2378.method_10230(
                class_7923.field_41160,
                class_2960.method_60655(MOD_ID, "radius_check"),
                RadiusCheck.AXIS_VALUE_CODEC
        );
        // Each id path is the name datapacks write after the selvetor: namespace, so renaming one
        // breaks datapacks that use the old name. RadiusCheck passes AXIS_VALUE_CODEC directly,
        // while the others pass comp_640() of their CODEC_HOLDER.
        class_2378.method_10230(
                class_7923.field_41160,
                class_2960.method_60655(MOD_ID, "terraced"),
                TerracedDensityFunction.CODEC_HOLDER.comp_640()
        );
        class_2378.method_10230(
                class_7923.field_41160,
                class_2960.method_60655(MOD_ID, "amplified_switch"),
                AmplifiedSwitchFunction.CODEC_HOLDER.comp_640()
        );
        class_2378.method_10230(
                class_7923.field_41160,
                class_2960.method_60655(MOD_ID, "great_sea_switch"),
                GreatSeaSwitchFunction.CODEC_HOLDER.comp_640()
        );
        class_2378.method_10230(
                class_7923.field_41160,
                class_2960.method_60655(MOD_ID, "great_sea_surface_switch"),
                GreatSeaSurfaceFunction.CODEC_HOLDER.comp_640()
        );
        class_2378.method_10230(
                class_7923.field_41160,
                class_2960.method_60655(MOD_ID, "beyond_farlands_check"),
                BeyondFarlandsCheck.CODEC_HOLDER.comp_640()
        );
        class_2378.method_10230(
                class_7923.field_41160,
                class_2960.method_60655(MOD_ID, "smugglers_past_function"),
                SmugglersPastFunction.CODEC_HOLDER.comp_640()
        );

        class_2378.method_10230(
                class_7923.field_41160,
                class_2960.method_60655(MOD_ID, "furtherlands_function"),
                FurtherlandsFunction.CODEC_HOLDER.comp_640()
        );

        class_2378.method_10230(
                class_7923.field_41160,
                class_2960.method_60655(MOD_ID, "cherry_farlands_function"),
                CherryFarlandsFunction.CODEC_HOLDER.comp_640()
        );

        class_2378.method_10230(
                class_7923.field_41160,
                class_2960.method_60655(MOD_ID, "cherry_farlands_surface_function"),
                CherryFarlandsSurfaceFunction.CODEC_HOLDER.comp_640()
        );

        // The Spokelands pair splits the work: spokelands_function yields density and
        // spokelands_surface_function yields surface height for the same z bands, both built from
        // the static height helpers in SpokelandsSurfaceFunction.
        class_2378.method_10230(
                class_7923.field_41160,
                class_2960.method_60655(MOD_ID, "spokelands_function"),
                SpokelandsFunction.CODEC_HOLDER.comp_640()
        );

        class_2378.method_10230(
                class_7923.field_41160,
                class_2960.method_60655(MOD_ID, "spokelands_surface_function"),
                SpokelandsSurfaceFunction.CODEC_HOLDER.comp_640()
        );

        // Drain task queue on the main server thread
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            Runnable task;
            // Polls until the queue is empty, so a task that queues another task while the loop
            // runs has it run in this same tick.
            while ((task = SERVER_TASKS.poll()) != null) {
                // Catching per task means a failing task is logged and the tasks after it still
                // run.
                try {
                    task.run();
                } catch (Exception e) {
                    LOGGER.error("Error executing delayed task", e);
                }
            }
        });

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Stored before the lookups, so CACHED_SERVER is set even if a biome lookup below
            // throws.
            CACHED_SERVER = server;
            try {
                UNDERWORLD_BIOME = server.method_30611().method_30530(class_7924.field_41236)
                        .method_10223(class_2960.method_60655(MOD_ID, "underworld")).orElse(null);
                UNDERWORLD_OAK_BIOME = server.method_30611().method_30530(class_7924.field_41236)
                        .method_10223(class_2960.method_60655(MOD_ID, "underworld_oak")).orElse(null);
                VOID_BIOME = server.method_30611().method_30530(class_7924.field_41236)
                        .method_10223(class_2960.method_60655("minecraft", "the_void")).orElse(null);

                // orElseThrow from here on: if any of these five ids is missing, the exception
                // skips every later assignment, including the Chunklands list, and goes to the
                // catch below.
                SNOWY_BIOME = server.method_30611().method_30530(class_7924.field_41236)
                        .method_10223(class_2960.method_60655("minecraft", "snowy_plains")).orElseThrow();

                CHERRY_BIOME = server.method_30611().method_30530(class_7924.field_41236)
                        .method_10223(class_2960.method_60655("minecraft", "cherry_grove")).orElseThrow();

                PLAINS_BIOME = server.method_30611().method_30530(class_7924.field_41236)
                        .method_10223(class_2960.method_60655("minecraft", "plains")).orElseThrow();

                DESERT_BIOME = server.method_30611().method_30530(class_7924.field_41236)
                        .method_10223(class_2960.method_60655("minecraft", "desert")).orElseThrow();

                WARPED_FOREST_BIOME = server.method_30611().method_30530(class_7924.field_41236)
                        .method_10223(class_2960.method_60655("minecraft", "warped_forest")).orElseThrow();

                // Surface biomes used in Chunklands
                String[] chunklandsBiomeIds = new String[]{
                        "minecraft:plains", "minecraft:forest", "minecraft:birch_forest",
                        "minecraft:dark_forest", "minecraft:taiga", "minecraft:snowy_taiga",
                        "minecraft:snowy_plains", "minecraft:savanna", "minecraft:desert",
                        "minecraft:badlands", "minecraft:jungle", "minecraft:swamp",
                        "minecraft:cherry_grove", "minecraft:meadow", "minecraft:windswept_hills",
                        "minecraft:grove", "minecraft:flower_forest", "minecraft:mushroom_fields",
                        "minecraft:old_growth_pine_taiga", "minecraft:wooded_badlands"
                };
                // SERVER_STARTED can fire more than once in one process, and clearing first keeps
                // a second start from appending duplicate entries.
                CHUNKLANDS_BIOMES.clear();
                class_2378<class_1959> biomeRegistry = server.method_30611().method_30530(class_7924.field_41236);
                for (String id : chunklandsBiomeIds) {
                    // method_60654 takes the full namespaced id as one string. ifPresent silently
                    // drops ids the registry does not contain.
                    biomeRegistry.method_10223(class_2960.method_60654(id)).ifPresent(CHUNKLANDS_BIOMES::add);
                }

                LOGGER.info("Biomes successfully cached.");
            } catch (Exception e) {
                // The failure is only logged, and server start continues with whatever fields were
                // assigned before the throw.
                LOGGER.error("Failed to load biomes", e);
            }
        });

    }

}
