/*
 * Replaces the result of class_315.method_38521 with MistConfig.mistChunks while the client's
 * field_1724 has a method_23321 value from -200000 to -100000 inclusive, the same band MixinCamera
 * checks.
 */
package net.selvetor.mixin;

import net.minecraft.class_310;
import net.minecraft.class_315;
import net.selvetor.MistConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_315.class)
public class MixinGameOptions {
    @Inject(method = "method_38521", at = @At("HEAD"), cancellable = true)
    private void unstableGen$clampFogHorizonForMist(CallbackInfoReturnable<Integer> cir) {
        class_310 client = class_310.method_1551();
        // While field_1724 is null, no override happens and the original value is returned.
        if (client.field_1724 != null) {
            double z = client.field_1724.method_23321();
            if (z >= -200000 && z <= -100000) {
                cir.setReturnValue(MistConfig.mistChunks);
            }
        }
    }
}
