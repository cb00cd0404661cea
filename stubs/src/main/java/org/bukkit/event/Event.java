// Stand-in of Bukkit's Event for the host stand-in.
package org.bukkit.event;

public abstract class Event {
}
