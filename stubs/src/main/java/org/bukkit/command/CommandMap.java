// Stand-in of Bukkit's CommandMap for the host stand-in: commands by name, alias and prefixed name.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

public final class CommandMap {
    private final Map<String, Command> commands = new HashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        commands.put(fallbackPrefix + ":" + command.getName(), command);
        command.getAliases().forEach(alias -> commands.putIfAbsent(alias, command));
        return commands.putIfAbsent(command.getName(), command) == null;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }
}
