// Stand-in, not the real server API.
package io.papermc.paper.threadedregions.scheduler;

public final class ScheduledTask {
  java.util.function.Consumer<ScheduledTask> body;
  Runnable retired;
  long wait;
  long period;
  boolean cancelled;

  public void cancel() { cancelled = true; }
}
