package com.example.newbieguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.newbieguard.managers.ProtectionManager;
import com.example.standin.StandInServer;
import com.example.standin.StandInServer.StandInPlayer;

import java.io.File;
import java.util.List;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewbieGuardTest {

    @TempDir
    File folder;
    StandInServer server;
    NewbieGuardPlugin plugin;
    ProtectionManager manager;
    StandInPlayer amy;
    StandInPlayer bob;

    @BeforeEach
    void enableAndJoin() throws Exception {
        server = new StandInServer(folder);
        plugin = (NewbieGuardPlugin) server.load(getClass().getClassLoader());
        manager = plugin.getProtectionManager();
        // Enabling must have written the default config before any player joins.
        assertTrue(new File(folder, "NewbieGuard/config.yml").isFile());
        amy = server.join("Amy");
        bob = server.join("Bob");
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    String message(String key) {
        // A missing key gives null rather than a fallback text, so a wrong key fails the
        // comparison.
        return plugin.getConfig().getString("messages." + key, null);
    }

    static String last(StandInPlayer player) {
        return player.messages.get(player.messages.size() - 1);
    }

    NamespacedKey remaining() {
        // The same key the plugin stores the remaining milliseconds under in the player's data
        // container.
        return new NamespacedKey(plugin, "newbie_remaining_millis");
    }

    /** Leaving hides the bar and saves the time left anew, after the last tick's save. */
    void savesTheTimeLeft(Runnable leave) throws Exception {
        ticks(60);
        long lastTick = amy.getPersistentDataContainer().get(remaining(), PersistentDataType.LONG);
        // Lets wall-clock time pass, so the value saved on leaving is strictly smaller than the
        // one from the last tick.
        Thread.sleep(5);
        leave.run();
        assertEquals(List.of(), amy.bossBars);
        assertTrue(amy.getPersistentDataContainer().get(remaining(), PersistentDataType.LONG) < lastTick);
    }

    @Test
    void firstJoinAnnouncesThenShowsTheBarColouredByTimeLeft() {
        assertEquals(List.of(message("protection-start").replace("{duration}", "60")), amy.messages);
        // The bar first appears on the 60th tick, not the 59th.
        ticks(59);
        assertEquals(List.of(), amy.bossBars);
        ticks(1);
        assertEquals(BossBar.Color.GREEN, amy.bossBars.get(0).color());
        manager.grantProtection(amy, 7);
        ticks(60);
        // A list of one colour shows the refreshed bar replaced the old one instead of being added
        // beside it; 7 minutes left gives yellow and 3 gives red.
        assertEquals(List.of(BossBar.Color.YELLOW), amy.bossBars.stream().map(BossBar::color).toList());
        manager.grantProtection(amy, 3);
        ticks(60);
        assertEquals(BossBar.Color.RED, amy.bossBars.get(0).color());
    }

    @Test
    void aLittleSavedTimeRunsOut() throws Exception {
        server.quit("Amy");
        // Written while Amy is offline, so her next join resumes from a 30 ms countdown.
        amy.getPersistentDataContainer().set(remaining(), PersistentDataType.LONG, 30L);
        server.join("Amy");
        // Sleeping 40 ms outlasts the saved 30 ms, so within the next 20 ticks the countdown runs
        // out and the expiry message is her last.
        Thread.sleep(40);
        ticks(20);
        assertEquals(message("protection-expired"), last(amy));
    }

    @Test
    void quitSavesTheTimeLeftAndJoinResumesItQuietly() throws Exception {
        savesTheTimeLeft(() -> server.quit("Amy"));
        server.join("Amy");
        // Just under 60 minutes left still reads as 60, and the single message shows a resumed
        // countdown is not announced again.
        assertEquals(60, manager.remainingMinutes(amy));
        assertEquals(1, amy.messages.size());
    }

    @Test
    void disableSavesTheTimeLeft() throws Exception {
        savesTheTimeLeft(server::stop);
    }

    @Test
    void pvpIsBlockedOnNewbiesAndCostsAnAttackingNewbieTheirProtection() {
        // A null reason removes protection without telling Bob, as his message list below shows.
        manager.removeProtection(bob, null);
        assertFalse(server.attack(bob, amy));
        assertFalse(server.attack(server.projectile(bob), amy));
        // Warnings are sent through the attacker's scheduler, so they only arrive after a tick.
        // The second blocked hit, within a second of the first, adds no second warning.
        ticks(1);
        assertEquals(List.of(message("protection-start").replace("{duration}", "60"), message("blocked-attack")),
                bob.messages);
        // A protected attacker's hit on an unprotected player goes through and costs her the
        // protection, with the default config.
        assertTrue(server.attack(amy, bob));
        ticks(1);
        assertEquals(message("protection-removed-attack"), last(amy));
    }

    @Test
    void blockedCommandsMatchWholeCommandsUntilBypassed() {
        // Blocking ignores the command's case and any arguments, while an unlisted command such as
        // /tpaccept passes.
        assertFalse(server.command(amy, "/Spawn"));
        assertFalse(server.command(amy, "/home base"));
        assertEquals(message("command-blocked"), last(amy));
        assertTrue(server.command(amy, "/tpaccept"));
        amy.grant("newbie.bypass");
        assertTrue(server.command(amy, "/spawn"));
    }

    @Test
    void newbieSubCommandsManageProtectionAndAnswerMistakes() {
        server.command(amy, "/newbie remove Bob");
        assertTrue(last(amy).contains("ไม่มีสิทธิ์"));
        bob.grant("newbie.admin");
        server.command(bob, "/newbie remove Amy");
        // The removal notice reaches Amy only on the next tick.
        ticks(1);
        assertEquals(message("protection-removed-admin"), last(amy));
        server.command(bob, "/newbie give Amy 5");
        // The refused -2 leaves the 5 minutes just given in place, which check and the self view
        // then report.
        server.command(bob, "/newbie give Amy -2");
        ticks(1);
        server.command(bob, "/newbie check Amy");
        assertTrue(last(bob).endsWith(" 5 นาที"));
        server.command(amy, "/newbie");
        assertTrue(last(amy).endsWith("5 นาที 0 วินาที"));
    }

    @Test
    void tabCompletionOffersSubCommandsThenPlayersToAdminsOnly() {
        // The trailing space makes an empty word, and without newbie.admin even that gets no
        // suggestions.
        assertEquals(List.of(), server.tabComplete(amy, "newbie "));
        amy.grant("newbie.admin");
        assertEquals(List.of("give"), server.tabComplete(amy, "newbie g"));
        assertEquals(List.of("Bob"), server.tabComplete(amy, "newbie give b"));
    }
}
