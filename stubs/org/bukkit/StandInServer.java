// Stand-in for a Minecraft server, Bukkit's host, not the real one: it loads the plug-in that plugin.yml names,
// enables it, runs the lines typed on standard input as player or console commands, then disables it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
	public final File dataFolder;
	private final Map<String, Object> description;
	private final World world = () -> "world";
	private final Map<String, StandInPlayer> players = new HashMap<>();
	private boolean enabled;
	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		public void sendMessage(String message) {
			print("console", message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public StandInServer(File plugins) {
		description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		dataFolder = new File(plugins, (String) description.get("name"));
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		new StandInServer(new File("plugins")).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	// "NAME: /command args" is a player's command, "tp NAME X Y Z" and "op NAME" the console's own, any other line a console command
	public void run(BufferedReader in) throws Exception {
		// Unlike Bukkit, which loads each plug-in from its jar through a class loader of its own,
		// this builds the main class named in plugin.yml from the test's class path with its
		// no-argument constructor.
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		enabled = true;
		plugin.onEnable();
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
			Matcher said = Pattern.compile("(\\S+): /(.*)").matcher(line.trim());
			String[] words = line.trim().split("\\s+");
			if (said.matches()) {
				dispatch(plugin, player(said.group(1)), said.group(2));
			} else if (words[0].equals("tp") && words.length == 5) {
				player(words[1]).teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
			} else if (words[0].equals("op") && words.length == 2) {
				player(words[1]).op = true;
			} else if (!words[0].isEmpty()) {
				dispatch(plugin, console, line);
			}
		}
		getPluginManager().disablePlugin(plugin);
	}

	private void dispatch(JavaPlugin plugin, CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		if (!((Map<?, ?>) description.get("commands")).containsKey(words[0].toLowerCase())) {
			sender.sendMessage("Unknown command");
		} else if (!enabled) {
			sender.sendMessage("Cannot execute command '" + words[0] + "' in plugin " + description.get("name") + " - plugin is disabled.");
		} else {
			try {
				plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
			} catch (RuntimeException e) {
				sender.sendMessage("An internal error occurred while running this command: " + e);
			}
		}
	}

	private StandInPlayer player(String name) {
		return players.computeIfAbsent(name, StandInPlayer::new);
	}

	private static void print(String name, String message) {
		System.out.println("[" + name + "] " + message.replaceAll("§.", ""));
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		// Each call gives a new manager whose disablePlugin only clears the enabled flag and runs
		// onDisable once. Bukkit instead returns one shared manager, and disabling there also
		// cancels the plug-in's tasks and unregisters its listeners and services.
		return plugin -> {
			if (enabled) {
				enabled = false;
				plugin.onDisable();
			}
		};
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	// a player who joins in offline mode, in world "world" at 0, 64, 0; an op has every permission, others none
	private class StandInPlayer implements Player {
		private final String name;
		private Location location = new Location(world, 0, 64, 0);
		private boolean op;

		StandInPlayer(String name) {
			this.name = name;
		}

		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		public World getWorld() {
			return location.getWorld();
		}

		public Location getLocation() {
			return location;
		}

		public boolean teleport(Location to) {
			location = to;
			System.out.println(name + " moved to " + to.getWorld().getName() + " " + to.getX() + ", " + to.getY() + ", " + to.getZ());
			return true;
		}

		public void sendMessage(String message) {
			print(name, message);
		}

		public boolean hasPermission(String permission) {
			return op;
		}
	}
}
