// Stand-in for the Bukkit API: only the members WarpPro calls.
package org.bukkit.command;

public class Command {
}
