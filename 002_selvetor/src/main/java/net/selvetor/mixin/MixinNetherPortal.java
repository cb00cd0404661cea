package net.selvetor.mixin;

import java.util.Optional;

import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2424;
import net.selvetor.UnstableConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Nether portal restrictions.
 * When netherportalFarlands is disabled, no portal is found or built for
 * z between 12,650,000 and 12,700,000.
 * In the nether, portals above y=115 are moved down to y=115.
 */
@Mixin(class_2424.class)
public class MixinNetherPortal {

    /**
     * Runs before the portal lookup. Setting a return value skips the original body.
     */
    @Inject(method = "method_30485", at = @At("HEAD"), cancellable = true)
    private static void unstableGen$preventChunklandsPortals(class_1936 world, class_2338 pos, class_2350.class_2351 axis,
            CallbackInfoReturnable<Optional<class_2424>> cir) {
        // The lower bound is inclusive and the upper is exclusive: z=12,699,999 is blocked, but
        // z=12,700,000 is not.
        if (!UnstableConfig.getInstance().netherportalFarlands && pos.method_10260() >= 12650000 && pos.method_10260() < 12700000) {
            cir.setReturnValue(Optional.empty());
        } else if (world instanceof class_1937 realWorld) {
            if (realWorld.method_27983() == class_1937.field_25180) {
                if (pos.method_10264() > 115) {
                    // This re-enters this same hook with y set to 115. That position no longer
                    // passes the y>115 check, so the recursion stops after one step.
                    cir.setReturnValue(class_2424.method_30485(world, pos.method_33096(115), axis));
                }
            }
        }
    }
}
