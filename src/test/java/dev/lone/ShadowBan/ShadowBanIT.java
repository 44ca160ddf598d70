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

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShadowBanIT
{
    @TempDir
    static Path plugins;
    static StandInProxy proxy;

    @BeforeAll
    static void start() throws IOException
    {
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
        assertEquals(1, Collections.frequency(load("banned.yml").getStringList("banned"), "carl"));
        assertEquals("Usage: /shadowban <player>", proxy.handle("shadowban"));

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
        assertEquals("Disconnected: Unknown host", proxy.handle("login Finn finn.example.com"));
        assertEquals("Logged in", proxy.handle("login Gina gina.example.com"));
    }

    @Test
    void ping()
    {
        proxy.handle("shadowban Hugo");
        proxy.handle("login Hugo hugo.example.com");
        proxy.handle("login Ivy ivy.example.com");
        assertEquals("Version '', players 0/0", proxy.handle("ping hugo.example.com"));
        assertEquals("Version 'BungeeCord', players 0/100", proxy.handle("ping ivy.example.com"));
        assertEquals("Version 'BungeeCord', players 0/100", proxy.handle("ping nobody.example.com"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void hostCacheSavedOnStop() throws IOException
    {
        proxy.handle("login Jack jack.example.com");
        proxy.stop();
        assertEquals("Jack", load("ip_cache.yml").getString("jack.example.com"));
    }
}
