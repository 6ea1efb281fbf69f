// Stand-in, not the real server API.
package org.bukkit.command;

public final class PluginCommand extends Command {
  /**
   * Null until set here, while Bukkit starts it at the owning plugin.
   */
  private CommandExecutor executor;
  private TabCompleter tabCompleter;
  public CommandExecutor getExecutor() { return executor; }
  public void setExecutor(CommandExecutor executor) { this.executor = executor; }
  public TabCompleter getTabCompleter() { return tabCompleter; }
  public void setTabCompleter(TabCompleter tabCompleter) { this.tabCompleter = tabCompleter; }
}
