// Stand-in for the Bukkit API: only the members WarpPro calls.
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {
	void disablePlugin(JavaPlugin plugin);
}
