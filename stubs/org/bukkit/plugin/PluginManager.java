// Stand-in for the Bukkit API: only the members WarpPro calls.
package org.bukkit.plugin;

public interface PluginManager {
}
