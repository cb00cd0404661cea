// Stand-in of Bukkit's Command for the host stand-in.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private final String description;
    private final String usageMessage;
    private final List<String> aliases;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.description = description;
        this.usageMessage = usageMessage;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** No completions unless a command gives its own. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Bukkit's default instead offers the online player names that start with the last
        // argument.
        return List.of();
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }
}
