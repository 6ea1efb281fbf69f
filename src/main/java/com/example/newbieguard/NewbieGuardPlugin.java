/*
 * Wires the plugin together on enable: saves the default config, builds one ProtectionManager, and
 * hands it to the join, quit, damage and command listeners and to the newbie command's executor
 * and tab completer. The single DamageListener instance is given to both the event system and the
 * QuitListener, so they share one object. On disable the manager's shutdown stores each online
 * player's remaining time before the sessions are dropped.
 */
package com.example.newbieguard;

import com.example.newbieguard.commands.NewbieCommand;
import com.example.newbieguard.listeners.CommandListener;
import com.example.newbieguard.listeners.DamageListener;
import com.example.newbieguard.listeners.JoinListener;
import com.example.newbieguard.listeners.QuitListener;
import com.example.newbieguard.managers.ProtectionManager;

import org.bukkit.plugin.java.JavaPlugin;

public final class NewbieGuardPlugin extends JavaPlugin {

    private ProtectionManager protectionManager;

    @Override
    public void onEnable() {
        // Runs before the manager and listeners are built so the config file exists before
        // anything reads it; an existing file is left as is.
        saveDefaultConfig();
        this.protectionManager = new ProtectionManager(this);

        DamageListener damageListener = new DamageListener(this, protectionManager);
        getServer().getPluginManager().registerEvents(new JoinListener(protectionManager), this);
        getServer().getPluginManager().registerEvents(new QuitListener(protectionManager, damageListener), this);
        getServer().getPluginManager().registerEvents(damageListener, this);
        getServer().getPluginManager().registerEvents(new CommandListener(this, protectionManager), this);

        NewbieCommand newbieCommand = new NewbieCommand(protectionManager);
        // The newbie command must be declared in plugin.yml, or getCommand returns null and this
        // line throws.
        getCommand("newbie").setExecutor(newbieCommand);
        getCommand("newbie").setTabCompleter(newbieCommand);

        getLogger().info("NewbieGuard enabled (Folia).");
    }

    @Override
    public void onDisable() {
        // The manager is null if onEnable failed before assigning it.
        if (protectionManager != null) {
            protectionManager.shutdown();
        }
        getLogger().info("NewbieGuard disabled.");
    }

    public ProtectionManager getProtectionManager() {
        return protectionManager;
    }
}
