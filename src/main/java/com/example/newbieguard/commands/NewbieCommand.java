/*
 * Handles /newbie and its tab completion. With no words, a player sees their own time left.
 * Otherwise the first failed check sets the reply: unknown sub-command or missing name, no
 * permission, or player not online. Only then do check, remove or give call the ProtectionManager.
 * Every branch only fills reply, which is colorized and sent once at the end, so onCommand always
 * returns true.
 */
package com.example.newbieguard.commands;

import com.example.newbieguard.managers.ProtectionManager;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /newbie shows the sender's own time left; check, give and remove need newbie.admin.
 */
public final class NewbieCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUB_COMMANDS = List.of("check", "give", "remove");

    private final ProtectionManager manager;

    public NewbieCommand(ProtectionManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String reply;
        // Looked up before any check, so it is null for fewer than two words and also for a name
        // not online; the usage branch catches the first case earlier.
        Player target = args.length < 2 ? null : sender.getServer().getPlayerExact(args[1]);
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        // Only a player gets the self view. The console with no words has sub "", which fails the
        // sub-command check and gets the usage line.
        if (args.length == 0 && sender instanceof Player player) {
            String left = manager.remainingDisplay(player);
            reply = left == null ? "&7คุณไม่ได้รับการป้องกัน PvP" : "&aป้องกัน PvP เหลือ &f" + left;
        } else if (!SUB_COMMANDS.contains(sub) || args.length < 2) {
            reply = "&eใช้: /" + label + " [check|give|remove <ผู้เล่น> [นาที]]";
        } else if (!sender.hasPermission("newbie.admin")) {
            reply = "&cคุณไม่มีสิทธิ์";
        } else if (target == null) {
            reply = "&cไม่พบผู้เล่น " + args[1];
        } else if (sub.equals("check")) {
            long minutes = manager.remainingMinutes(target);
            reply = "&a" + target.getName() + (minutes == 0 ? " ไม่ได้รับการป้องกัน" : " เหลือ " + minutes + " นาที");
        } else if (sub.equals("remove")) {
            manager.removeProtectionSafe(target, "protection-removed-admin");
            reply = "&aยกเลิกการป้องกันของ " + target.getName();
        } else {
            long minutes = manager.defaultMinutes();
            try {
                // "give Amy" keeps the default and "give Amy 5" gives 5. "give Amy -2" reaches the
                // check below as -2 and a non-number as 0, and both are refused.
                minutes = args.length > 2 ? Long.parseLong(args[2]) : minutes;
            } catch (NumberFormatException e) {
                minutes = 0;
            }
            if (minutes <= 0) {
                reply = "&cนาทีต้องเป็นจำนวนเต็มบวก";
            } else {
                manager.grantProtectionSafe(target, minutes);
                reply = "&aให้การป้องกัน " + target.getName() + " " + minutes + " นาที";
            }
        }
        sender.sendMessage(manager.colorize(reply));
        return true;
    }

    /** Sub-commands, then online players' names; all sub-commands need newbie.admin. */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // A third word, such as the minutes, gets no suggestions, even for an admin.
        if (!sender.hasPermission("newbie.admin") || args.length > 2) {
            return List.of();
        }
        List<String> options = args.length == 1 ? SUB_COMMANDS
                : sender.getServer().getOnlinePlayers().stream().map(Player::getName).toList();
        // The last word is the one being typed, so "newbie give b" filters online names by "b",
        // ignoring case, and offers Bob.
        String typed = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.stream().filter(o -> o.toLowerCase(Locale.ROOT).startsWith(typed)).toList();
    }
}
