/*
 * Blocks both use paths of class_1781 unless UnstableConfig's fireworkFarlands flag is set. Each
 * injection cancels at the head and returns class_1269.field_5811 when the acting class_1657 has a
 * method_23317 or method_23321 magnitude of at least 12550821.
 */
package net.selvetor.mixin;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1781;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.selvetor.UnstableConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1781.class)
public class MixinFireworkRocketItem {
    @Inject(method = "method_7836", at = @At("HEAD"), cancellable = true)
    private void unstableGen$cancelFireworkUse(class_1937 world, class_1657 user, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        // The flag is negated, so when fireworkFarlands is true this injection does nothing and
        // the original method runs.
        if (!UnstableConfig.getInstance().fireworkFarlands) {
            // Either axis is enough: a user at x 0 and z -12550821 still gets field_5811.
            if (Math.abs(user.method_23317()) >= 12550821 || Math.abs(user.method_23321()) >= 12550821) {
                cir.setReturnValue(class_1269.field_5811);
            }
        }
    }

    @Inject(method = "method_7884", at = @At("HEAD"), cancellable = true)
    private void unstableGen$cancelFireworkUseOnBlock(class_1838 context, CallbackInfoReturnable<class_1269> cir) {
        // Same flag test as the other injection, so both paths follow one setting.
        if (!UnstableConfig.getInstance().fireworkFarlands) {
            class_1657 user = context.method_8036();
            // The null test guards the coordinate reads; when method_8036 returns null, the
            // original method runs.
            if (user != null && (Math.abs(user.method_23317()) >= 12550821 || Math.abs(user.method_23321()) >= 12550821)) {
                cir.setReturnValue(class_1269.field_5811);
            }
        }
    }
}
