// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit.inventory;

import java.util.Arrays;

public class EntityEquipment {

    private ItemStack[] armor = new ItemStack[4];
    private ItemStack mainHand;

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public void setArmorContents(ItemStack[] items) {
        armor = items.clone();
    }

    public ItemStack getItemInMainHand() {
        // This gives null until a hand item is set, while Paper gives an air stack instead.
        return mainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        mainHand = item;
    }

    @Override
    public String toString() {
        return "armour " + Arrays.toString(armor) + ", main hand " + mainHand;
    }
}
