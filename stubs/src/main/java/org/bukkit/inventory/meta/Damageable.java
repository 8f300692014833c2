// Stand-in for the Bukkit API: the view of an item's meta that holds its durability damage.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);
}
