package com.example.newbieguard.listeners;

import com.example.newbieguard.managers.ProtectionManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Starts protection on a first join and resumes a saved countdown on later ones.
 */
public final class JoinListener implements Listener {

    private final ProtectionManager manager;

    public JoinListener(ProtectionManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        manager.handleJoin(event.getPlayer());
    }
}
