// Stand-in for the Bukkit API: what a plug-in's plugin.yml says of it.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Reader reader) {
        Map<String, Object> loaded = new Yaml().load(reader);
        // No required key is checked here, so a plugin.yml without name, version or main still
        // loads and those getters give the text "null"; Bukkit throws InvalidDescriptionException
        // for such a file.
        this.yaml = loaded != null ? loaded : new LinkedHashMap<>();
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this.yaml = new LinkedHashMap<>(Map.of("name", name, "version", version, "main", main));
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (yaml.get("author") != null) {
            authors.add(String.valueOf(yaml.get("author")));
        }
        if (yaml.get("authors") instanceof List<?> list) {
            list.forEach(author -> authors.add(String.valueOf(author)));
        }
        return authors;
    }

    /** Command name to its settings (usage, description, ...). */
    public Map<String, Map<String, Object>> getCommands() {
        return sections("commands");
    }

    /** Permission name to its settings (default: op, true, false or not op). */
    public Map<String, Map<String, Object>> getPermissions() {
        return sections("permissions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> sections(String key) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (yaml.get(key) instanceof Map<?, ?> map) {
            map.forEach((name, value) -> result.put(String.valueOf(name),
                    value instanceof Map<?, ?> settings ? (Map<String, Object>) settings : Map.of()));
        }
        return result;
    }
}
