// Stand-in for the Bukkit API: a plug-in's config.yml, read and written with SnakeYAML; dotted paths are nested keys.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final File file;
	private Map<String, Object> root = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfiguration(File file) {
		this.file = file;
		if (file.exists()) {
			try (Reader in = new FileReader(file)) {
				Map<String, Object> loaded = new Yaml().load(in);
				if (loaded != null) root = loaded;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public FileConfigurationOptions options() {
		return options;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/**
	 * Bukkit's FileConfiguration is abstract and saves to a file passed to save, throwing a
	 * checked IOException that JavaPlugin.saveConfig catches and logs. This stub writes to the
	 * file given to its constructor and throws UncheckedIOException to the caller.
	 */
	public void save() {
		if (options.copyDefaults) {
			for (Map.Entry<String, Object> entry : defaults.entrySet()) section(entry.getKey()).putIfAbsent(key(entry.getKey()), entry.getValue());
		}
		file.getParentFile().mkdirs();
		DumperOptions style = new DumperOptions();
		style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file)) {
			new Yaml(style).dump(root, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Object get(String path) {
		Object value = section(path).get(key(path));
		return value != null ? value : defaults.get(path);
	}

	// the map that holds the path's last key, made where it is missing
	@SuppressWarnings("unchecked")
	private Map<String, Object> section(String path) {
		Map<String, Object> map = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		return map;
	}

	private static String key(String path) {
		return path.substring(path.lastIndexOf('.') + 1);
	}
}
