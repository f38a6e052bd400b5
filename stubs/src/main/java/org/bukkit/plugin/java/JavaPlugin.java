// Stand-in for the Bukkit API: the base of a plug-in, with its data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private File file;
	private File configFile;
	private FileConfiguration config;

	public final void init(Server server, PluginDescriptionFile description, File file){
		this.server = server;
		this.description = description;
		this.file = file;
		configFile = new File(new File(file.getParentFile(), description.getName()), "config.yml");
	}
	public void onEnable(){
	}
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}
	public Server getServer(){
		return server;
	}
	protected File getFile(){
		return file;
	}
	public PluginDescriptionFile getDescription(){
		return description;
	}
	public Logger getLogger(){
		return Logger.getLogger(description.getName());
	}
	public FileConfiguration getConfig(){
		if(config == null){
			reloadConfig();
		}
		return config;
	}
	/**
	 * Unlike Bukkit, no defaults come from the jar's config.yml, so a key absent from the saved
	 * file reads as unset.
	 */
	public void reloadConfig(){
		config = new FileConfiguration();
		try {
			if(configFile.exists()){
				config.load(configFile);
			}
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Cannot load " + configFile, e);
		}
	}
	public void saveConfig(){
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save " + configFile, e);
		}
	}
	public void saveDefaultConfig(){
		if(!configFile.exists()){
			configFile.getParentFile().mkdirs();
			try(InputStream in = new URL("jar:" + file.toURI() + "!/config.yml").openStream()){
				Files.copy(in, configFile.toPath());
			} catch (IOException e) {
				getLogger().log(Level.SEVERE, "Could not save " + configFile, e);
			}
		}
	}
}
