package net.selvetor.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1584;
import net.selvetor.UnstableConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public class MixinMobEntity {
    /**
     * Runs on every method_5773 call at HEAD, not only at spawn, so mobs that move past the line
     * are removed too.
     */
    @Inject(method = "method_5773", at = @At("HEAD"))
    private void unstableGen$cancelFarlandsSpawns(CallbackInfo ci) {
        class_1297 entity = (class_1297) (Object) this;
        if (entity.method_73183().method_8608()) return;
        // Setting mobsSpawnFarlands keeps every mob. This is checked after the method_8608 return.
        if (UnstableConfig.getInstance().mobsSpawnFarlands) return;
        // This threshold is 12,550,000, which is 821 lower than the 12,550,821 used elsewhere, so
        // mobs in that gap are also removed.
        if (entity instanceof class_1308) {
            class_1308 mob = (class_1308) entity;
            
            // Check if the mob is past the farlands threshold (static ~12.55M boundary)
            if (Math.abs(mob.method_23317()) >= 12550000 || Math.abs(mob.method_23321()) >= 12550000) {
                
                // 1. Persistence check: don't discard named mobs (nametags)
                if (mob.method_16914()) return;
                
                // 2. Persistence check: don't discard tamed animals
                if (mob instanceof class_1321 && ((class_1321) mob).method_6181()) return;
                
                // 3. Persistence check: leashed mobs are safe
                if (mob.method_60953()) return;
                
                // 4. Mobs of this type are kept at |Z| >= 12.6M
                if (mob instanceof class_1584 && Math.abs(mob.method_23321()) >= 12600000) {
                    return;
                }
                
                // Remove the mob
                mob.method_31472();
            }
        }
    }
}
