/*
 * Runs at the start of each tick for server-side players and keeps per-UUID state in two static
 * maps shared by all players. The boolean map remembers whether a player was last inside z
 * −200,000..−100,000, so a view-distance packet is sent only on entry or exit. The float map holds
 * a fog level that steps by FADE_STEP toward 1 inside or 0 outside and is sent to the client as
 * class_2668 packets. Every 100 ticks, a player with z in 12,600,000..12,620,000 has a 10% roll to
 * spawn one ravager 32 to 54 blocks away on each horizontal axis, at a height from a fixed sine
 * formula, when fewer than two are nearby.
 */
package net.selvetor.mixin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1584;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2668;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_4273;
import net.selvetor.MistConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Handles The Mist (z=-100K to z=-200K): view distance toggling on
 * entry/exit and a fog fade driven by the rain gradient.
 * Also spawns ravagers near players between z=12.60M and z=12.62M.
 */
@Mixin(class_1657.class)
public class MixinPlayerEntityTick {

    // Current fog strength per player, 0 = clear, 1 = full mist
    @Unique
    private static final Map<UUID, Float> unstableGen$mistGradient = new HashMap<>();
    @Unique
    private static final float FADE_STEP = 0.02f; // 50 ticks from clear to full fog

    /**
     * Injected at HEAD, so this runs before the rest of the player's tick on every game tick.
     */
    @Inject(method = "method_5773", at = @At("HEAD"))
    private void unstableGen$onPlayerTick(CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;
        if (player.method_73183().method_8608())
            return;

        // Only class_3222 instances get mist packets and spawns; field_13987 and method_52371
        // below come from that type.
        if ((Object) player instanceof class_3222 serverPlayer) {
            // Gradient effect for The Mist
            double z = player.method_23321();
            boolean inMist = z >= -200000 && z <= -100000;

            UUID uuid = player.method_5667();
            // A player entity is at age 0 on its first tick after joining, so a state left from an
            // earlier session is dropped.
            if (player.field_6012 == 0) {
                unstableGen$lastMistState.remove(uuid);
            }
            // A player with no entry counts as outside, so joining inside the zone is a transition
            // on the first tick and sends the mist distance at once.
            boolean lastInMist = unstableGen$lastMistState.getOrDefault(uuid, false);

            // Handle view distance changes on transition
            if (inMist != lastInMist) {
                unstableGen$lastMistState.put(uuid, inMist);
                // Outside the zone, MixinServerPlayerEntity does not override method_52371, so on
                // exit this reads the vanilla distance.
                int targetDistance = inMist ? MistConfig.mistChunks
                        : serverPlayer.method_52371();
                serverPlayer.field_13987
                        .method_14364(new class_4273(targetDistance));
            }

            // Example: entering from 0.0, the level goes 0.02, 0.04 and so on, reaching 1.0 after
            // 50 ticks; Math.min and Math.max clamp the step so float rounding never overshoots
            // the target.
            float current = unstableGen$mistGradient.getOrDefault(uuid, 0.0f);
            float previous = current;
            float target = inMist ? 1.0f : 0.0f;

            if (current < target)
                current = Math.min(current + FADE_STEP, target);
            else if (current > target)
                current = Math.max(current - FADE_STEP, target);
            unstableGen$mistGradient.put(uuid, current);

            // A level above 0.001 counts as fog; a change above 0.0001 since last tick counts as a
            // fade in progress, so a settled level sends nothing on that check.
            boolean shouldRenderFog = current > 0.001f;
            boolean isTransitioning = Math.abs(current - previous) > 0.0001f;

            if (shouldRenderFog) {
                // Start rain on the client and use its gradient as the fog strength
                if (isTransitioning || player.field_6012 % 20 == 0) {
                    // While fading, both packets go every tick; once settled at full fog they are
                    // resent only every 20 ticks, keeping the client's level refreshed.
                    serverPlayer.field_13987.method_14364(
                            new class_2668(class_2668.field_25646, 0.0f));
                    serverPlayer.field_13987.method_14364(
                            new class_2668(class_2668.field_25652, current));
                }
            } else if (isTransitioning) {
                // Only reset fog once when fade completes, not every tick
                if (player.method_73183() instanceof class_3218 serverWorld && !serverWorld.method_8419()) {
                    // Reached once per fade-out, on the tick the level lands at 0; packets are
                    // sent only while method_8419 on the server world reports false.
                    serverPlayer.field_13987.method_14364(
                            new class_2668(class_2668.field_25647, 0.0f));
                    serverPlayer.field_13987.method_14364(
                            new class_2668(class_2668.field_25652, current));
                }
                if (player.method_73183() instanceof class_3218 serverWorld && !serverWorld.method_8419()) {
                    serverPlayer.field_13987.method_14364(
                            new class_2668(class_2668.field_25647, 0.0f));
                    serverPlayer.field_13987.method_14364(
                            new class_2668(class_2668.field_25652, 0.0f));
                }
            }

            // Random Spawning of Ravengers
            if (player.field_6012 % 100 == 0) { // Check every ~5 seconds
                // The range is half-open, so a player at exactly z = 12,620,000 gets no spawns.
                if (player.method_23321() >= 12600000 && player.method_23321() < 12620000) {
                    class_3218 world = (class_3218) player.method_73183();
                    if (world.method_8409().method_43057() < 0.1f) { // 10% chance
                        class_238 box = new class_238(
                                player.method_23317() - 64, player.method_23318() - 48,
                                player.method_23321() - 64,
                                player.method_23317() + 64, player.method_23318() + 48,
                                player.method_23321() + 64);

                        // Counts every class_1584 in a 128 by 96 by 128 box centred on the player;
                        // horizontal offsets stay below 64, so a new ravager lands inside that box
                        // horizontally.
                        List<class_1584> ravagers = world.method_8390(class_1584.class, box,
                                e -> true);
                        if (ravagers.size() < 2) {
                            // Spawn a Ravager nearby
                            int distX = world.method_8409().method_39332(32, 54);
                            int distZ = world.method_8409().method_39332(32, 54);
                            // Each axis is flipped independently, so the spawn falls in one of
                            // four quadrants and is never closer than 32 blocks on either axis.
                            distX = world.method_8409().method_43056() ? -distX : distX;
                            distZ = world.method_8409().method_43056() ? -distZ : distZ;

                            // The int cast truncates toward zero, so a player at x = −10.7 gives
                            // −10 before the offset is added.
                            int spawnX = (int) player.method_23317() + distX;
                            int spawnZ = (int) player.method_23321() + distZ;

                            // Estimate the terrain height at the spawn column
                            double expectedY = unstableGen$getRavengerHeight(spawnX, spawnZ);
                            int spawnY = (int) Math.round(expectedY);

                            // Example: at x = z = 0 the formula gives 80 + 0 + sin(1)·cos(2)·8 + 0
                            // ≈ 77.2, which rounds to 77, so the tested block and the ravager's
                            // feet sit at y = 78.
                            class_2338 pos = new class_2338(spawnX, spawnY + 1, spawnZ);

                            // Only spawn where both blocks are air
                            if (world.method_8320(pos).method_26215() && world.method_8320(pos.method_10084()).method_26215()) {
                                class_1584 ravager = new class_1584(class_1299.field_6134, world);
                                if (ravager != null) {
                                    // Places the ravager at the block centre with a random yaw
                                    // from 0 to 360 degrees and a pitch of 0.
                                    ravager.method_5808(spawnX + 0.5, spawnY + 1, spawnZ + 0.5, world.method_8409().method_43057() * 360.0f, 0f);
                                    // method_5943 gets the local difficulty at pos,
                                    // class_3730.field_16459 and null before method_8649 adds the
                                    // entity to the world.
                                    ravager.method_5943(world, world.method_8404(pos), class_3730.field_16459, null);
                                    world.method_8649(ravager);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums three sine and cosine layers around a base of 80; their amplitudes of 22, 8 and 2 keep
     * the result between 48 and 112.
     */
    private static double unstableGen$getRavengerHeight(int x, int z) {
        double base = 80.0;
        double largeHills = Math.sin(x * 0.01) * Math.sin(z * 0.01) * 22.0;
        double mediumHills = Math.sin(x * 0.03 + 1.0) * Math.cos(z * 0.03 + 2.0) * 8.0;
        double smallHills = Math.cos(x * 0.07) * Math.sin(z * 0.07) * 2.0;
        return base + largeHills + mediumHills + smallHills;
    }

    /**
     * Static, so it is initialized with the class before any tick runs, even though it is declared
     * last; keyed by UUID like the gradient map.
     */
    @Unique
    private static final Map<UUID, Boolean> unstableGen$lastMistState = new HashMap<>();
}
