// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

/** Slots 0-35 storage (slot 0 is the main hand), 36-39 armour, 40 off hand. Empty slots are null. */
public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[41];

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void setContents(ItemStack[] items) {
        clear();
        // Longer arrays are cut here; Bukkit throws IllegalArgumentException.
        System.arraycopy(items, 0, slots, 0, Math.min(items.length, slots.length));
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(slots, 36, 40);
    }

    public ItemStack getItemInMainHand() {
        return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
    }
}
