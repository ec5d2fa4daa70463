// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(JavaPlugin plugin, String key) {
        this(plugin.getPluginMeta().getName().toLowerCase(Locale.ROOT), key);
    }
}
