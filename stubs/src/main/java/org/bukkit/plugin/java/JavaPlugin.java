// Stand-in, not the real server API.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
  private String name;
  private File dataFolder;
  private Server server;
  private Map<String, PluginCommand> commands;
  private FileConfiguration config;

  // The stand-in server calls this before onEnable, as the real plug-in loader does.
  public final void init(String name, File dataFolder, Server server, Map<String, PluginCommand> commands) {
    this.name = name;
    this.dataFolder = dataFolder;
    this.server = server;
    this.commands = commands;
  }

  public void onEnable() {}
  public void onDisable() {}
  @Override public final String getName() { return name; }
  public final Server getServer() { return server; }
  public final Logger getLogger() { return Logger.getLogger(name); }
  /**
   * Looks up the exact name in the given map, while Bukkit lowercases the name and only returns a
   * command owned by this plugin.
   */
  public final PluginCommand getCommand(String name) { return commands.get(name); }

  public final void saveDefaultConfig() {
    File file = new File(dataFolder, "config.yml");
    if (file.exists()) return;
    dataFolder.mkdirs();
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
      Files.copy(in, file.toPath());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public final FileConfiguration getConfig() {
    if (config == null) config = new FileConfiguration(new File(dataFolder, "config.yml"));
    return config;
  }
}
