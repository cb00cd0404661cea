// Stand-in of Bukkit's NamespacedKey for the host stand-in.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
