// Stand-in for the Bukkit API: only the members WarpPro calls, and the hooks the stand-in server runs.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
	private static JavaPlugin loaded;

	private final FileConfiguration config = new FileConfiguration(new File(((StandInServer) Bukkit.getServer()).dataFolder, "config.yml"));

	public JavaPlugin() {
		loaded = this;
	}

	/**
	 * Unlike Bukkit, which looks the plug-in up by its class's loader, this returns the last
	 * JavaPlugin constructed, cast to the class.
	 */
	public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
		return clazz.cast(loaded);
	}

	public FileConfiguration getConfig() {
		return config;
	}

	public void saveConfig() {
		config.save();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
