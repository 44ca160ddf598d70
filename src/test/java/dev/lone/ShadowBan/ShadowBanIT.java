package dev.lone.ShadowBan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import net.md_5.bungee.StandInProxy;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Only hostCacheSavedOnStop carries an order, Integer.MAX_VALUE, which places it after every
 * unannotated test.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShadowBanIT
{
    /**
     * Static, so one folder lives for the whole class and is shared by the proxy and by load.
     */
    @TempDir
    static Path plugins;
    static StandInProxy proxy;

    @BeforeAll
    static void start() throws IOException
    {
        // Needs the jar built beforehand under this exact name; if the file is missing, setup
        // fails before any test runs.
        Files.copy(Paths.get("target/ShadowBan-1.0.jar"), plugins.resolve("ShadowBan-1.0.jar"));
        proxy = new StandInProxy(plugins.toFile());
    }

    static Configuration load(String fileName) throws IOException
    {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(plugins.resolve("ShadowBan").resolve(fileName).toFile());
    }

    @Test
    void ban() throws IOException
    {
        assertEquals("Shadow-banned user successfully: Carl", proxy.handle("shadowban Carl"));
        proxy.handle("shadowban CARL");
        // Banning "CARL" after "Carl" must leave a single lowercase entry, so bans are
        // case-insensitive and not duplicated.
        assertEquals(1, Collections.frequency(load("banned.yml").getStringList("banned"), "carl"));
        assertEquals("Usage: /shadowban <player>", proxy.handle("shadowban"));

        // Permission is restored right after the check so that later tests can still ban.
        proxy.console.setPermission("shadowban.ban", false);
        assertEquals("No permission", proxy.handle("shadowban Dora"));
        proxy.console.setPermission("shadowban.ban", true);
        assertFalse(load("banned.yml").getStringList("banned").contains("dora"));
    }

    @Test
    void unban() throws IOException
    {
        proxy.handle("shadowban Erin");
        assertEquals("Shadow-Unbanned user successfully: Erin", proxy.handle("shadowunban Erin"));
        assertFalse(load("banned.yml").getStringList("banned").contains("erin"));
    }

    @Test
    void login()
    {
        proxy.handle("shadowban Finn");
        assertEquals("Disconnected: Unknown host", proxy.handle("login Finn 127.0.0.1"));
        assertEquals("Logged in", proxy.handle("login Gina 127.0.0.2"));
    }

    @Test
    void ping()
    {
        proxy.handle("shadowban Hugo");
        proxy.handle("login Ivy 127.0.0.4");
        proxy.handle("login Hugo 127.0.0.3");
        // Hugo is banned and logged in from .3, so a ping from that address gets an empty version
        // and 0 max players. A ping from Ivy's address .4, or from the never-seen .5, gets the
        // normal reply.
        assertEquals("Version '', players 0/0", proxy.handle("ping 127.0.0.3"));
        assertEquals("Version 'BungeeCord', players 0/100", proxy.handle("ping 127.0.0.4"));
        assertEquals("Version 'BungeeCord', players 0/100", proxy.handle("ping 127.0.0.5"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void hostCacheSavedOnStop() throws IOException
    {
        proxy.handle("login Jack 127.0.0.6");
        // Stopping runs each plugin's onDisable, after which the cache file must map the address
        // to Jack's name.
        proxy.stop();
        assertEquals("Jack", load("ip_cache.yml").getString("127.0.0.6"));
    }
}
