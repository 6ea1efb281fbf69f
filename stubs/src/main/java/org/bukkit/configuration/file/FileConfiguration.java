// Stand-in, not the real server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class FileConfiguration {
  private Object root;

  public FileConfiguration(File file) {
    if (!file.exists()) return;
    try {
      root = new Yaml().load(Files.readString(file.toPath()));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  // A dotted path walks nested sections; a missing one gives null, so the getter's default.
  private Object get(String path) {
    Object node = root;
    for (String part : path.split("\\.")) node = node instanceof Map<?, ?> section ? section.get(part) : null;
    return node;
  }

  public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean v ? v : def; }
  public long getLong(String path, long def) { return get(path) instanceof Number v ? v.longValue() : def; }
  public String getString(String path, String def) {
    Object value = get(path);
    return value == null ? def : value.toString();
  }

  /**
   * Every entry is kept here, null as null and maps or lists through toString, while Bukkit keeps
   * only strings and primitive wrappers.
   */
  public List<String> getStringList(String path) {
    return get(path) instanceof List<?> list ? list.stream().map(v -> v == null ? null : v.toString()).toList() : List.of();
  }
}
