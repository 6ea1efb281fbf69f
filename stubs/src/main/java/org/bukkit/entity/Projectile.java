// Stand-in, not the real server API.
package org.bukkit.entity;

public interface Projectile extends Entity {
  org.bukkit.projectiles.ProjectileSource getShooter();
}
