/*
 * Customizes the server list entry and the join messages for each client IP address, with the
 * plugin config as its only store. onJoin records the first player name seen for each IP. onPing
 * later looks up that IP to pick a personalized or generic MOTD and a server icon. The icon is
 * either a player's face fetched from an avatar URL or a configured image scaled to 64 by 64
 * through resizeImage and loadIcon. The /motd command edits the same config keys, and each write
 * is followed by saveConfig and reloadConfig so the next ping or join reads the new values.
 */
package melberel;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.CachedServerIcon;

public class Main extends JavaPlugin implements Listener{
	/**
	 * Prefix put before each command reply; its color codes end on aqua, so the text that follows
	 * inherits that color.
	 */
	String header = ChatColor.GRAY + "[" + ChatColor.GREEN + "MOTD" + ChatColor.GRAY + "] " + ChatColor.AQUA;
	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this);
		// Writes the bundled default config only if none exists, so the getBoolean lookups here
		// and in the handlers read real keys rather than falling back to false or zero.
		saveDefaultConfig();
		if(getConfig().getBoolean("AutoUpdate") == true){
			// Constructed only when AutoUpdate is true; the instance is not kept.
			new Updater(this, 58416, this.getFile(), Updater.UpdateType.DEFAULT, true);
		}
	}
	public BufferedImage resizeImage(URL originalImage) {
		BufferedImage img = null;
		try {
			img = ImageIO.read(originalImage);
			// The destination is a fixed 64 by 64 RGB canvas, so any source size is stretched to
			// fit it and transparency is not carried over.
			BufferedImage resizedImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = resizedImage.createGraphics();
			// Src makes drawn pixels replace the canvas pixels rather than blend with them.
			g.setComposite(AlphaComposite.Src);

			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The width and height arguments do the scaling; for example, a 128 by 96 source is
			// squeezed to 64 by 64, which changes its aspect ratio.
			g.drawImage(img, 0, 0, 64, 64, null);
			g.dispose();
			img = resizedImage;
		} catch (IOException ex) {}
		// Returns the resized canvas on success; if ImageIO.read throws, img is still null and
		// null is returned.
		return img;
	}

	@EventHandler
	public void onPing(ServerListPingEvent event){
		// Applied on every ping, before the IP lookup, so it holds for both branches; an unset key
		// reads as 0.
		event.setMaxPlayers(getConfig().getInt("MaxPlayers"));
		String player = "";
		String usedip = event.getAddress().getHostAddress();
		String newusedip = usedip.replace(".", ",");
		// Null when this IP has never joined; it is only used in the else branch, where isSet
		// guarantees a value.
		player = getConfig().getString(newusedip);
		BufferedImage img = null;

		// Unknown IP: uses the global or new-player MOTD, with no %player% substitution.
		if(getConfig().isSet(newusedip) != true){
			if(getConfig().getBoolean("UseGlobalMOTD") == true){
				event.setMotd(ChatColor.translateAlternateColorCodes('&', getConfig().getString("GlobalMOTD")));
			}else{
				event.setMotd(ChatColor.translateAlternateColorCodes('&', getConfig().getString("NewPlayerMOTD")));
			}
			// Unknown visitors get the face for this fixed name.
			player = "char";
			if(getConfig().getBoolean("Faces") == true){
				try {
					// The avatar URL already asks for a 64 pixel image, so no resize is done on
					// this path.
					URL url = new URL("https://minotar.net/helm/" + player + "/64.png");
					img = ImageIO.read(url);
					// An IOException skips setServerIcon entirely, while an image Bukkit rejects
					// reaches setServerIcon as null from loadIcon.
					event.setServerIcon(loadIcon(img));
				} catch (IOException e) {}
			}else{
				try {
					URL url = new URL(getConfig().getString("ServerImage"));
					img = ImageIO.read(url);
					// Only images that read successfully and are not already 64 by 64 are scaled;
					// resizeImage fetches the URL a second time.
					if(img != null && (img.getHeight() != 64 || img.getWidth() != 64)){
						event.setServerIcon(loadIcon(resizeImage(url)));
					}else{
						event.setServerIcon(loadIcon(img));
					}
				} catch (IOException e) {}
			}
		}else{
			// Known IP: the same choices, except that the personal MOTD replaces each %player%
			// with the name stored for this IP.
			if(getConfig().getBoolean("UseGlobalMOTD") == true){
				event.setMotd(ChatColor.translateAlternateColorCodes('&', getConfig().getString("GlobalMOTD")));
			}else{
				event.setMotd(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MOTD").replaceAll("%player%", player)));
			}
			if(getConfig().getBoolean("Faces") == true){
				try {
					// The stored name selects the face, so everyone pinging from this address sees
					// the first player recorded for it.
					URL url = new URL("https://minotar.net/helm/" + player + "/64.png");
					img = ImageIO.read(url);
					event.setServerIcon(loadIcon(img));
				} catch (IOException e) {}
			}else{
				try {
					URL url = new URL(getConfig().getString("ServerImage"));
					img = ImageIO.read(url);	
					if(img != null && (img.getHeight() != 64 || img.getWidth() != 64)){
						event.setServerIcon(loadIcon(resizeImage(url)));
					}else{
						event.setServerIcon(loadIcon(img));
					}
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Wraps Bukkit.loadServerIcon and turns any exception, such as an image Bukkit will not
	 * accept, into a null result so ping handling continues.
	 */
	public CachedServerIcon loadIcon(BufferedImage img) {
		CachedServerIcon icon = null;
		try {
			icon = Bukkit.loadServerIcon(img);
		}
		catch (Exception ex)
		{
		}
		return icon;
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent event){
		String usedip = event.getPlayer().getAddress().getAddress().getHostAddress();
		String newusedip = usedip.replace(".", ",");
		// Only the first name seen for each IP is stored; later players from the same address do
		// not overwrite it.
		if(getConfig().isSet(newusedip) != true){
			getConfig().set(newusedip, event.getPlayer().getName());
			// Saving then reloading persists the new key at once, so a ping right after this join
			// finds it.
			saveConfig();
			reloadConfig();
		}
		if(getConfig().getBoolean("UseGlobalJoinMOTD") == true){
			event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("GlobalJoinMOTD")));
		}else{
			// hasPlayedBefore, not the IP record, decides between the returning and first-join
			// texts.
			if(event.getPlayer().hasPlayedBefore()){
				event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ReturningJoinMOTD").replace("%player%", event.getPlayer().getName())));
			}else{
				event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("NewJoinMOTD").replace("%player%", event.getPlayer().getName())));
			}
		}
		if(event.getPlayer().isOp()){
			event.getPlayer().sendMessage(ChatColor.RED + "[OPMESSAGE] " + "This version of COLORMOTD is experimental please report bugs to http://www.dev.bukkit.org/bukkit-plugins/colormotd-example/");
		}

	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// Handles only the motd command; any other name returns false so Bukkit can show its
		// usage.
		if(cmd.getName().equalsIgnoreCase("motd")){
			// With no subcommand, prints the help and stops.
			if(args.length == 0){
				sender.sendMessage(ChatColor.YELLOW + "=== HELP ===");
				sender.sendMessage(header + "/motd setmotd [motd message goes here [accepts color codes]]");
				sender.sendMessage(header + "/motd setnewmotd [motd to display to new users [accepts color codes]]");
				sender.sendMessage(header + "/motd setmaxplayers #");
				sender.sendMessage(header + "/motd setimage [url]");
				sender.sendMessage(header + "/motd setjoinmotd [motd goes here]");
				sender.sendMessage(header + "/motd setfirstjoinmotd [motd goes here]");
				sender.sendMessage(header + "/motd togglejoinglobal <toggles wheater or not to use the global or individual MOTDs>");
				sender.sendMessage(header + "/motd toggleglobal <toggles weather or not to use the global server list MOTDs>");
				sender.sendMessage(header + "/motd facetoggle <toggles faces>");
				sender.sendMessage(header + "/motd setglobaljoin [motd goes here]");
				sender.sendMessage(header + "/motd setglobalmotd [motd goes here]");
				return true;
			}
			// Each toggle reads the current flag, reports the flipped value, then stores it; a
			// missing key reads as false, so the first toggle sets it to true.
			if(args[0].equalsIgnoreCase("facetoggle")){
				boolean faces = getConfig().getBoolean("Faces");
				sender.sendMessage(header + "Set use Faces to: " + !faces);
				getConfig().set("Faces", !faces);
				saveConfig();
				reloadConfig();
				return true;
			}
			if(args[0].equalsIgnoreCase("toggleglobal")){
				boolean global = getConfig().getBoolean("UseGlobalMOTD");
				sender.sendMessage(header + "Set use Global MOTD Message to: " + !global);
				getConfig().set("UseGlobalMOTD", !global);
				saveConfig();
				reloadConfig();
				return true;
			}
			if(args[0].equalsIgnoreCase("togglejoinglobal")){
				boolean join = getConfig().getBoolean("UseGlobalJoinMOTD");
				sender.sendMessage(header + "Set use Global Join Message to: " + !join);
				getConfig().set("UseGlobalJoinMOTD", !join);
				saveConfig();
				reloadConfig();
				return true;
			}
			if(args[0].equalsIgnoreCase("setfirstjoinmotd")){
				if(args.length > 1){
					String motd = "";
					// Rejoins the words after the subcommand with a space after each, so /motd
					// setfirstjoinmotd &aHi there stores &aHi there with a trailing space.
					for(int i = 1; i < args.length; i++) {
						motd = motd + args[i] + " ";
					}
					// Color codes are kept raw in the config and translated only when displayed.
					getConfig().set("NewJoinMOTD", motd);
					saveConfig();
					reloadConfig();
					sender.sendMessage(header + "Set the new players MOTD to: " + ChatColor.translateAlternateColorCodes('&', motd));
					return true;
				}else{
					sender.sendMessage(header + "Error: You need to put a MOTD in.");
					return true;
				}
			}
			if(args[0].equalsIgnoreCase("setjoinmotd")){
				if(args.length > 1){
					String motd = "";
					for(int i = 1; i < args.length; i++) {
						motd = motd + args[i] + " ";
					}
					getConfig().set("ReturningJoinMOTD", motd);
					saveConfig();
					reloadConfig();
					sender.sendMessage(header + "Set the returning players MOTD to: " + ChatColor.translateAlternateColorCodes('&', motd));
					return true;
				}else{
					sender.sendMessage(header + "Error: You need to put a MOTD in.");
					return true;
				}
			}
			if(args[0].equalsIgnoreCase("setglobaljoin")){
				if(args.length > 1){
					String motd = "";
					for(int i = 1; i < args.length; i++) {
						motd = motd + args[i] + " ";
					}
					getConfig().set("GlobalJoinMOTD", motd);
					saveConfig();
					reloadConfig();
					sender.sendMessage(header + "Set Global Join MOTD to: " + ChatColor.translateAlternateColorCodes('&', motd));
					return true;
				}else{
					sender.sendMessage(header + "Error: You need to put a MOTD in.");
					return true;
				}
			}
			if(args[0].equalsIgnoreCase("setglobalmotd")){
				if(args.length > 1){
					String motd = "";
					for(int i = 1; i < args.length; i++) {
						motd = motd + args[i] + " ";
					}
					getConfig().set("GlobalMOTD", motd);
					saveConfig();
					reloadConfig();
					sender.sendMessage(header + "Set Global MOTD to: " + ChatColor.translateAlternateColorCodes('&', motd));
					return true;
				}else{
					sender.sendMessage(header + "Error: You need to put a MOTD in.");
					return true;
				}
			}
			if(args[0].equalsIgnoreCase("setmotd")){
				if(args.length > 1){
					String motd = "";
					for(int i = 1; i < args.length; i++) {
						motd = motd + args[i] + " ";
					}
					getConfig().set("MOTD", motd);
					saveConfig();
					reloadConfig();
					sender.sendMessage(header + "Set MOTD to: " + ChatColor.translateAlternateColorCodes('&', motd));
					return true;
				}else{
					sender.sendMessage(header + "Error: You need to put a MOTD in.");
					return true;
				}
			}
			if(args[0].equalsIgnoreCase("setnewmotd")){
				if(args.length > 1){
					String motd = "";
					for(int i = 1; i < args.length; i++) {
						motd = motd + args[i] + " ";
					}
					getConfig().set("NewPlayerMOTD", motd);
					saveConfig();
					reloadConfig();
					sender.sendMessage(header + "Set the new player MOTD to: " + ChatColor.translateAlternateColorCodes('&', motd));
					return true;
				}else{
					sender.sendMessage(header + "Error: You need to put a MOTD in.");
					return true;
				}
			}
			if(args[0].equalsIgnoreCase("setmaxplayers")){
				if(args.length == 2){
					int x;
					try {
						// Non-numeric input such as abc ends here with an error and no change.
						x = Integer.parseInt(args[1]);
					} catch (NumberFormatException e) {
						sender.sendMessage(header + "Error: Invalid arguments.");
						return true;
					}
					// Zero is refused; negative numbers pass, so -5 is stored as is.
					if(x != 0 && !(x + "").equalsIgnoreCase("")){
						getConfig().set("MaxPlayers", x);
						saveConfig();
						reloadConfig();
						sender.sendMessage(header + "Set the max players to " + x);
						return true;
					}else{
						sender.sendMessage(header + "Max players can not be 0!");
						return true;
					}
				}else{
					sender.sendMessage(header + "Error: Invalid arguments.");
					return true;
				}
			}
			if(args[0].equalsIgnoreCase("setimage")){
				if(args.length == 2){
					// Refused while Faces is on, because onPing then ignores ServerImage.
					if(getConfig().getBoolean("Faces") == true){
						sender.sendMessage(header + "Sorry you have faces enabled as the server image!");
						return true;
					}else{
						BufferedImage img = null;
						try {
							URL url = new URL(args[1]);
							// The image is fetched only to check the URL; any IOException,
							// including a malformed URL, skips the save and leaves ServerImage
							// unchanged.
							img = ImageIO.read(url);
							getConfig().set("ServerImage", url.toString());
							saveConfig();
							reloadConfig();
							sender.sendMessage(header + "Successfully set the server image.");
						} catch (IOException e) {
							sender.sendMessage(header + "There was an error getting the image.");
						}
						return true;
					}
				}else{
					sender.sendMessage(header + "Error: Invalid arguments.");
					return true;
				}
			}
			// Unknown subcommands still return true, so Bukkit shows no usage text for them.
			return true;
		}
		return false;
	}
}
