/*
 * Runs per-player PvP protection windows, each held as an in-memory Session with an absolute
 * deadline, a boss bar and a repeating task, and mirrored into the player's persistent data so the
 * countdown survives logout. Join starts or resumes a session, and a once-a-second tick rewrites
 * the stored time and refreshes the bar until the deadline passes. Quit, expiry, removal and
 * regrant each cancel the task, hide the bar and then save or clear the stored values. Time only
 * runs down while the player is online, because a resume rebuilds the deadline from the saved
 * remaining milliseconds.
 */
package com.example.newbieguard.managers;

import com.example.newbieguard.NewbieGuardPlugin;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Manages per-player PvP protection countdowns.
 *
 * Remaining time is stored in the player's PDC. Protection "expire" clears the PDC
 * value and removes the BossBar.
 */
public final class ProtectionManager {

    private final NewbieGuardPlugin plugin;
    private final NamespacedKey remainingKey;
    private final NamespacedKey totalKey;
    private final LegacyComponentSerializer legacy = LegacyComponentSerializer.legacyAmpersand();

    /**
     * A player with no entry here is unprotected; the map is read and changed from per-player
     * scheduler tasks and listeners.
     */
    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();

    /**
     * deadline is epoch milliseconds from System.currentTimeMillis; totalMillis is the full
     * window, used as the bar's denominator; task is the repeating tick.
     */
    private static final class Session {
        long deadline;
        long totalMillis;
        BossBar bossBar;
        ScheduledTask task;
    }

    public ProtectionManager(NewbieGuardPlugin plugin) {
        this.plugin = plugin;
        this.remainingKey = new NamespacedKey(plugin, "newbie_remaining_millis");
        this.totalKey = new NamespacedKey(plugin, "newbie_total_millis");
    }

    private long durationMillis() {
        // With the default of 60 minutes this is 3,600,000 ms.
        return plugin.getConfig().getLong("protection-duration-minutes", 60L) * 60_000L;
    }

    public long defaultMinutes() {
        return plugin.getConfig().getLong("protection-duration-minutes", 60L);
    }

    public boolean removeOnAttack() {
        return plugin.getConfig().getBoolean("remove-on-attack", true);
    }

    private long greenThresholdMillis() {
        return plugin.getConfig().getLong("bossbar.green-threshold-minutes", 10L) * 60_000L;
    }

    private long yellowThresholdMillis() {
        return plugin.getConfig().getLong("bossbar.yellow-threshold-minutes", 5L) * 60_000L;
    }

    private long bossBarShowDelaySeconds() {
        return plugin.getConfig().getLong("bossbar.show-delay-seconds", 3L);
    }

    /**
     * Placeholders are replaced as literal "{key}" text before ampersand colour codes are parsed;
     * a missing path gives an empty component.
     */
    private Component msg(String path, Map<String, String> placeholders) {
        String raw = plugin.getConfig().getString("messages." + path, "");
        for (Map.Entry<String, String> e : placeholders.entrySet()) {
            raw = raw.replace("{" + e.getKey() + "}", e.getValue());
        }
        return legacy.deserialize(raw);
    }

    // --- PDC helpers ---

    private long readLong(Player player, NamespacedKey key) {
        Long v = player.getPersistentDataContainer().get(key, PersistentDataType.LONG);
        // An absent key reads as 0, which handleJoin treats as no saved time.
        return v == null ? 0L : v;
    }

