// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    boolean hasPermission(String permission);

    void sendMessage(Component message);
}
