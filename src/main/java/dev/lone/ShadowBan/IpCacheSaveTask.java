package dev.lone.ShadowBan;

class IpCacheSaveTask implements Runnable
{
    final Main plugin;

    IpCacheSaveTask(Main plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public void run()
    {
        plugin.saveConfig("ip_cache.yml", plugin.ipCacheConfig);
    }
}
