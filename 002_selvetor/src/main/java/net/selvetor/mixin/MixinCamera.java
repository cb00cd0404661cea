/*
 * Forces the result of class_4184.method_19334 for a band of positions. At the head of that
 * method, the entity from method_19331 is checked, and the method is cancelled with
 * class_5636.field_27888 when the entity's method_23321 value lies in the band.
 */
package net.selvetor.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_4184;
import net.minecraft.class_5636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4184.class)
public class MixinCamera {
    @Inject(method = "method_19334", at = @At("HEAD"), cancellable = true)
    private void unstableGen$overrideSubmersion(CallbackInfoReturnable<class_5636> cir) {
        // Casting through Object lets the mixin call class_4184 methods on the instance it is
        // woven into.
        class_4184 camera = (class_4184) (Object) this;
        class_1297 entity = camera.method_19331();
        if (entity != null) {
            double z = entity.method_23321();
            // Both bounds are inclusive: z = -150000 overrides the result, while z = -99999 lets
            // the original method run.
            if (z >= -200000 && z <= -100000) {
                cir.setReturnValue(class_5636.field_27888);
            }
        }
    }
}
