// Stand-in, not the real server API.
package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public final class EntityScheduler {
  private final List<ScheduledTask> tasks = new ArrayList<>();
  private boolean retired;

  public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
    return runDelayed(plugin, task, retired, 1L);
  }

  public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
    return runAtFixedRate(plugin, task, retired, delayTicks, 0L);
  }

  // Here a period of 0 runs the task once. Null once the entity is retired.
  public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
      long initialDelayTicks, long periodTicks) {
    if (this.retired) return null;
    ScheduledTask scheduled = new ScheduledTask();
    scheduled.body = task;
    scheduled.retired = retired;
    scheduled.wait = initialDelayTicks;
    scheduled.period = periodTicks;
    tasks.add(scheduled);
    return scheduled;
  }

  // Once a tick. A copy is walked, as tasks schedule and cancel others.
  public void tick() {
    for (ScheduledTask task : List.copyOf(tasks)) {
      if (task.cancelled || --task.wait > 0) continue;
      task.body.accept(task);
      task.wait = task.period;
      task.cancelled |= task.period <= 0;
    }
    tasks.removeIf(task -> task.cancelled);
  }

  // The entity left the world: its tasks never run, their retired callbacks do.
  public void retire() {
    retired = true;
    tasks.stream().filter(task -> !task.cancelled && task.retired != null).forEach(task -> task.retired.run());
    tasks.clear();
  }
}
