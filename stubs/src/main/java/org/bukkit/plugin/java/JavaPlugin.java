// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

    private Server server;
    private PluginMeta meta;
    private File configFile;
    private Map<String, Command> commands;
    private YamlConfiguration config;

    /** Called by the server when it loads the plug-in, before onEnable. */
    public final void init(Server server, PluginMeta meta, File dataFolder, Map<String, Command> commands) {
        this.server = server;
        this.meta = meta;
        this.configFile = new File(dataFolder, "config.yml");
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginMeta getPluginMeta() {
        return meta;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public Logger getLogger() {
        return Logger.getLogger(meta.getName());
    }

    public ComponentLogger getComponentLogger() {
        return ComponentLogger.logger(meta.getName());
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        configFile.getParentFile().mkdirs();
        try (InputStream in = getResource("config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Only the file on disk is read, so keys missing from it have no fallback, unlike Bukkit,
        // which attaches the bundled config.yml as defaults.
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    public void saveConfig() {
        config.save(configFile);
    }
}
