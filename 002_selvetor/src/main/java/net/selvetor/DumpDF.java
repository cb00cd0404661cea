/*
 * Registers a SERVER_STARTED listener that prints each key's identifier in the registry selected
 * by class_7924.field_41240. Each key gets one "DF: " line, and banner lines frame the output.
 */
package net.selvetor;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_7924;

public class DumpDF implements ModInitializer {
    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            System.out.println("===== DUMPING DENSITY FUNCTIONS =====");
            server.method_30611().method_30530(class_7924.field_41240)
                    .method_42021()
                    .forEach(key -> System.out.println("DF: " + key.method_29177().toString()));
            System.out.println("=====================================");
        });
    }
}
