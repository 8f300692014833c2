package net.syvotro.donutShop.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Fluent item construction. Names and lore lines are colorized.
 */
public class ItemBuilder {

    private final ItemStack item;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
    }

    /**
     * Reads material (STONE when missing or unknown), amount (default 1), display-name and lore.
     */
    public static ItemBuilder fromConfig(ConfigurationSection section) {
        Material material = Material.matchMaterial(section.getString("material", "STONE"));
        ItemBuilder builder = new ItemBuilder(material != null ? material : Material.STONE)
                .amount(section.getInt("amount", 1));
        if (section.contains("display-name")) {
            builder.name(section.getString("display-name"));
        }
        if (section.contains("lore")) {
            builder.lore(section.getStringList("lore"));
        }
        return builder;
    }

    /** getItemMeta() is a copy, so each change is written back. AIR has no meta and is skipped. */
    private ItemBuilder editMeta(Consumer<ItemMeta> edit) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            edit.accept(meta);
            item.setItemMeta(meta);
        }
        return this;
    }

    public ItemBuilder name(String name) {
        return editMeta(meta -> meta.setDisplayName(TextFormatter.colorize(name)));
    }

    public ItemBuilder lore(List<String> lore) {
        List<String> colored = new ArrayList<>();
        for (String line : lore) {
            colored.add(TextFormatter.colorize(line));
        }
        return editMeta(meta -> meta.setLore(colored));
    }

    public ItemBuilder amount(int amount) {
        item.setAmount(amount);
        return this;
    }

    public ItemBuilder skullOwner(OfflinePlayer owner) {
        return editMeta(meta -> {
            if (meta instanceof SkullMeta skull) {
                skull.setOwningPlayer(owner);
            }
        });
    }

    public ItemStack build() {
        return item;
    }
}
