/*
 * Replaces three int getters of class_2874 (comp_651, comp_652 and comp_653) with fixed values.
 * This happens only for instances whose comp_646 equals 8.0 and whose comp_643 is true. Each
 * injection cancels at the head, and every other instance keeps its original results.
 */
package net.selvetor.mixin;

import net.minecraft.class_2874;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2874.class)
public class MixinDimensionType {
    @Inject(method = "comp_651", at = @At("HEAD"), cancellable = true)
    private void unstableGen$minY(CallbackInfoReturnable<Integer> cir) {
        class_2874 type = (class_2874) (Object) this;
        // The same exact double comparison and flag test are repeated in all three injections, so
        // the three overrides switch on and off together for a given instance.
        if (type.comp_646() == 8.0 && type.comp_643()) {
            cir.setReturnValue(-512);
        }
    }

    @Inject(method = "comp_652", at = @At("HEAD"), cancellable = true)
    private void unstableGen$height(CallbackInfoReturnable<Integer> cir) {
        class_2874 type = (class_2874) (Object) this;
        if (type.comp_646() == 8.0 && type.comp_643()) {
            // 1024 + 1024 evaluates to 2048, the same value comp_653 returns below.
            cir.setReturnValue(1024 + 1024);
        }
    }

    @Inject(method = "comp_653", at = @At("HEAD"), cancellable = true)
    private void unstableGen$logicalHeight(CallbackInfoReturnable<Integer> cir) {
        class_2874 type = (class_2874) (Object) this;
        if (type.comp_646() == 8.0 && type.comp_643()) {
            cir.setReturnValue(1024 + 1024);
        }
    }
}
