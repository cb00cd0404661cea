// Stand-in of Paper's BootstrapContext for the host stand-in.
package io.papermc.paper.plugin.bootstrap;

public interface BootstrapContext extends PluginProviderContext {
}
