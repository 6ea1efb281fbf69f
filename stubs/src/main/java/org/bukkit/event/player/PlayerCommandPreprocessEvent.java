// Stand-in, not the real server API.
package org.bukkit.event.player;

public final class PlayerCommandPreprocessEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
  /**
   * Final here, while Bukkit lets handlers change it with setMessage.
   */
  private final String message;
  private boolean cancelled;
  public PlayerCommandPreprocessEvent(org.bukkit.entity.Player player, String message) { super(player); this.message = message; }
  public String getMessage() { return message; }
  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
