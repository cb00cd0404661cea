package net.selvetor.mixin;

import net.minecraft.class_1937;
import net.minecraft.class_1946;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_1946.class)
public class MixinPortalForcer {
    /**
     * Caps the logical height seen by the portal search in the nether,
     * so the search never reaches above y=115.
     */
    @Redirect(method = "method_30482", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_32819()I"))
    private int unstableGen$capNetherPortalSearchHeight(class_3218 world) {
        int logicalHeight = world.method_32819(); // vanilla logical height
        if (world.method_27983() == class_1937.field_25180) {
            // Height measured from the bottom of the world up to y=115
            int cap = 115 - world.method_31607() + 1;
            // For example, a world bottom of y=0 gives a cap of 116, covering rows 0 through 115.
            // Taking the min keeps a smaller vanilla height.
            return Math.min(logicalHeight, cap);
        }
        // Other dimensions keep the vanilla value untouched.
        return logicalHeight;
    }
}
