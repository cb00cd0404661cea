package net.jalrivel.farlands;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Runs the plugin's player actions as tasks on the server scheduler.
 */
final class SchedulerAdapter {
	private final JalriVelFarlandsPlugin plugin;

	SchedulerAdapter(JalriVelFarlandsPlugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * The teleport happens on the next tick, not during the command.
	 */
	void teleport(Player player, Location location) {
		plugin.getServer().getScheduler().runTask(plugin, () -> player.teleport(location));
	}

	void cancelAll() {
		plugin.getServer().getScheduler().cancelTasks(plugin);
	}
}
