/*
 * Runs at the end of each server player tick and switches game mode when the player crosses into
 * or out of the space below y = −50 in the world whose method_27983 equals class_1937.field_25180.
 * Players in mode class_1934.field_9220 or field_9219 are skipped before any check. A per-player
 * flag makes entry switch the mode once rather than on every tick.
 */
package net.selvetor.mixin;

import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Puts players into adventure mode while in The Underworld (the nether
 * below y=-50) and back into survival when they leave.
 * Creative and spectator players are left alone.
 */
@Mixin(class_3222.class)
public class MixinPlayerEntityWorldChange {
    /**
     * Per-instance and starting false, so a new player entity already below y = −50 is treated as
     * just entering on its first tick.
     */
    @Unique
    private boolean unstableGen$wasInUnderworld = false;

    @Inject(method = "method_5773", at = @At("TAIL"))
    private void unstableGen$tickUnderworldGamemode(CallbackInfo ci) {
        class_3222 player = (class_3222) (Object) this;
        class_1934 gameMode = player.field_13974.method_14257();

        if (gameMode == class_1934.field_9220 || gameMode == class_1934.field_9219)
            return;

        class_1937 world = player.method_73183();
        boolean isUnderworld = world.method_27983() == class_1937.field_25180
                && player.method_23318() < -50.0;

        if (isUnderworld && !unstableGen$wasInUnderworld) {
            player.method_7336(class_1934.field_9216);
            unstableGen$wasInUnderworld = true;
        } else if (!isUnderworld && (unstableGen$wasInUnderworld || gameMode == class_1934.field_9216)) {
            player.method_7336(class_1934.field_9215);
            unstableGen$wasInUnderworld = false;
        }
    }
}
