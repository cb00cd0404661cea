// Stand-in of Bukkit's PluginManager for the host stand-in: listeners are the @EventHandler
// methods of registered objects, called in priority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, int priority) {
    }

    private final List<Handler> handlers = new ArrayList<>();
    private final Consumer<Plugin> disabler;

    /** disabler disables one plug-in as the server does. */
    public PluginManager(Consumer<Plugin> disabler) {
        this.disabler = disabler;
    }

    /**
     * Unlike Bukkit, this accepts a plug-in that is not enabled and scans only public methods, so
     * non-public handlers that Bukkit would call are never registered.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation.priority().ordinal()));
            }
        }
        handlers.sort(Comparator.comparingInt(Handler::priority));
    }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    handler.plugin().getLogger().severe("Could not pass " + event.getClass().getSimpleName() + ": "
                            + (e.getCause() == null ? e : e.getCause()));
                }
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
        disabler.accept(plugin);
    }
}
