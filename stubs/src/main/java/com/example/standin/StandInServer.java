// Stand-in for the Folia server, not the real server; main() is its console.
package com.example.standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.*;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager {
  private record Handler(Listener listener, Method method, EventHandler meta) {}

  private record Arrow(UUID getUniqueId, EntityScheduler getScheduler, Player getShooter) implements Projectile {}

  private final File pluginsFolder;
  private final List<Handler> handlers = new ArrayList<>();
  private final Map<String, StandInPlayer> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private Map<String, PluginCommand> commands = Map.of();
  private JavaPlugin plugin;

  public StandInServer(File pluginsFolder) {
    this.pluginsFolder = pluginsFolder;
  }

  static String text(Component component) {
    return LegacyComponentSerializer.legacyAmpersand().serialize(component);
  }

  static String print(String name, String line) {
    System.out.println("[" + name + "] " + line);
    return line;
  }

  // Holds every permission.
  public final CommandSender console = new CommandSender() {
    public String getName() { return "CONSOLE"; }
    public Server getServer() { return StandInServer.this; }
    public boolean hasPermission(String name) { return true; }
    public void sendMessage(Component message) { print(getName(), text(message)); }
  };

  public final class StandInPlayer implements Player {
    private final String name;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Set<String> permissions = new HashSet<>();
    public final List<String> messages = new ArrayList<>();
    public final List<BossBar> bossBars = new ArrayList<>();
    private EntityScheduler scheduler;
    private boolean online;
    private boolean playedBefore;

    StandInPlayer(String name) { this.name = name; }
    public void grant(String permission) { permissions.add(permission); }
    public String getName() { return name; }
    public Server getServer() { return StandInServer.this; }
    /**
     * Hashed from the bare name here, so a player rejoining under one name keeps one id; a real
     * server takes it from the account or an offline-mode name.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }
    public EntityScheduler getScheduler() { return scheduler; }
    public boolean hasPlayedBefore() { return playedBefore; }
    public boolean isOnline() { return online; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public boolean hasPermission(String name) { return permissions.contains(name); }
    public void sendMessage(Component message) { messages.add(print(name, text(message))); }
    public void showBossBar(BossBar bar) { bossBars.add(bar); print(name, "boss bar shown"); }
    public void hideBossBar(BossBar bar) { if (bossBars.remove(bar)) print(name, "boss bar hidden"); }
  }

  public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
    Map<String, Object> description;
    try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
      description = new Yaml().load(in);
    }
    String name = (String) description.get("name");
    commands = new HashMap<>();
    ((Map<?, ?>) description.get("commands")).keySet().forEach(c -> commands.put((String) c, new PluginCommand()));
    plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getConstructor().newInstance();
    plugin.init(name, new File(pluginsFolder, name), this, commands);
    plugin.onEnable();
    return plugin;
  }

  public void stop() {
    plugin.onDisable();
    handlers.clear();
    commands = Map.of();
  }

  @Override
  public void registerEvents(Listener listener, Plugin plugin) {
    for (Method method : listener.getClass().getMethods()) {
      EventHandler meta = method.getAnnotation(EventHandler.class);
      if (meta != null) handlers.add(new Handler(listener, method, meta));
    }
    // Stable, so handlers of one priority keep their registration order.
    handlers.sort(Comparator.comparing((Handler handler) -> handler.meta().priority()));
  }

  public <E> E call(E event) {
    for (Handler h : handlers) {
      if (!h.method().getParameterTypes()[0].isInstance(event)
          || h.meta().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
      try {
        h.method().invoke(h.listener(), event);
      } catch (ReflectiveOperationException e) {
        // A failing handler stops the whole call here, while Bukkit logs the error and goes on to
        // the next handler.
        throw new IllegalStateException(e.getCause());
      }
    }
    return event;
  }

  public StandInPlayer join(String name) {
    StandInPlayer player = players.computeIfAbsent(name, StandInPlayer::new);
    player.scheduler = new EntityScheduler();
    player.online = true;
    call(new PlayerJoinEvent(player));
    return player;
  }

  public void quit(String name) {
    StandInPlayer player = players.get(name);
    call(new PlayerQuitEvent(player));
    player.online = false;
    player.playedBefore = true;
    player.scheduler.retire();
  }

  // True when the hit went through.
  public boolean attack(Entity damager, Player victim) {
    return !call(new EntityDamageByEntityEvent(damager, victim)).isCancelled();
  }

  public Projectile projectile(Player shooter) {
    return new Arrow(UUID.randomUUID(), new EntityScheduler(), shooter);
  }

  // False when a preprocess handler cancelled it.
  public boolean command(Player player, String message) {
    boolean cancelled = call(new PlayerCommandPreprocessEvent(player, message)).isCancelled();
    if (!cancelled) dispatch(player, message.substring(1));
    return !cancelled;
  }

  // False when the command is not the plug-in's.
  public boolean dispatch(CommandSender sender, String line) {
    String[] words = line.trim().split(" +");
    // Looked up with the label's case as typed here, while Bukkit lowercases the label first.
    PluginCommand command = commands.get(words[0]);
    if (command == null) {
      print(sender.getName(), "ran /" + line);
      return false;
    }
    // A false result is ignored here, while Bukkit then sends the command's usage message.
    command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    return true;
  }

  // A trailing space starts a new, empty word.
  public List<String> tabComplete(CommandSender sender, String line) {
    String[] words = line.split(" ", -1);
    PluginCommand command = commands.get(words[0]);
    return command == null ? List.of() : command.getTabCompleter().onTabComplete(sender, command, words[0],
        Arrays.copyOfRange(words, 1, words.length));
  }

  public void tick() {
    getOnlinePlayers().forEach(player -> player.scheduler.tick());
  }

  public PluginManager getPluginManager() { return this; }

  @Override
  public Player getPlayer(UUID id) {
    return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
  }

  @Override
  public StandInPlayer getPlayerExact(String name) {
    StandInPlayer player = players.get(name);
    return player != null && player.online ? player : null;
  }

  @Override
  public List<StandInPlayer> getOnlinePlayers() {
    return players.values().stream().filter(p -> p.online).toList();
  }

  // args[0]: the plug-in jar. Typed lines run between the ticks, 20 a second.
  public static void main(String[] args) throws Exception {
    ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
        StandInServer.class.getClassLoader());
    StandInServer server = new StandInServer(new File("plugins"));
    server.load(loader);
    new Timer(true).scheduleAtFixedRate(new TimerTask() {
      public void run() { synchronized (server) { server.tick(); } }
    }, 50L, 50L);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
      String[] verb = line.split(" ", 2);
      String rest = verb.length > 1 ? verb[1] : "";
      String[] w = rest.split(" ", 2);
      synchronized (server) {
        try {
          switch (verb[0]) {
            case "join" -> server.join(w[0]);
            case "quit" -> server.quit(w[0]);
            case "attack", "shoot" -> System.out.println(server.attack(verb[0].equals("shoot")
                ? server.projectile(server.online(w[0])) : server.online(w[0]), server.online(w[1]))
                ? "the hit went through" : "the hit was cancelled");
            case "cmd" -> server.command(server.online(w[0]), w[1]);
            case "console" -> server.dispatch(server.console, rest);
            case "tab" -> System.out.println(server.tabComplete(server.online(w[0]), w[1]));
            case "perm" -> server.online(w[0]).grant(w[1]);
            case "bar" -> server.online(w[0]).bossBars.forEach(bar -> print(w[0],
                "bar " + bar.color() + " " + bar.progress() + " " + text(bar.name())));
            case "reload" -> {
              server.stop();
              server.load(loader);
            }
            default -> throw new IllegalArgumentException();
          }
        } catch (RuntimeException e) { // an unknown verb, a player not online or a missing word
          System.out.println("verbs: join quit attack shoot cmd console tab perm bar reload stop (README)");
        }
      }
    }
    synchronized (server) {
      server.stop();
    }
  }

  private StandInPlayer online(String name) {
    return Objects.requireNonNull(getPlayerExact(name));
  }
}
