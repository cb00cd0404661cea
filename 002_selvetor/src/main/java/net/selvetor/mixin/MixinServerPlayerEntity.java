package net.selvetor.mixin;

import net.minecraft.class_3222;
import net.selvetor.MistConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides view distance for players in The Mist zone.
 * Entry/exit detection is driven by Z-position in MixinPlayerEntityTick.
 *
 * This mixin only overrides what view distance to tell vanilla:
 * - In The Mist Zone → return MistConfig.mistChunks
 * - Outside → vanilla value
 */
@Mixin(class_3222.class)
public class MixinServerPlayerEntity {

    @Shadow
    private int field_44990;

    /**
     * On Mist exit, MixinPlayerEntityTick calls this getter and relies on it returning the vanilla
     * value once z is out of range.
     */
    @Inject(method = "method_52371", at = @At("HEAD"), cancellable = true)
    private void unstableGen$overrideViewDistanceInMist(CallbackInfoReturnable<Integer> cir) {
        class_3222 player = (class_3222) (Object) this;
        double z = player.method_23321();
        // Both ends are inclusive: z=-100,000 and z=-200,000 count as inside, matching the tick
        // handler.
        if (z >= -200000 && z <= -100000) {
            cir.setReturnValue(MistConfig.mistChunks);
        }
    }
}
