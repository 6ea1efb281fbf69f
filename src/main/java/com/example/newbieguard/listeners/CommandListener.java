/*
 * Cancels commands typed by PvP-protected players when they match an entry in the command-block
 * list, and tells the player why. The checks run in order: feature toggle, protection state,
 * bypass permission, then a scan of the list, stopping at the first that rules the command out.
 * All settings are read from the plugin config on each event rather than held in fields.
 */
package com.example.newbieguard.listeners;

import com.example.newbieguard.NewbieGuardPlugin;
import com.example.newbieguard.managers.ProtectionManager;

import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Blocks configured commands for players who are still PvP-protected.
 */
public final class CommandListener implements Listener {

    private final NewbieGuardPlugin plugin;
    private final ProtectionManager manager;

    public CommandListener(NewbieGuardPlugin plugin, ProtectionManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    /**
     * ignoreCancelled skips commands that an earlier handler already cancelled, and HIGH runs this
     * after LOWEST, LOW and NORMAL listeners.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!plugin.getConfig().getBoolean("command-block.enabled", true)) {
            return;
        }
        Player player = event.getPlayer();
        if (!manager.isProtected(player)) {
            return;
        }
        String bypassPerm = plugin.getConfig().getString("bypass-permission", "newbie.bypass");
        if (player.hasPermission(bypassPerm)) {
            return;
        }

        // Only one leading slash is dropped before trimming and lower-casing, so "/Minecraft:TP
        // Bob " becomes "minecraft:tp bob".
        String raw = event.getMessage();
        if (raw.startsWith("/")) {
            raw = raw.substring(1);
        }
        String typed = raw.trim().toLowerCase(Locale.ROOT);
        if (typed.isEmpty()) {
            return;
        }

        for (String entry : plugin.getConfig().getStringList("command-block.commands")) {
            if (entry == null) {
                continue;
            }
            // Entries are normalised the same way as the typed text, so "/Home " in config matches
            // "home"; the entry is later wrapped in \Q...\E, so regex characters in it match
            // literally.
            String c = entry.trim().toLowerCase(Locale.ROOT);
            if (c.startsWith("/")) {
                c = c.substring(1).trim();
            }
            // Skips entries that were only a slash or whitespace.
            if (c.isEmpty()) {
                continue;
            }
            // Matches the whole command or the command followed by arguments. Entry "tp" blocks
            // "tp", "tp Bob" and "minecraft:tp" but not "tpa".
            if (typed.equals(c) || typed.startsWith(c + " ")
                    || typed.matches("[^ :]*:\\Q" + c + "\\E( .*)?")) {
                // The first matching entry wins; returning here sends exactly one message per
                // blocked command.
                event.setCancelled(true);
                player.sendMessage(manager.commandBlockedMessage());
                return;
            }
        }
    }
}
