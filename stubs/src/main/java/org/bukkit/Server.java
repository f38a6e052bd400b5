// Stand-in for a Bukkit server, not a Minecraft server: it loads one plug-in jar as a server does, enables it,
// then reads console lines: ping ADDRESS, join NAME ADDRESS [op], stop, or a command of the plug-in.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.CachedServerIcon;

/**
 * Bukkit's Server is an interface; this class instead loads one jar and reads console lines
 * itself.
 */
public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final Set<String> joined = new HashSet<>();
	private JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()){
			server.console(line.trim());
		}
	}
	public PluginManager getPluginManager(){
		return pluginManager;
	}
	public JavaPlugin load(File jar) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(new URL("jar:" + jar.toURI() + "!/plugin.yml").openStream());
		ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, jar);
		plugin.onEnable();
		return plugin;
	}
	public void console(String line) throws Exception {
		String[] words = line.split(" +");
		if(words[0].equals("ping")){
			ServerListPingEvent event = new ServerListPingEvent(InetAddress.getByName(words[1]));
			pluginManager.callEvent(event);
			CachedServerIcon icon = event.getServerIcon();
			System.out.println("MOTD: " + event.getMotd() + "\nMax players: " + event.getMaxPlayers() + "\nIcon: " + (icon == null ? "none" : icon.image.getWidth() + "x" + icon.image.getHeight()));
		}else if(words[0].equals("join")){
			InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(words[2]), 25565);
			// Played-before means the name already joined through this Server object and is kept
			// only in memory, whereas Bukkit reads saved player data.
			boolean played = !joined.add(words[1]);
			pluginManager.callEvent(new PlayerJoinEvent(new Player(){
				public void sendMessage(String message){
					System.out.println("To " + words[1] + ": " + message);
				}
				public String getName(){
					return words[1];
				}
				public InetSocketAddress getAddress(){
					return address;
				}
				public boolean hasPlayedBefore(){
					return played;
				}
				public boolean isOp(){
					return words.length > 3 && words[3].equals("op");
				}
			}));
		}else if(plugin.getDescription().getCommands().containsKey(words[0])){
			try {
				plugin.onCommand(System.out::println, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
			} catch (Exception e) {
				System.out.println("An internal error occurred while attempting to perform this command: " + e);
			}
		}else{
			System.out.println("Unknown command");
		}
	}
}
