package net.syvotro.donutShop.config;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syvotro.donutShop.DonutShop;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads the YAML files under the data folder and hands them out. Each file is loaded once and the
 * same object is returned until the next loadConfigs(), so in-memory edits stay visible. A file
 * that does not exist gives null.
 */
public class ConfigManager {

    /** Files read again on every loadConfigs(); other files load on first use. */
    private static final List<String> FIXED_FILES = List.of(
            "Shop/config.yml",
            "Sell/config.yml",
            "Shards/config.yml",
            "Shards/messages.yml",
            "Shards/sounds.yml",
            "Shards/shop.yml"
    );

    private final DonutShop plugin;
    /** Loaded files keyed by their path relative to the data folder. */
    private final Map<String, FileConfiguration> configs = new HashMap<>();

    public ConfigManager(DonutShop plugin) {
        this.plugin = plugin;
        loadConfigs();
    }

    /**
     * Drops every loaded file and reads the fixed ones again from disk.
     */
    public void loadConfigs() {
        configs.clear();
        for (String path : FIXED_FILES) {
            get(path);
        }
    }

    private FileConfiguration get(String path) {
        FileConfiguration config = configs.get(path);
        if (config == null) {
            File file = new File(plugin.getDataFolder(), path);
            if (!file.isFile()) return null;
            config = YamlConfiguration.loadConfiguration(file);
            configs.put(path, config);
        }
        return config;
    }

    public FileConfiguration getShopConfig() {
        return get("Shop/config.yml");
    }

    /** The name is the file name as written in Shop/config.yml, e.g. "food-shop.yml". */
    public FileConfiguration getCategoryConfig(String name) {
        return get("Shop/categories/" + name);
    }

    public FileConfiguration getSellConfig() {
        return get("Sell/config.yml");
    }

    public FileConfiguration getShardConfig() {
        return get("Shards/config.yml");
    }

    public boolean hasShardConfig() {
        return getShardConfig() != null;
    }

    /** A file directly under Shards/, e.g. "messages.yml" or "sounds.yml". */
    public FileConfiguration getShardRootConfig(String name) {
        return get("Shards/" + name);
    }

    public FileConfiguration getShardShopConfig() {
        return get("Shards/shop.yml");
    }

    public FileConfiguration getShardCategoryConfig(String name) {
        return get("Shards/Categories/" + name);
    }
}
