package dev.lone.ShadowBan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public final class Main extends Plugin implements Listener
{
    public static Main instance;

    public Configuration bannedConfig;
    public Configuration langConfig;
    public Configuration ipCacheConfig;

    public String motd;
    public String description;

    @Override
    public void onEnable()
    {
        instance = this;

        bannedConfig = loadConfig("banned.yml", bannedConfig);
        langConfig = loadConfig("lang.yml", langConfig);
        ipCacheConfig = loadConfig("ip_cache.yml", ipCacheConfig);

        motd = langConfig.getString("motd");
        description = langConfig.getString("description");

        getProxy().getPluginManager().registerListener(this, this);
        getProxy().getPluginManager().registerCommand(this, new BanCommand());
        getProxy().getPluginManager().registerCommand(this, new UnbanCommand());

        getProxy().getScheduler().schedule(this, new IpCacheSaveTask(this), 1, 1, TimeUnit.MINUTES);
    }

    @Override
    public void onDisable()
    {
        saveConfig("ip_cache.yml", ipCacheConfig);
    }

    private Configuration loadConfig(String fileName, Configuration config)
    {
        try
        {
            if (!getDataFolder().exists())
            {
                getDataFolder().mkdir();
            }

            final File file = new File(getDataFolder(), fileName);

            if (!file.exists())
            {
                try (InputStream is = getResourceAsStream(fileName))
                {
                    Files.copy(is, file.toPath());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), fileName));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return config;
    }

    public void saveConfig(String fileName, Configuration config)
    {
        try
        {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, new File(getDataFolder(), fileName));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @EventHandler
    public void onLogin(LoginEvent event)
    {
        if (event.isCancelled())
        {
            return;
        }
        this.ipCacheConfig.set(event.getConnection().getAddress().getAddress().getHostAddress(), event.getConnection().getName());
        if (!bannedConfig.getList("banned").contains(event.getConnection().getName().toLowerCase()))
        {
            return;
        }

        event.setCancelled(true);
        event.setCancelReason("Unknown host");
    }

    // Makes the server look offline to pings coming from a host last used by a banned player
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onProxyPing(ProxyPingEvent event)
    {
        ServerPing ping = event.getResponse();
        if (event.getConnection().getVirtualHost() == null)
        {
            return;
        }
        if (!this.ipCacheConfig.contains(event.getConnection().getAddress().getAddress().getHostAddress()))
        {
            return;
        }

        String ipNick = this.ipCacheConfig.getString(event.getConnection().getAddress().getAddress().getHostAddress());
        if (ipNick == null)
        {
            return;
        }

        if (!bannedConfig.getList("banned").contains(ipNick.toLowerCase()))
        {
            return;
        }

        ping.setVersion(new ServerPing.Protocol("", 0));
        ping.setPlayers(new ServerPing.Players(0, 0, new ServerPing.PlayerInfo[1]));
        event.setResponse(ping);
    }
}
