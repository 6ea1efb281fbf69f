// Stand-in, not the real server API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public final class EntityDamageByEntityEvent implements org.bukkit.event.Cancellable {
  private final Entity damager;
  private final Entity entity;
  private boolean cancelled;
  /**
   * Carries no damage cause or amount, unlike Bukkit's event.
   */
  public EntityDamageByEntityEvent(Entity damager, Entity entity) { this.damager = damager; this.entity = entity; }
  public Entity getDamager() { return damager; }
  public Entity getEntity() { return entity; }
  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
