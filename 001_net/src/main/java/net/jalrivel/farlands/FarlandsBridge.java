/*
 * Connects the plugin to a generator hook class that is looked up by name at runtime. The
 * constructor builds the hook once and registers it for events when it is a Listener. install
 * later calls the hook's swapGenerator method on each world that qualifies. Failing to build the
 * hook is fatal, while a failed swap is only logged.
 */
package net.jalrivel.farlands;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.World;
import org.bukkit.event.Listener;

final class FarlandsBridge {
	private static final int AMPLIFIED_MIN_X = 64_000;
	private static final int AMPLIFIED_MAX_X = 1_500_000;

	private final JalriVelFarlandsPlugin plugin;
	private final Object hook;
	private final Method swapGenerator;
	private final Set<String> installedWorlds = ConcurrentHashMap.newKeySet();

	FarlandsBridge(JalriVelFarlandsPlugin plugin) {
		this.plugin = plugin;
		try {
			// The generator hook is loaded reflectively from the bundled generation package.
			Class<?> hookClass = Class.forName("net.selvetor.WorldGeneratorHook");
			Constructor<?> constructor = hookClass.getConstructor(Logger.class, int.class, int.class);
			// The hook receives the plugin logger and then these two bounds as its second and
			// third arguments, matching the Logger, int, int constructor looked up above.
			this.hook = constructor.newInstance(plugin.getLogger(), AMPLIFIED_MIN_X, AMPLIFIED_MAX_X);
			this.swapGenerator = hookClass.getMethod("swapGenerator", World.class);
			if (hook instanceof Listener listener) {
				plugin.getServer().getPluginManager().registerEvents(listener, plugin);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Unable to initialise extracted Farlands hook", e);
		}
	}

	void install(World world) {
		// Only NORMAL-environment worlds qualify, and worlds whose names start with this prefix
		// are skipped, so the hook is never applied to them.
		if (world.getEnvironment() != World.Environment.NORMAL || world.getName().startsWith("__amplified_src_")) {
			return;
		}
		if (!FarlandsConfig.isWorldEnabled(world.getName())) {
			return;
		}
		try {
			swapGenerator.invoke(hook, world);
			installedWorlds.add(world.getUID().toString());
		} catch (ReflectiveOperationException e) {
			plugin.getLogger().log(Level.SEVERE, "Failed to install Farlands generator for " + world.getName(), e);
		}
	}
}
