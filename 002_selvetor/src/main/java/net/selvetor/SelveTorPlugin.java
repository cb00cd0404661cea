/*
 * Sets up the plugin when the server enables it. It stores a static instance and registers
 * WorldGeneratorHook and AmplifiedRegionListener as event listeners. It then asks the hook to swap
 * the generators of the normal and nether worlds that are already loaded. After that it registers
 * two commands and starts two repeating tasks: one moves players between survival and adventure
 * mode around nether Y 0, and the other drains queued work from SpokelandsBridgesTerrain. Setup
 * and command registration each sit in their own try block, so a failure in one does not stop the
 * later steps.
 */
package net.selvetor;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class SelveTorPlugin extends JavaPlugin {

    /**
     * The custom amplified region occupies the X range [64000, 1500000].
     */
    public static final int AMPLIFIED_MIN_X = 64000;
    public static final int AMPLIFIED_MAX_X = 1500000;

    /**
     * Assigned in onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static SelveTorPlugin instance;

    @Override
    public void onEnable() {
        instance = this;

        getLogger().info("AmplifiedRegion v" + getDescription().getVersion() + " starting...");
        getLogger().info("Zone: X=" + AMPLIFIED_MIN_X + " to X=" + AMPLIFIED_MAX_X
                + " \u2192 minecraft:amplified");

        try {
            WorldGeneratorHook hook = new WorldGeneratorHook(getLogger(), AMPLIFIED_MIN_X, AMPLIFIED_MAX_X);
            getServer().getPluginManager().registerEvents(hook, this);
            getServer().getPluginManager().registerEvents(new AmplifiedRegionListener(this), this);

            // Only worlds loaded at enable time are handled here; worlds with other environments,
            // such as the end, are skipped.
            for (World world : getServer().getWorlds()) {
                if (world.getEnvironment() == World.Environment.NORMAL) {
                    hook.swapGenerator(world);
                } else if (world.getEnvironment() == World.Environment.NETHER) {
                    hook.swapNetherGenerator(world);
                }
            }
        } catch (Exception e) {
            getLogger().severe("Failed to initialise AmplifiedRegion: " + e);
            e.printStackTrace();
        }

        try {
            // The first argument is the fallback prefix, so the command also answers to
            // "/selvetor:selvetor".
            getServer().getCommandMap().register("amplifiedregion", new AmplifiedInfoCommand(this));
            getServer().getCommandMap().register("selvetor", new SelveTorCommand(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on the main thread every 10 ticks, with the first run 10 ticks after enable.
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : getServer().getOnlinePlayers()) {
                // The metadata flag marks only players this task switched, so a player who was
                // already in adventure mode is never moved to survival later.
                if (player.getWorld().getEnvironment() == World.Environment.NETHER && player.getLocation().getY() < 0) {
                    if (player.getGameMode() == GameMode.SURVIVAL) {
                        player.setGameMode(GameMode.ADVENTURE);
                        player.setMetadata("UnderworldAdventure", new FixedMetadataValue(this, true));
                    }
                } else {
                    if (player.hasMetadata("UnderworldAdventure")) {
                        // If the player's mode changed again in the meantime, for example to
                        // creative, the mode is kept and only the flag is cleared.
                        if (player.getGameMode() == GameMode.ADVENTURE) {
                            player.setGameMode(GameMode.SURVIVAL);
                        }
                        player.removeMetadata("UnderworldAdventure", this);
                    }
                }
            }
        }, 10L, 10L);

        // Runs queued terrain tasks on the main server thread once per tick. The counter is raised
        // after each run, so at most 51 tasks run per tick, and any remaining tasks wait for the
        // next tick.
        getServer().getScheduler().runTaskTimer(this, () -> {
            int count = 0;
            Runnable task;
            while ((task = net.selvetor.farlands.SpokelandsBridgesTerrain.SERVER_TASKS.poll()) != null) {
                task.run();
                if (++count > 50) break;
            }
        }, 1L, 1L);

        getLogger().info("AmplifiedRegion enabled.");
    }

    @Override
    public void onDisable() {
        getLogger().info("AmplifiedRegion disabled.");
    }

    public static SelveTorPlugin getInstance() {
        return instance;
    }

}
