package com.example.newbieguard.listeners;

import com.example.newbieguard.managers.ProtectionManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Saves the time left on quit and drops the player's per-player state in the damage listener.
 */
public final class QuitListener implements Listener {

    private final ProtectionManager manager;
    private final DamageListener damageListener;

    public QuitListener(ProtectionManager manager, DamageListener damageListener) {
        this.manager = manager;
        this.damageListener = damageListener;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        manager.handleQuit(event.getPlayer());
        damageListener.forget(event.getPlayer());
    }
}
