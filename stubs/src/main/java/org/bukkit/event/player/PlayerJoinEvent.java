// Stand-in, not the real server API.
package org.bukkit.event.player;

public final class PlayerJoinEvent extends PlayerEvent {
  public PlayerJoinEvent(org.bukkit.entity.Player player) { super(player); }
}
