// Stand-in of Bukkit's Plugin for the host stand-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();

    Logger getLogger();

    File getDataFolder();

    String getName();

    boolean isEnabled();
}
