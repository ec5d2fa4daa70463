// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit;

public enum Material {
    AIR, STONE, BREAD, GOLDEN_APPLE, ENDER_PEARL, ARROW, BOW, SHIELD, DIAMOND, IRON_SWORD, DIAMOND_SWORD,
    IRON_BOOTS, IRON_LEGGINGS, IRON_CHESTPLATE, IRON_HELMET, DIAMOND_BOOTS, DIAMOND_LEGGINGS, DIAMOND_CHESTPLATE, DIAMOND_HELMET;

    public boolean isItem() {
        return this != AIR;
    }
}
