/*
 * Cancels an ore feature's generation at its start when the ancientDebris option is off and any of
 * the feature's targets has a state matching class_2246.field_22109, returning false so the
 * original body never runs.
 */
package net.selvetor.mixin;

import net.minecraft.class_2246;
import net.minecraft.class_3122;
import net.minecraft.class_3124;
import net.minecraft.class_5821;
import net.selvetor.UnstableConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Ancient Debris restriction.
 * When the ancientDebris option is off, any ore feature that targets
 * ancient debris is cancelled.
 */
@Mixin(class_3122.class)
public class MixinOreFeature {

    @Inject(method = "method_13151", at = @At("HEAD"), cancellable = true)
    private void unstableGen$cancelAncientDebris(class_5821<class_3124> context,
            CallbackInfoReturnable<Boolean> cir) {
        if (!UnstableConfig.getInstance().ancientDebris) {
            class_3124 config = context.method_33656();
            // The loop stops at the first matching target, so a feature whose target list mixes
            // that block with other ores is cancelled whole, not just for that one target.
            for (class_3124.class_5876 target : config.field_29063) {
                if (target.field_29069.method_27852(class_2246.field_22109)) {
                    cir.setReturnValue(false);
                    return;
                }
            }
        }
    }
}
