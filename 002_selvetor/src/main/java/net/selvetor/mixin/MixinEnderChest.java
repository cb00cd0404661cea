/*
 * When UnstableConfig's enderchestWipe flag is on, class_1657.method_7274 returns a newly
 * constructed class_1730 instead of its original result. This happens when the instance's
 * method_23317 or method_23321 magnitude is at least 12550821.
 */
package net.selvetor.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_1730;
import net.selvetor.UnstableConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public class MixinEnderChest {
    @Inject(method = "method_7274", at = @At("HEAD"), cancellable = true)
    private void unstableGen$overrideEnderChest(CallbackInfoReturnable<class_1730> cir) {
        if (UnstableConfig.getInstance().enderchestWipe) {
            class_1657 player = (class_1657) (Object) this;
            // Either axis alone triggers the override, and Math.abs makes it symmetric, so
            // -12550821 matches as well as 12550821.
            if (Math.abs(player.method_23317()) >= 12550821 || Math.abs(player.method_23321()) >= 12550821) {
                cir.setReturnValue(new class_1730());
            }
        }
    }
}
