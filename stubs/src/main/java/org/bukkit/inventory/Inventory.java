// Stand-in for the Bukkit API: a fixed number of slots holding item stacks (null is empty).
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        if (size < 0 || size > 54 || size % 9 != 0 && size != 5) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    /** The live stacks, in a new array. */
    public ItemStack[] getContents() {
        return slots.clone();
    }

    /**
     * Adds copies of the stacks, topping up similar stacks first and then filling empty slots, each
     * up to the material's stack size. What does not fit comes back, keyed by argument index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int remaining = item.getAmount();
            int max = item.getMaxStackSize();
            for (int pass = 0; pass < 2 && remaining > 0; pass++) {
                for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                    ItemStack present = slots[slot];
                    if (pass == 0 && present != null && present.isSimilar(item) && present.getAmount() < max) {
                        int moved = Math.min(remaining, max - present.getAmount());
                        present.setAmount(present.getAmount() + moved);
                        remaining -= moved;
                    } else if (pass == 1 && present == null) {
                        ItemStack placed = item.clone();
                        placed.setAmount(Math.min(remaining, max));
                        slots[slot] = placed;
                        remaining -= placed.getAmount();
                    }
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
