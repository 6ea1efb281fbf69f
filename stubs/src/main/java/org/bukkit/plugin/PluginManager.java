// Stand-in, not the real server API.
package org.bukkit.plugin;

public interface PluginManager {
  void registerEvents(org.bukkit.event.Listener listener, Plugin plugin);
}
