// Stand-in, not the real server API.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
  PersistentDataType<Long, Long> LONG = () -> Long.class;
  Class<C> getComplexType();
}
