// Stand-in, not the real server API.
package org.bukkit.event.player;

public final class PlayerQuitEvent extends PlayerEvent {
  public PlayerQuitEvent(org.bukkit.entity.Player player) { super(player); }
}
