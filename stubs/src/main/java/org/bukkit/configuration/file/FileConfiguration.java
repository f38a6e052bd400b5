// Stand-in for the Bukkit API: a plug-in's flat config, read from and written to block-style YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Keys are kept flat here, whereas Bukkit splits paths at dots into nested sections.
 */
public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public boolean isSet(String path){
		return values.get(path) != null;
	}
	public void set(String path, Object value){
		values.put(path, value);
	}
	public String getString(String path){
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}
	public int getInt(String path){
		return values.get(path) instanceof Number n ? n.intValue() : 0;
	}
	public boolean getBoolean(String path){
		return values.get(path) instanceof Boolean b && b;
	}
	public void load(File file) throws IOException {
		try(Reader in = Files.newBufferedReader(file.toPath())){
			Map<?, ?> map = new Yaml().load(in);
			if(map != null){
				map.forEach((key, value) -> values.put(String.valueOf(key), value));
			}
		}
	}
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), new Yaml(options).dump(values));
	}
}
