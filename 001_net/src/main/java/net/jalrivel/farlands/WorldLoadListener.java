package net.jalrivel.farlands;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;

/**
 * Hands each world loaded after enable to the bridge, which decides whether it gets the hook.
 */
final class WorldLoadListener implements Listener {
	private final FarlandsBridge bridge;

	WorldLoadListener(FarlandsBridge bridge) {
		this.bridge = bridge;
	}

	@EventHandler
	public void onWorldLoad(WorldLoadEvent event) {
		bridge.install(event.getWorld());
	}
}
