/*
 * Runs after class_1309.method_6095 returns, and acts only when it returned true for a class_3222.
 * It consumes that player's entry in SelveTorMod.TOTEM_STASIS_MAP and moves the player to the
 * stored location in the world named by its worldKey, resolved through SelveTorMod.CACHED_SERVER.
 * Sound and particles play in the origin world before the move and in the target world after it.
 * The original return value is never changed.
 */
package net.selvetor.mixin;

import java.util.Collections;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;
import net.selvetor.SelveTorMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class MixinLivingEntity {
    @Inject(method = "method_6095", at = @At("RETURN"))
    private void unstableGen$onTryUseTotem(class_1282 source, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue()) {
            class_1309 entity = (class_1309) (Object) this;
            if (entity instanceof class_3222) {
                class_3222 player = (class_3222) entity;
                UUID uuid = player.method_5667();
                if (SelveTorMod.TOTEM_STASIS_MAP.containsKey(uuid)) {
                    // The entry is removed before the target world is checked, so a null server or
                    // an unresolvable worldKey still drops the stored location without moving the
                    // player.
                    SelveTorMod.StasisLocation loc = SelveTorMod.TOTEM_STASIS_MAP.remove(uuid);
                    MinecraftServer server = SelveTorMod.CACHED_SERVER;
                    
                    // The origin world is read before method_48105, because the player belongs to
                    // the target world afterwards.
                    class_3218 originWorld = player.method_51469();
                    class_3218 targetWorld = server != null ? server.method_3847(loc.worldKey) : null;
                    
                    if (targetWorld != null) {
                        // Sound and particles at the origin
                        double sx = player.method_23317(), sy = player.method_23318(), sz = player.method_23321();
                        // sx, sy and sz are captured before method_48105 moves the player, so
                        // these effects use the departure point.
                        originWorld.method_43128(null, sx, sy, sz,
                            class_3417.field_46945,
                            class_3419.field_15248, 1.0F, 1.0F);
                        originWorld.method_65096(class_2398.field_11214, sx, sy + player.method_59922().method_43058() * 2.0, sz, 32, 0.5, 0.5, 0.5, 0.05);

                        // The stored yaw and pitch are applied together with the position; the
                        // empty set and false are passed as given.
                        player.method_48105(targetWorld, loc.x, loc.y, loc.z, Collections.emptySet(), loc.yaw, loc.pitch, false);
                        
                        // Sound and particles at the stored location
                        targetWorld.method_43128(null, loc.x, loc.y, loc.z, class_3417.field_46945, class_3419.field_15248, 1.0F, 1.0F);
                        targetWorld.method_65096(class_2398.field_11214, loc.x, loc.y + player.method_59922().method_43058() * 2.0, loc.z, 32, 0.5, 0.5, 0.5, 0.05);
                    }
                }
            }
        }
    }
}
