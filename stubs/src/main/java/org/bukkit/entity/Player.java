// Stand-in, not the real server API.
package org.bukkit.entity;

public interface Player extends Entity, org.bukkit.command.CommandSender, org.bukkit.projectiles.ProjectileSource {
  boolean hasPlayedBefore();
  boolean isOnline();
  org.bukkit.persistence.PersistentDataContainer getPersistentDataContainer();
}
