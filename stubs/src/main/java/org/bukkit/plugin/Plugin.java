// Stand-in, not the real server API.
package org.bukkit.plugin;

public interface Plugin {
  String getName();
}
