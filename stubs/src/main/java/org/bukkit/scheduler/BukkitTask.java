// Stand-in of Bukkit's BukkitTask for the host stand-in.
package org.bukkit.scheduler;

public interface BukkitTask {
    boolean isCancelled();

    void cancel();
}
