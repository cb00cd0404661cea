/*
 * Makes the static class_3532.method_15350 return its value argument unchanged whenever max is
 * exactly 2.9999999E7 or 30000000.0. Calls with any other max run the original method.
 */
package net.selvetor.mixin;

import net.minecraft.class_3532;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3532.class)
public class MixinMathHelper {

    @Inject(method = "method_15350", at = @At("HEAD"), cancellable = true)
    private static void unclampCoordinateLimits(double value, double min, double max, CallbackInfoReturnable<Double> cir) {
        // Clamps to the vanilla coordinate limits return the raw value
        if (max == 2.9999999E7 || max == 30000000.0) {
            // For example, value 4.0E7 with max 30000000.0 comes back as 4.0E7, and min is ignored
            // on this path.
            cir.setReturnValue(value);
        }
    }
}
