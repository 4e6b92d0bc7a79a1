// Stand-in for the Bukkit API: only the members WarpPro calls.
package org.bukkit;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}
}
