// Stand-in, not the real server API.
package org.bukkit.projectiles;

public interface ProjectileSource {}
