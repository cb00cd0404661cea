// Stand-in of Paper's PluginProviderContext for the host stand-in.
package io.papermc.paper.plugin.bootstrap;

public interface PluginProviderContext {
}
