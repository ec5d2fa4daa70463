// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
}
