// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit.inventory;

import org.bukkit.Material;

public record ItemStack(Material type) {

    public Material getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.name();
    }
}
