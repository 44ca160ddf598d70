// Stand-in for the BungeeCord proxy, which no registry serves: loads the plug-ins of a folder with the API's own
// PluginManager, fires logins and pings at them and runs console commands.
package net.md_5.bungee;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.protocol.ProtocolConstants;

public class StandInProxy
{
    public final CommandSender console = mock(CommandSender.class);

    private final List<String> messages = new ArrayList<>();
    private final Set<String> permissionsOff = new HashSet<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final PluginManager pluginManager;

    public StandInProxy(File pluginsFolder)
    {
        ProxyServer proxy = mock(ProxyServer.class);
        TaskScheduler scheduler = mock(TaskScheduler.class);
        when(proxy.getLogger()).thenReturn(Logger.getLogger("StandInProxy"));
        when(proxy.getPluginsFolder()).thenReturn(pluginsFolder);
        when(proxy.getScheduler()).thenReturn(scheduler);
        when(proxy.getConfig()).thenReturn(mock(ProxyConfig.class));
        doAnswer(call ->
        {
            executor.scheduleAtFixedRate(call.getArgument(1), call.getArgument(2), call.getArgument(3), call.getArgument(4));
            return null;
        }).when(scheduler).schedule(any(), any(), anyLong(), anyLong(), any());

        doAnswer(call -> messages.add(BaseComponent.toPlainText((BaseComponent[]) call.getRawArguments()[0])))
            .when(console).sendMessage(any(BaseComponent[].class));
        when(console.hasPermission(any())).thenAnswer(call -> !permissionsOff.contains(call.getArgument(0)));
        doAnswer(call -> (boolean) call.getArgument(1) ? permissionsOff.remove(call.getArgument(0)) : permissionsOff.add(call.getArgument(0)))
            .when(console).setPermission(any(), anyBoolean());

        ProxyServer.setInstance(proxy);
        pluginManager = new PluginManager(proxy);
        when(proxy.getPluginManager()).thenReturn(pluginManager);
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    public String handle(String line)
    {
        String[] words = line.split(" ");
        if (words[0].equals("login") && words.length == 3)
        {
            // The done callback is empty and the result is read as soon as callEvent returns, so
            // intents a listener registers on this async event are not waited for, unlike
            // BungeeCord, which holds the login until they complete.
            LoginEvent event = pluginManager.callEvent(new LoginEvent(connection(words[1], words[2]), (result, error) -> { }));
            return event.isCancelled() ? "Disconnected: " + event.getReason().toPlainText() : "Logged in";
        }
        if (words[0].equals("ping") && words.length == 2)
        {
            // The reply starts from fixed values (name "BungeeCord", 100 max, no players, empty
            // description), where a real proxy builds it from its listener configuration.
            ServerPing ping = new ServerPing(new ServerPing.Protocol("BungeeCord", ProtocolConstants.MINECRAFT_1_21_9), new ServerPing.Players(100, 0, null), "", (String) null);
            ping = pluginManager.callEvent(new ProxyPingEvent(connection(null, words[1]), ping, (result, error) -> { })).getResponse();
            return "Version '" + ping.getVersion().getName() + "', players " + ping.getPlayers().getOnline() + "/" + ping.getPlayers().getMax();
        }
        messages.clear();
        if (!pluginManager.dispatchCommand(console, line))
        {
            return "Unknown command";
        }
        return String.join("\n", messages);
    }

    // Every client comes through the same host name, from its own address
    private PendingConnection connection(String name, String address)
    {
        PendingConnection connection = mock(PendingConnection.class);
        when(connection.getName()).thenReturn(name);
        when(connection.getAddress()).thenReturn(new InetSocketAddress(address, 25565));
        when(connection.getVirtualHost()).thenReturn(InetSocketAddress.createUnresolved("play.example.com", 25565));
        return connection;
    }

    public void stop()
    {
        for (Plugin plugin : pluginManager.getPlugins())
        {
            plugin.onDisable();
        }
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException
    {
        StandInProxy proxy = new StandInProxy(new File("plugins"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null && !line.equals("end"))
        {
            System.out.println(proxy.handle(line));
        }
        proxy.stop();
    }
}
