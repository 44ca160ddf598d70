package dev.lone.ShadowBan;

import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.plugin.Command;

public class BanCommand extends Command
{
    public BanCommand()
    {
        super("shadowban");
    }

    @Override
    public void execute(CommandSender sender, String[] args)
    {
        if (!sender.hasPermission("shadowban.ban"))
        {
            sender.sendMessage(new ComponentBuilder("No permission").color(ChatColor.RED).create());
            return;
        }

        if (args.length == 0)
        {
            sender.sendMessage(new ComponentBuilder("Usage: /shadowban <player>").color(ChatColor.RED).create());
            return;
        }

        List<String> bannedList = Main.instance.bannedConfig.getStringList("banned");

        if (!bannedList.contains(args[0].toLowerCase()))
        {
            bannedList.add(args[0].toLowerCase());
        }

        Main.instance.bannedConfig.set("banned", bannedList);
        Main.instance.saveConfig("banned.yml", Main.instance.bannedConfig);

        sender.sendMessage(new ComponentBuilder("Shadow-banned user successfully: " + args[0]).color(ChatColor.YELLOW).create());
    }
}