    private void writeState(Player player, long remaining, long total) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        pdc.set(remainingKey, PersistentDataType.LONG, remaining);
        pdc.set(totalKey, PersistentDataType.LONG, total);
    }

    private void clearState(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        pdc.remove(remainingKey);
        pdc.remove(totalKey);
    }

    // --- Lifecycle ---

    /** Called on join: start fresh for first-ever join, or resume if a saved session exists. */
    public void handleJoin(Player player) {
        // A first-ever join gets the full configured duration and the start message.
        if (!player.hasPlayedBefore()) {
            long total = durationMillis();
            startProtection(player, total, total, true);
            return;
        }

        long remaining = readLong(player, remainingKey);
        if (remaining > 0) {
            long total = readLong(player, totalKey);
            // When the stored total is missing or non-positive, it becomes at least the remaining
            // time so the bar never starts above full: 90 minutes left with a 60-minute config
            // gives a 90-minute total.
            if (total <= 0) {
                total = Math.max(remaining, durationMillis());
            }
            startProtection(player, remaining, total, false);
        } else if (player.getPersistentDataContainer().has(remainingKey, PersistentDataType.LONG)
                || player.getPersistentDataContainer().has(totalKey, PersistentDataType.LONG)) {
            // Leftover zero or negative values are removed so they are not read again on later
            // joins.
            clearState(player);
        }
    }

    /**
     * Safe wrapper for cross-region calls. Schedules {@link #grantProtection(Player, long)}
     * on the player's entity scheduler so it runs on the correct region's tick thread.
     */
    public void grantProtectionSafe(Player target, long minutes) {
        // Passing null as the retired callback means nothing runs if the player entity is already
        // gone.
        target.getScheduler().run(plugin, task -> grantProtection(target, minutes), null);
    }

    /**
     * Safe wrapper for cross-region calls. Schedules {@link #removeProtection(Player, String)}
     * on the player's entity scheduler so it runs on the correct region's tick thread.
     */
    public void removeProtectionSafe(Player target, String reasonMessagePath) {
        target.getScheduler().run(plugin, task -> removeProtection(target, reasonMessagePath), null);
    }

    /** Grant (or reset) a protection window of N minutes. */
    public void grantProtection(Player player, long minutes) {
        // Any running session is replaced: its task is cancelled and its bar hidden first,
        // otherwise the old bar would stay on screen and the old task would keep running beside
        // the new one.
        Session existing = sessions.remove(player.getUniqueId());
        if (existing != null) {
            if (existing.task != null) existing.task.cancel();
            player.hideBossBar(existing.bossBar);
        }
        // With minutes of zero or less, startProtection returns early and the player is left with
        // no session.
        long total = minutes * 60_000L;
        startProtection(player, total, total, true);
    }

    private void startProtection(Player player, long remaining, long total, boolean announce) {
        if (remaining <= 0) return;

        Session session = new Session();
        session.totalMillis = total;
        // The deadline is counted from now, so time spent offline is not deducted.
        session.deadline = System.currentTimeMillis() + remaining;
        session.bossBar = BossBar.bossBar(Component.empty(), 1.0f, BossBar.Color.GREEN, BossBar.Overlay.PROGRESS);

        // Stored before the delayed show and the tick are scheduled, since both look the session
        // up by UUID.
        sessions.put(player.getUniqueId(), session);
        writeState(player, remaining, total);

        // Show the boss bar after the configured delay.
        long delayTicks = Math.max(0, bossBarShowDelaySeconds() * 20L);
        // At 20 ticks per second the default of 3 seconds is 60 ticks; a negative setting is
        // clamped to 0 and shows the bar at once.
        if (delayTicks <= 0) {
            player.showBossBar(session.bossBar);
            updateBossBar(player, session);
        } else {
            player.getScheduler().runDelayed(plugin, task -> {
                if (!player.isOnline()) return;
                Session current = sessions.get(player.getUniqueId());
                if (current != session) return; // protection cancelled/replaced
                player.showBossBar(current.bossBar);
                updateBossBar(player, current);
            }, null, delayTicks);
        }

        if (announce) {
            // Rounds down, so 90,500 ms is announced as 1 minute.
            long minutes = remaining / 60_000L;
            player.sendMessage(msg("protection-start",
                    Map.of("duration", String.valueOf(minutes))));
        }

        // First runs after 20 ticks and then every 20 ticks; the retired callback does nothing.
        session.task = player.getScheduler().runAtFixedRate(plugin, task -> tick(player),
                () -> { /* retired */ }, 20L, 20L);
    }

    private void tick(Player player) {
        Session session = sessions.get(player.getUniqueId());
        if (session == null) {
            return;
        }
        if (!player.isOnline()) {
            // Leave state in PDC for next login; just cancel the task.
            if (session.task != null) session.task.cancel();
            return;
        }

        // At the deadline or past it the session ends here, even if the bar last showed a second
        // or more.
        long remaining = session.deadline - System.currentTimeMillis();
        if (remaining <= 0) {
            expire(player);
            return;
        }

        // Rewriting the stored values each tick keeps the saved remaining time close to the live
        // one.
        writeState(player, remaining, session.totalMillis);
        updateBossBar(player, session);
    }

    private void updateBossBar(Player player, Session session) {
        long remaining = Math.max(0L, session.deadline - System.currentTimeMillis());
        session.bossBar.name(buildBossBarName(remaining));

        long total = session.totalMillis;
        // 15 minutes left of 60 gives 0.25; the result is clamped to 0..1, and a non-positive
        // total gives 0.
        float progress = total <= 0 ? 0f
                : Math.max(0f, Math.min(1f, (float) remaining / total));
        session.bossBar.progress(progress);

        BossBar.Color color;
        // Both thresholds are strict: with the defaults, exactly 10:00 left is yellow and exactly
        // 5:00 is red.
        if (remaining > greenThresholdMillis()) {
            color = BossBar.Color.GREEN;
        } else if (remaining > yellowThresholdMillis()) {
            color = BossBar.Color.YELLOW;
        } else {
            color = BossBar.Color.RED;
        }
        // The colour is only set when it differs from the current one.
        if (session.bossBar.color() != color) {
            session.bossBar.color(color);
        }
    }

    private Component buildBossBarName(long remaining) {
        String raw = plugin.getConfig().getString("messages.bossbar-format",
                "ป้องกัน PvP เหลือ {time}");
        // {minutes} and {seconds} round down while {time} rounds up: 61,500 ms gives minutes 1 and
        // seconds 1, but {time} shows 1 minute 2 seconds.
        raw = raw.replace("{time}", formatTime(remaining))
                .replace("{minutes}", String.valueOf(remaining / 60_000L))
                .replace("{seconds}", String.valueOf((remaining / 1000L) % 60L));
        return legacy.deserialize(raw);
    }

    /** Format remaining milliseconds like: "59 นาที 1 วินาที". */
    private String formatTime(long remainingMillis) {
        // 1 ms becomes 1 second, and 59,001 ms becomes 60 seconds, which shows as one minute and
        // zero seconds.
        long totalSeconds = (remainingMillis + 999L) / 1000L; // round up so "0 วินาที" never shows while alive
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        if (minutes > 0) {
            return minutes + " นาที " + seconds + " วินาที";
        }
        return seconds + " วินาที";
    }

    private void expire(Player player) {
        // Unlike handleQuit, this clears stored state without checking the time and always sends
        // the expiry message.
        Session session = sessions.remove(player.getUniqueId());
        if (session != null) {
            if (session.task != null) session.task.cancel();
            player.hideBossBar(session.bossBar);
        }
        clearState(player);
        player.sendMessage(msg("protection-expired", Map.of()));
    }

    /**
     * Called on player quit. Persists remaining time so it resumes next join.
     */
    public void handleQuit(Player player) {
        Session session = sessions.remove(player.getUniqueId());
        if (session == null) return;

        // Measured before the task is cancelled so the saved value reflects the moment of
        // quitting.
        long remaining = session.deadline - System.currentTimeMillis();
        if (session.task != null) session.task.cancel();
        player.hideBossBar(session.bossBar);

        if (remaining > 0) {
            writeState(player, remaining, session.totalMillis);
        } else {
            clearState(player);
        }
    }

    /** Remove protection entirely. */
    public void removeProtection(Player player, String reasonMessagePath) {
        // Stored state is cleared even with no live session; a null path sends no message.
        Session session = sessions.remove(player.getUniqueId());
        if (session != null) {
            if (session.task != null) session.task.cancel();
            player.hideBossBar(session.bossBar);
        }
        clearState(player);
        if (reasonMessagePath != null) {
            player.sendMessage(msg(reasonMessagePath, Map.of()));
        }
    }

    // --- Queries ---

    public boolean isProtected(Player player) {
        Session session = sessions.get(player.getUniqueId());
        // The deadline is checked as well because the tick only runs once a second, so a session
        // can still be in the map briefly after its time is up.
        return session != null && (session.deadline - System.currentTimeMillis()) > 0;
    }

    public long remainingMinutes(Player player) {
        Session session = sessions.get(player.getUniqueId());
        if (session == null) return 0L;
        long remaining = session.deadline - System.currentTimeMillis();
        if (remaining <= 0) return 0L;
        // Rounds up: 60,000 ms gives 1 and 60,001 ms gives 2.
        return (remaining + 59_999L) / 60_000L; // round up
    }

    /** Pretty time string, e.g. "59 นาที 1 วินาที", or null if not protected. */
    public String remainingDisplay(Player player) {
        Session session = sessions.get(player.getUniqueId());
        if (session == null) return null;
        long remaining = session.deadline - System.currentTimeMillis();
        if (remaining <= 0) return null;
        return formatTime(remaining);
    }

    public Component blockedAttackMessage() {
        return msg("blocked-attack", Map.of());
    }

    public Component commandBlockedMessage() {
        return msg("command-blocked", Map.of());
    }

    /** For replies not in the config, so all "&" colour codes go through this one serializer. */
    public Component colorize(String text) {
        return legacy.deserialize(text);
    }

    public void shutdown() {
        // handleQuit removes entries while this loop runs, which the concurrent map's key view
        // allows; entries for players not found online are dropped by the clear below.
        for (UUID id : sessions.keySet()) {
            Player player = plugin.getServer().getPlayer(id);
            if (player != null) {
                handleQuit(player);
            }
        }
        sessions.clear();
    }
}
