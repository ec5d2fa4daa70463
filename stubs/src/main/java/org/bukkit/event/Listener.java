// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit.event;

public interface Listener {
}
