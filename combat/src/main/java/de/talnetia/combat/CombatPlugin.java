/*
 * Keeps a per-player combat deadline, loads messages and settings from the config, and wires up
 * the listener, the NPC manager, the command and a once-per-second task. tag writes a deadline of
 * now plus the configured duration, and isInCombat, remainingSeconds and expireIfDone read it. The
 * repeating task runs on the async scheduler and hands each player action to that player's own
 * scheduler, which is why the deadline map is concurrent. Config values are loaded in onEnable
 * before anything reads them, and again on reload.
 */
package de.talnetia.combat;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CombatPlugin extends JavaPlugin {

    /**
     * Deadline in epoch milliseconds per player UUID. An entry stays after its deadline passes
     * until expireIfDone removes it, which is how expiry is noticed exactly once.
     */
    private final Map<UUID, Long> combatUntil = new ConcurrentHashMap<>();

    private long combatSeconds;

    private String msgTag;
    private String msgExpire;
    private String msgLogoutDeath;
    private String msgBlockedCommand;
    private String msgReloadSuccess;
    private String msgNoPermission;

    private final Set<String> blockedCommands = new HashSet<>();
    private String prefix;

    private boolean logoutKill;
    private boolean logoutNpc;
    private String npcName;
    private NPCManager npcManager;

    /**
     * Parses '&' color codes in configured text, for example "&c" for red.
     */
    private final LegacyComponentSerializer legacy = LegacyComponentSerializer.legacyAmpersand();

    private ScheduledTask actionBarTask;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Missing keys are filled in from the bundled defaults before the values are read, so
        // newly added settings already exist when loadConfigValues runs.
        updateConfig();
        loadConfigValues();

        getServer().getPluginManager().registerEvents(new CombatListener(this), this);

        npcManager = new NPCManager(this);
        getServer().getPluginManager().registerEvents(npcManager, this);

        // Every second, tagged players get their countdown action bar refreshed, and players whose
        // deadline has passed get one expiry message.
        actionBarTask = getServer().getAsyncScheduler().runAtFixedRate(this, t -> {
            for (Player p : getServer().getOnlinePlayers()) {
                UUID uuid = p.getUniqueId();
                if (isInCombat(uuid)) {
                    p.getScheduler().run(this, ignored -> p.sendActionBar(tagMessage(uuid)), null);
                } else {
                    // expireIfDone succeeds only once per expired entry, so the expiry message is
                    // not repeated on later ticks.
                    if (expireIfDone(uuid)) {
                        p.getScheduler().run(this, ignored -> p.sendMessage(expireMessage()), null);
                    }
                }
            }
        }, 1, 1, TimeUnit.SECONDS);

        CombatCommand cmd = new CombatCommand(this);
        // getCommand returns null when the command is not declared in the plugin description;
        // registration is then skipped.
        if (getCommand("combatblock") != null) {
            getCommand("combatblock").setExecutor(cmd);
            getCommand("combatblock").setTabCompleter(cmd);
        }

        logBanner(true);
    }

    @Override
    public void onDisable() {
        if (actionBarTask != null) actionBarTask.cancel();
        // Logout NPCs are dealt with at shutdown so none remain in the world holding a player's
        // items.
        if (npcManager != null) npcManager.removeAll();
        logBanner(false);
    }

    public void reload() {
        // reloadConfig rereads the file from disk, and the same fill-in-defaults and read steps as
        // onEnable follow.
        reloadConfig();
        updateConfig();
        loadConfigValues();
    }

    private void updateConfig() {
        YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                new InputStreamReader(getResource("config.yml"), StandardCharsets.UTF_8));
        FileConfiguration current = getConfig();

        boolean changed = false;
        // getKeys(true) walks nested paths such as "messages.tag" as well as their parent
        // sections. Only keys absent from the user's file are copied, so existing values are never
        // overwritten, and the file is saved only if something was added.
        for (String key : defaults.getKeys(true)) {
            if (!current.isSet(key)) {
                current.set(key, defaults.get(key));
                getLogger().info("Config updated: added missing key '" + key + "'");
                changed = true;
            }
        }

        if (changed) saveConfig();
    }

    private void loadConfigValues() {
        FileConfiguration c = getConfig();

        combatSeconds = c.getLong("combat-duration-seconds", 30);

        msgTag = c.getString("messages.tag", "Combat: %seconds%s");
        msgExpire = c.getString("messages.expire", "You are no longer in combat");
        msgLogoutDeath = c.getString("messages.logout-death", "Logged out during combat: Death");
        msgBlockedCommand = c.getString("messages.blocked-command", "Command blocked during combat");
        prefix = c.getString("messages.prefix", "&8[&cCombat&8]");
        msgReloadSuccess = c.getString("messages.reload-success", "Config reloaded");
        msgNoPermission = c.getString("messages.no-permission", "You don't have permission");

        logoutKill = c.getBoolean("logout-kill", true);
        logoutNpc = c.getBoolean("logout-npc", true);
        npcName = c.getString("npc-name", "&c%player% &7(Combat)");

        // The set is cleared first so that commands removed from the config stop being blocked
        // after a reload. Entries are normalized, for example "/Spawn " becomes "spawn", and blank
        // entries are skipped.
        blockedCommands.clear();
        for (String s : c.getStringList("blocked-commands")) {
            if (s == null) continue;
            String n = s.trim();
            if (n.isEmpty()) continue;

            if (n.startsWith("/")) n = n.substring(1);
            blockedCommands.add(n.toLowerCase(Locale.ROOT));
        }
    }

    public void tag(UUID uuid) {
        // Example: with 30 seconds the deadline is now plus 30000 ms. Tagging again overwrites the
        // old deadline.
        long until = System.currentTimeMillis() + (combatSeconds * 1000L);
        combatUntil.put(uuid, until);
    }

    public boolean isInCombat(UUID uuid) {
        Long until = combatUntil.get(uuid);
        if (until == null) return false;
        // The deadline instant itself still counts as in combat; expireIfDone uses a strict
        // less-than, so the two never hold at the same moment.
        return until >= System.currentTimeMillis();
    }

    public boolean expireIfDone(UUID uuid) {
        Long until = combatUntil.get(uuid);
        if (until == null) return false;
        if (until < System.currentTimeMillis()) {
            // The two-argument remove deletes the entry only if it still holds this deadline, so a
            // tag written concurrently is kept and false is returned.
            return combatUntil.remove(uuid, until);
        }
        return false;
    }

    public long remainingSeconds(UUID uuid) {
        Long until = combatUntil.get(uuid);
        if (until == null) return 0;
        long ms = until - System.currentTimeMillis();
        if (ms <= 0) return 0;
        // Rounds up, so 1 ms gives 1, 1000 ms gives 1 and 1001 ms gives 2; the countdown never
        // shows 0 while the player is still tagged.
        return (ms + 999) / 1000;
    }

    public Component tagMessage(UUID uuid) {
        // No prefix is added here because this text is shown in the action bar.
        String s = msgTag.replace("%seconds%", String.valueOf(remainingSeconds(uuid)));
        return legacy.deserialize(s);
    }

    public Component expireMessage() {
        return legacy.deserialize(prefix + " " + msgExpire);
    }

    public Component logoutDeathMessage() {
        return legacy.deserialize(prefix + " " + msgLogoutDeath);
    }

    public boolean isBlockedCommand(String label) {
        if (label == null || label.isEmpty()) return false;
        String l = label.toLowerCase(Locale.ROOT);
        // Example: "essentials:spawn" is not in the set, so the text after the first colon,
        // "spawn", is checked next.
        if (blockedCommands.contains(l)) return true;

        int i = l.indexOf(':');
        if (i >= 0) {
            return blockedCommands.contains(l.substring(i + 1));
        }
        return false;
    }

    public Component blockedCommandMessage(UUID uuid, String label) {
        // %command% receives the label as the player typed it, not lowercased.
        String s = msgBlockedCommand
                .replace("%command%", label)
                .replace("%seconds%", String.valueOf(remainingSeconds(uuid)));
        return legacy.deserialize(prefix + " " + s);
    }

    public Component reloadSuccessMessage() {
        return legacy.deserialize(prefix + " " + msgReloadSuccess);
    }

    public Component noPermissionMessage() {
        return legacy.deserialize(prefix + " " + msgNoPermission);
    }

    public boolean isLogoutKillEnabled() {
        return logoutKill;
    }

    public boolean isLogoutNpcEnabled() {
        return logoutNpc;
    }

    public String getNpcName() {
        return npcName;
    }

    public NPCManager getNpcManager() {
        return npcManager;
    }

    public Component usageMessage(String label) {
        return legacy.deserialize(prefix + " &7Usage: &f/" + label + " reload");
    }

    /**
     * Logs a start or stop banner with the name, version and authors from the plugin metadata.
     */
    private void logBanner(boolean started) {
        String pluginName = getPluginMeta().getName();
        String version = getPluginMeta().getVersion();
        String authors = String.join(", ", getPluginMeta().getAuthors());

        TextComponent line = Component.text("========================================", NamedTextColor.DARK_RED);
        TextComponent title = Component.text(started ? "PLUGIN STARTED" : "PLUGIN STOPPED",
                started ? NamedTextColor.GREEN : NamedTextColor.RED);

        getComponentLogger().info(line);
        getComponentLogger().info(title);
        getComponentLogger().info(Component.text("Plugin: ", NamedTextColor.GRAY).append(Component.text(pluginName, NamedTextColor.YELLOW)));
        getComponentLogger().info(Component.text("Version: ", NamedTextColor.GRAY).append(Component.text(version, NamedTextColor.YELLOW)));
        getComponentLogger().info(Component.text("Author: ", NamedTextColor.GRAY).append(Component.text(authors, NamedTextColor.YELLOW)));
        getComponentLogger().info(line);
    }
}
