// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
