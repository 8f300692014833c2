// Stand-in for the Bukkit API: an entity is about to pick up an item from the ground.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

public class EntityPickupItemEvent extends CancellableEvent {
    private final LivingEntity entity;
    private final ItemStack item;

    public EntityPickupItemEvent(LivingEntity entity, ItemStack item) {
        this.entity = entity;
        this.item = item;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    /** The picked-up stack (the real API hands the item entity instead). */
    public ItemStack getItemStack() {
        return item;
    }
}
