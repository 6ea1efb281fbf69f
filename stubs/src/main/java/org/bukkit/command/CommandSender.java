// Stand-in, not the real server API.
package org.bukkit.command;

public interface CommandSender extends net.kyori.adventure.audience.Audience {
  String getName();
  org.bukkit.Server getServer();
  boolean hasPermission(String name);
}
