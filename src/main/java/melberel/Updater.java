/*
 * Checks a project's file list for a newer release and downloads it. The last entry of the
 * returned JSON array is taken as the newest, and the version parsed from its name is compared
 * with the plug-in's own. A newer file is streamed into an update folder beside the given jar,
 * under the jar's own name. Any exception from the check or the download is logged as a warning
 * and not thrown.
 */
package melberel;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.module.ModuleDescriptor.Version;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.plugin.Plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

// Downloads the project's newest file into update/ beside the plug-in's jar when it is newer than the plug-in.
public class Updater {
	public enum UpdateType {
		DEFAULT
	}

	public Updater(Plugin plugin, int id, File file, UpdateType type, boolean announce){
		String host = System.getProperty("melberel.updater.host", "https://api.curseforge.com");
		try(InputStream list = new URL(host + "/servermods/files?projectIds=" + id).openStream()){
			JsonArray files = JsonParser.parseReader(new InputStreamReader(list)).getAsJsonArray();
			// An empty array makes get(-1) throw, which ends in the warning.
			JsonObject latest = files.get(files.size() - 1).getAsJsonObject();
			String name = latest.get("name").getAsString();
			// For "MOTD v1.1", the last " v" starts at the space, so adding 2 leaves "1.1". A name
			// without " v" gives -1 + 2, keeping the name from its second character.
			String version = name.substring(name.lastIndexOf(" v") + 2);
			// Equal versions count as no update, so a file is downloaded only when it is strictly
			// newer.
			if(Version.parse(version).compareTo(Version.parse(plugin.getDescription().getVersion())) <= 0){
				if(announce){
					plugin.getLogger().info("No update: the newest file is " + name);
				}
				return;
			}
			File folder = new File(file.getParentFile(), "update");
			folder.mkdirs();
			try(InputStream in = new URL(latest.get("downloadUrl").getAsString()).openStream()){
				Files.copy(in, new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			if(announce){
				plugin.getLogger().info("Downloaded " + name + " into " + folder);
			}
		} catch (Exception e) {
			plugin.getLogger().warning("Could not check for updates: " + e);
		}
	}
}
