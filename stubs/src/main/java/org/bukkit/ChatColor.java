// Stand-in of Bukkit's ChatColor for the host stand-in: each colour prints as its section-sign code.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GOLD('6'), GREEN('a'), RED('c'), WHITE('f'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
