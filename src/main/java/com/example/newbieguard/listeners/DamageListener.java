package com.example.newbieguard.listeners;

import com.example.newbieguard.NewbieGuardPlugin;
import com.example.newbieguard.managers.ProtectionManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Blocks PvP on protected players; a protected attacker loses protection unless remove-on-attack is off.
 */
public final class DamageListener implements Listener {

    private final NewbieGuardPlugin plugin;
    private final ProtectionManager manager;

    /** When each attacker was last told, at most once a second; concurrent for the region threads. */
    private final Map<UUID, Long> lastWarned = new ConcurrentHashMap<>();

    public DamageListener(NewbieGuardPlugin plugin, ProtectionManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) {
            return;
        }
        // A projectile counts as a hit by the player who shot it.
        Player attacker = event.getDamager() instanceof Player hitter ? hitter
                : event.getDamager() instanceof Projectile shot && shot.getShooter() instanceof Player shooter ? shooter
                : null;
        if (attacker == null || attacker.getUniqueId().equals(victim.getUniqueId())) {
            return;
        }
        if (manager.isProtected(victim)) {
            event.setCancelled(true);
            warn(attacker);
        } else if (manager.isProtected(attacker)) {
            if (manager.removeOnAttack()) {
                manager.removeProtectionSafe(attacker, "protection-removed-attack");
            } else {
                event.setCancelled(true);
                warn(attacker);
            }
        }
    }

    private void warn(Player attacker) {
        long now = System.currentTimeMillis();
        Long last = lastWarned.get(attacker.getUniqueId());
        if (last != null && now - last < 1000L) {
            return;
        }
        lastWarned.put(attacker.getUniqueId(), now);
        // The attacker's own scheduler: a shooter may stand in another region than the victim.
        attacker.getScheduler().run(plugin, task -> attacker.sendMessage(manager.blockedAttackMessage()), null);
    }

    /** On quit, so players who left are not kept. */
    public void forget(Player player) {
        lastWarned.remove(player.getUniqueId());
    }
}
