// Stand-in, not the real server API.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Declares just four of the real Bukkit Server's many methods.
 */
public interface Server {
  PluginManager getPluginManager();
  Player getPlayer(UUID id);
  Player getPlayerExact(String name);
  Collection<? extends Player> getOnlinePlayers();
}
