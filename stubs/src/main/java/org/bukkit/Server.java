// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final World world = new World(this);
    private final PluginManager pluginManager = new PluginManager();
    private final AsyncScheduler asyncScheduler = new AsyncScheduler();
    private final Map<String, Player> online = new ConcurrentHashMap<>();
    private final Map<String, PlayerInventory> inventories = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(Component message) {
            System.out.println("console <- " + PlainTextComponentSerializer.plainText().serialize(message));
        }
    };

    public Server(File folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public void load() throws ReflectiveOperationException {
        Map<String, Object> yml = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) yml.get("name");
        ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet().forEach(c -> commands.put(c, new Command()));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
        PluginMeta meta = new PluginMeta(name, String.valueOf(yml.get("version")), (List<String>) yml.getOrDefault("authors", List.of()));
        plugin.init(this, meta, new File(folder, "plugins/" + name), commands);
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    public Player join(String name, String... permissions) {
        PlayerInventory inventory = inventories.computeIfAbsent(name, n -> new PlayerInventory());
        Player player = new Player(new Location(world, 0, 64, 0), name, Set.copyOf(Arrays.asList(permissions)), inventory);
        online.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getName());
    }

    public void dispatch(CommandSender sender, String line) {
        if (sender instanceof Player player) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line);
            pluginManager.callEvent(event);
            if (event.isCancelled()) return;
        }
        String[] words = words(line);
        // Only bare labels from plugin.yml are looked up, so aliases and a namespaced
        // plugin:command label, which Bukkit also resolves, are unknown here.
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return;
        }
        // The result of onCommand is ignored, while Bukkit sends the command's usage text when it
        // returns false.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> complete(CommandSender sender, String line) {
        String[] words = words(line);
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A command line without its slash: the label, then the arguments split on spaces. */
    private static String[] words(String line) {
        return line.replaceFirst("^/", "").split(" ", -1);
    }

    public Player getPlayer(String name) {
        return online.get(name);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public AsyncScheduler getAsyncScheduler() {
        return asyncScheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return online.values();
    }

    public List<World> getWorlds() {
        return List.of(world);
    }
}
