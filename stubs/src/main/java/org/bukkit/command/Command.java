// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit.command;

public class Command {

    /**
     * Null until set, whereas Bukkit's plug-in commands start with their owning plug-in as
     * executor.
     */
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }

    public void setTabCompleter(TabCompleter completer) {
        tabCompleter = completer;
    }
}
