// Stand-in for the Bukkit API: the materials that the plug-in and its shipped YAML files name,
// with their vanilla maximum stack sizes.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, COBBLESTONE, GLASS, DIRT, SAND, GRASS_BLOCK, OAK_LOG, OAK_PLANKS, PAPER, BOOK,
    BOOKSHELF, GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
    YELLOW_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, PLAYER_HEAD, END_STONE, CHORUS_FRUIT,
    OBSIDIAN, COOKED_BEEF, BREAD, GOLDEN_APPLE, NETHERRACK, BLAZE_ROD, BLAZE_POWDER, GLOWSTONE,
    QUARTZ, NETHER_WART, ARROW, WHEAT, CARROT, POTATO, SUGAR_CANE, COD, SALMON, TROPICAL_FISH,
    ROTTEN_FLESH, BONE, GUNPOWDER, STRING, DIAMOND, IRON_INGOT, GOLD_INGOT, COAL, EMERALD,
    GLASS_BOTTLE, AMETHYST_SHARD, BARRIER, HOPPER, COMPASS, CLOCK, EXPERIENCE_BOTTLE, CHEST,
    NETHER_STAR, SUNFLOWER,
    ENDER_PEARL(16), SNOWBALL(16), EGG(16), OAK_SIGN(16),
    DIAMOND_SWORD(1), DIAMOND_CHESTPLATE(1), DIAMOND_HELMET(1), IRON_HELMET(1), IRON_CHESTPLATE(1),
    IRON_PICKAXE(1), DIAMOND_PICKAXE(1), TOTEM_OF_UNDYING(1), ENCHANTED_BOOK(1), POTION(1),
    SHULKER_BOX(1), ELYTRA(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Accepts "diamond", "DIAMOND", "minecraft:diamond" or "golden apple"; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
