/*
 * After method_14570 returns for a joining player, sends a five-line chat greeting the first time
 * that player's UUID is seen. It then adds the UUID to UnstableConfig's seenPlayers and saves the
 * config, so later joins by the same UUID skip the greeting.
 */
package net.selvetor.mixin;

import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_8792;
import net.selvetor.UnstableConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3324.class)
public class MixinPlayerManager {
    @Inject(method = "method_14570", at = @At("RETURN"))
    private void unstableGen$welcomeMessage(class_2535 connection, class_3222 player,
            class_8792 data, CallbackInfo ci) {
        // The UUID is kept in its string form, so seenPlayers is matched by text rather than by
        // UUID objects.
        String uuid = player.method_5667().toString();
        UnstableConfig config = UnstableConfig.getInstance();
        if (!config.seenPlayers.contains(uuid)) {
            player.method_7353(class_2561.method_43470(""), false);
            player.method_7353(class_2561.method_43470("  §d✦ §d§lUNSTABLE GENERATION §r§7(v1.0.7) §8| §7by §dExampleAuthor"), false);
            player.method_7353(class_2561.method_43470("  §7  Exploring §f• §dGreat Sea, Farlands, Underworld, Spokelands, The Mist"), false);
            player.method_7353(class_2561.method_43470("  §7  Support §f• §d§nchannel.example/@exampleauthor"), false);
            player.method_7353(class_2561.method_43470(""), false);
            // The UUID is recorded only after all five lines are sent, and the config is saved
            // right away, so the new entry is written out without waiting for any other save.
            config.seenPlayers.add(uuid);
            UnstableConfig.save();
        }
    }
}
