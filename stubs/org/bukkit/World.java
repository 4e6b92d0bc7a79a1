// Stand-in for the Bukkit API: only the members WarpPro calls.
package org.bukkit;

public interface World {
	String getName();
}
