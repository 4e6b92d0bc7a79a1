// Stand-in for the Bukkit API: only the members WarpPro calls.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;

public interface Server {
	ConsoleCommandSender getConsoleSender();

	PluginManager getPluginManager();

	World getWorld(String name);
}
