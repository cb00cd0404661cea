// Stand-in of Bukkit's ConfigurationSection for the host stand-in: values under dotted paths, read
// from the maps that SnakeYAML gives.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigurationSection {
    protected Map<?, ?> values;

    protected ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    private Object get(String path) {
        Object current = values;
        for (String key : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) {
                return null;
            }
            current = map.get(key);
        }
        return current;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : String.valueOf(value);
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            // Every element is converted, maps and nulls included, where Bukkit keeps only strings
            // and primitive wrappers.
            list.forEach(value -> result.add(String.valueOf(value)));
        }
        return result;
    }
}
