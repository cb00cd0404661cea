// Stand-in of Bukkit's PluginDescriptionFile for the host stand-in: what a plug-in's descriptor
// (plugin.yml or paper-plugin.yml) says.
package org.bukkit.plugin;

import java.util.List;

public record PluginDescriptionFile(String getName, String getVersion, String getMain, String bootstrapper,
                                    List<String> commands) {
}
