package dev.lone.ShadowBan;

import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.plugin.Command;

public class UnbanCommand extends Command
{
    public UnbanCommand()
    {
        super("shadowunban");
    }

    @Override
    public void execute(CommandSender sender, String[] args)
    {
        if (!sender.hasPermission("shadowban.unban"))
        {
            sender.sendMessage(new ComponentBuilder("No permission").color(ChatColor.RED).create());
            return;
        }

        if (args.length == 0)
        {
            sender.sendMessage(new ComponentBuilder("Usage: /shadowunban <player>").color(ChatColor.RED).create());
            return;
        }

        List<String> bannedList = Main.instance.bannedConfig.getStringList("banned");

        bannedList.remove(args[0].toLowerCase());

        Main.instance.bannedConfig.set("banned", bannedList);
        Main.instance.saveConfig("banned.yml", Main.instance.bannedConfig);

        sender.sendMessage(new ComponentBuilder("Shadow-Unbanned user successfully: " + args[0]).color(ChatColor.GREEN).create());
    }
}
