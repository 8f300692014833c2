// Stand-in for the Bukkit API: an enchantment kind, only as far as an item can carry it.
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment PROTECTION = new Enchantment("protection");

    private final String key;

    private Enchantment(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
