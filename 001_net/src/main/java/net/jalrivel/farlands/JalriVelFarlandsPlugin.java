/*
 * Plugin entry point that checks the server's Bukkit version and loads configuration into
 * FarlandsConfig. It then installs the generator bridge on worlds and wires one command handler to
 * both commands.
 */
package net.jalrivel.farlands;

import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public final class JalriVelFarlandsPlugin extends JavaPlugin {
	private FarlandsBridge bridge;
	private SchedulerAdapter scheduler;

	@Override
	public void onEnable() {
		VersionSupport.Requirement version = VersionSupport.check(getServer().getBukkitVersion());
		if (!version.supported()) {
			getLogger().severe("Unsupported Bukkit API version: " + getServer().getBukkitVersion());
			getLogger().severe("Supported versions: 1.21.x, 26.1.x, and 26.2.x.");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}

		// Configuration must be loaded before the bridge is used, because install consults
		// FarlandsConfig for enabled worlds. saveDefaultConfig writes config.yml only when the
		// file does not already exist.
		saveDefaultConfig();
		FarlandsConfig.load(getConfig());
		this.bridge = new FarlandsBridge(this);
		this.scheduler = new SchedulerAdapter(this);
		getServer().getPluginManager().registerEvents(new WorldLoadListener(bridge), this);
		for (World world : getServer().getWorlds()) {
			bridge.install(world);
		}
		FarlandsCommand command = new FarlandsCommand(this, scheduler);
		getCommand("uf").setExecutor(command);
		getCommand("uf").setTabCompleter(command);
		getCommand("unstablefarland").setExecutor(command);
		getCommand("unstablefarland").setTabCompleter(command);
		getLogger().info("JalriVel Farlands enabled for " + version.family() + " (StartX: " + FarlandsConfig.getStartX() + ").");
	}

	public void reloadPluginConfig() {
		reloadConfig();
		// After reloading, install runs again on every loaded world, so worlds newly listed in the
		// configuration get the generator.
		FarlandsConfig.load(getConfig());
		for (World world : getServer().getWorlds()) {
			bridge.install(world);
		}
	}

	@Override
	public void onDisable() {
		// scheduler is still null when onEnable returned early on an unsupported version.
		if (scheduler != null) {
			scheduler.cancelAll();
		}
		getLogger().info("JalriVel Farlands disabled.");
	}
}
