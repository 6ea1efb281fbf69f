// Stand-in, not the real server API.
package org.bukkit.entity;

public interface Entity {
  java.util.UUID getUniqueId();
  io.papermc.paper.threadedregions.scheduler.EntityScheduler getScheduler();
}
