/*
 * Runs the plug-in's admin command, whose only action is reload: the single argument reload, in
 * any case, reloads the plug-in for senders with combatblock.reload, and tab completion offers
 * just that word.
 */
package de.talnetia.combat;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class CombatCommand implements CommandExecutor, TabCompleter {

    private final CombatPlugin plugin;

    public CombatCommand(CombatPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Usage comes before the permission check, so a sender without permission who gives no
        // argument or a wrong one sees usage, not a denial.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(plugin.usageMessage(label));
            return true;
        }
        if (!sender.hasPermission("combatblock.reload")) {
            sender.sendMessage(plugin.noPermissionMessage());
            return true;
        }

        plugin.reload();
        sender.sendMessage(plugin.reloadSuccessMessage());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty first word also matches, so reload is offered.
        if (args.length == 1 && "reload".startsWith(args[0].toLowerCase(Locale.ROOT))) return List.of("reload");
        return List.of();
    }
}
