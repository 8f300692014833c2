/*
 * Maintains a worth line in item lore that shows an item's sell value. refreshFormat reads the
 * line's format from the sell config and caches the plain text before and after %worth% as a
 * prefix and suffix. isWorthLine recognises lore lines by that prefix and suffix. updateLore adds,
 * updates or removes the line from the sell data, stripWorthLore removes it, and
 * isSimilarWithoutWorth compares two items as if neither had it. The public methods refresh the
 * format before matching, so config edits apply on the next call.
 */
package net.syvotro.donutShop.utils;

import java.util.ArrayList;
import java.util.List;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.sell.SellManager;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemLoreManager {

    private static final String DEFAULT_FORMAT = "&7Worth: &a$%worth%";

    /**
     * Format string the prefix and suffix were last computed from; an unchanged format skips
     * recomputation.
     */
    private static String cachedFormat;
    private static String cachedPrefix;
    private static String cachedSuffix;
    private static boolean cachedUsable;
    /**
     * Keeps the unusable-format error to a single log entry, however often the format is re-read.
     */
    private static boolean warnedUnusable;

    private static void refreshFormat() {
        String format = DonutShop.getInstance().getConfigManager()
                .getSellConfig().getString("item-worth-lore", DEFAULT_FORMAT);
        if (format != null && format.equals(cachedFormat)) return;
        cachedFormat = format;

        // Matching works on text without colour codes; for a stripped format of "Worth: $%worth%"
        // the prefix is "Worth: $" and the suffix is empty.
        String raw = ChatColor.stripColor(TextFormatter.colorize(format == null ? DEFAULT_FORMAT : format));
        int marker = raw.indexOf("%worth%");
        // A format without %worth% is matched as a fixed line on its whole text.
        if (marker < 0) {
            cachedPrefix = raw.trim();
            cachedSuffix = "";
        } else {
            cachedPrefix = raw.substring(0, marker).trim();
            cachedSuffix = raw.substring(marker + "%worth%".length()).trim();
        }

        // With both parts empty every line would match, so the feature is switched off instead.
        cachedUsable = !cachedPrefix.isEmpty() || !cachedSuffix.isEmpty();
        if (!cachedUsable && !warnedUnusable) {
            warnedUnusable = true;
            DonutShop.getInstance().getLogger().severe("Sell/config.yml 'item-worth-lore' is just %worth% with no"
                    + " surrounding text, so the worth line cannot be identified or removed again. The live worth"
                    + " lore is disabled. Add literal text, e.g. \"&7Worth: &a$%worth%\".");
        }
    }

    /**
     * A line matches when its colourless, trimmed text starts with the prefix and ends with the
     * suffix; an empty part is not tested. It is called only once the format is known to be
     * usable.
     */
    private static boolean isWorthLine(String line) {
        String plain = ChatColor.stripColor(line).trim();
        if (!cachedPrefix.isEmpty() && !plain.startsWith(cachedPrefix)) return false;
        if (!cachedSuffix.isEmpty() && !plain.endsWith(cachedSuffix)) return false;
        return true;
    }

    /**
     * Finds the first matching line only; later duplicates are left alone.
     */
    private static int indexOfWorthLine(List<String> lore) {
        for (int i = 0; i < lore.size(); i++) {
            if (isWorthLine(lore.get(i))) return i;
        }
        return -1;
    }

    /**
     * Returns true when the lore changed. With sell data, the worth is pricePerUnit times stack
     * amount, e.g. 2.5 × 64 = 160. That line replaces a differing worth line or is appended at the
     * end. Without sell data, any worth line is removed.
     */
    public static boolean updateLore(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;
        refreshFormat();
        if (!cachedUsable) return false;

        SellManager.SellItemData data = DonutShop.getInstance().getSellManager().getSellItemData(item.getType());
        // An item with no meta and no sell data has nothing to add or remove.
        if (!item.hasItemMeta() && data == null) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        int existingIndex = indexOfWorthLine(lore);
        boolean changed = false;

        if (data != null) {
            double totalWorth = data.getPricePerUnit() * item.getAmount();
            String expectedLine = TextFormatter.colorize(cachedFormat.replace("%worth%", TextFormatter.formatNumber(totalWorth)));
            if (existingIndex != -1) {
                if (!lore.get(existingIndex).equals(expectedLine)) {
                    lore.set(existingIndex, expectedLine);
                    changed = true;
                }
            } else {
                lore.add(expectedLine);
                changed = true;
            }
        } else if (existingIndex != -1) {
            lore.remove(existingIndex);
            changed = true;
        }

        if (changed) {
            // An emptied lore list is stored as null, and the meta, being a copy, has to be
            // written back for the change to appear.
            meta.setLore(lore.isEmpty() ? null : lore);
            item.setItemMeta(meta);
        }

        return changed;
    }

    /**
     * Removes the first worth line in place and reports whether one was found; nothing changes
     * while the format is unusable.
     */
    public static boolean stripWorthLore(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasLore()) return false;
        refreshFormat();
        if (!cachedUsable) return false;

        List<String> lore = meta.getLore();
        int index = indexOfWorthLine(lore);
        if (index == -1) return false;
        lore.remove(index);
        meta.setLore(lore.isEmpty() ? null : lore);
        item.setItemMeta(meta);
        return true;
    }

    /**
     * Works on clones so neither argument is modified; isSimilar then compares type and meta but
     * not amount.
     */
    public static boolean isSimilarWithoutWorth(ItemStack item1, ItemStack item2) {
        if (item1 == null || item2 == null) return false;
        if (item1.getType() != item2.getType()) return false;
        ItemStack clone1 = item1.clone();
        ItemStack clone2 = item2.clone();
        stripWorthLore(clone1);
        stripWorthLore(clone2);
        return clone1.isSimilar(clone2);
    }
}
