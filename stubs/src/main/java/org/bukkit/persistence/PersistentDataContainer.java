// Stand-in, not the real server API.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {
  private final Map<NamespacedKey, Object> values = new HashMap<>();
  public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }
  /**
   * A stored value of another type throws ClassCastException here, while Bukkit throws
   * IllegalArgumentException.
   */
  public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) { return type.getComplexType().cast(values.get(key)); }
  public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.getComplexType().isInstance(values.get(key)); }
  public void remove(NamespacedKey key) { values.remove(key); }
}
