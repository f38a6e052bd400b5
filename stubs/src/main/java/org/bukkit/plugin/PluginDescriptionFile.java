// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> map;

	public PluginDescriptionFile(InputStream in) throws IOException {
		try(in){
			map = new Yaml().load(in);
		}
	}
	/**
	 * A missing key fails only when read here, whereas Bukkit rejects such files on load.
	 */
	public String getName(){
		return map.get("name").toString();
	}
	public String getVersion(){
		return map.get("version").toString();
	}
	public String getMain(){
		return map.get("main").toString();
	}
	public Map<?, ?> getCommands(){
		return (Map<?, ?>) map.getOrDefault("commands", Map.of());
	}
}
