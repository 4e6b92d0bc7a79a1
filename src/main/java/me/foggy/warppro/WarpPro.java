/*
 * Serves as the plugin's main class. On enable it writes default database settings into the
 * config, reads them back and opens one JDBC connection kept in a field; on disable it closes that
 * connection. It also handles the /warp command for players, sending create, travel, info and
 * delete to a fresh dbAPI. dbAPI reaches back into this instance for the connection, table name,
 * prefix and console.
 */
package me.foggy.warppro;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import me.foggy.warppro.api.dbAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class WarpPro extends JavaPlugin {
	
	/**
	 * Public so that dbAPI can put the same prefix in front of its own player and console
	 * messages.
	 */
	public String prefix = "§f§l[§aWarp§cPro§f§l] §r";
	
	/**
	 * Both are looked up while the server builds the plugin instance, so they are ready before
	 * onEnable runs.
	 */
	public ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
	public PluginManager pm = Bukkit.getServer().getPluginManager();
	
	/**
	 * One connection is shared by every dbAPI, which reads it through getConnection on each query.
	 */
	private Connection connection;
	
	public int port;
	/**
	 * initMySQL fills these from the config; table is pasted into every dbAPI SQL string.
	 */
	public String host, database, username, password, table;
	
	public void onEnable() {
		// loadConfig must come first so that every key initMySQL reads has at least its default
		// value.
		loadConfig();
		initMySQL();
	}
	
	public void onDisable() {
		closeMySQL();
	}
	
	/*
	 * 
	 * 
	 * 
	 * Config Stuffs
	 * 
	 * 
	 * 
	 */
	
	public void loadConfig() {
		// addDefault only registers the fallback values. copyDefaults(true) then copies the
		// missing ones into the live config, and saveConfig writes the file, so values already set
		// by the user are kept.
		getConfig().addDefault("MySQL.Host", "localhost");
		getConfig().addDefault("MySQL.Port", 3306);
		getConfig().addDefault("MySQL.Database", "warppro");
		getConfig().addDefault("MySQL.Username", "username");
		getConfig().addDefault("MySQL.Password", "password");
		getConfig().addDefault("MySQL.Table", "warps");
		
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	
	/*
	 * 
	 * 
	 * 
	 * MySQL Stuff
	 * 
	 * 
	 * 
	 */
	
	public void initMySQL() {
		host = getConfig().getString("MySQL.Host");
		port = getConfig().getInt("MySQL.Port");
		database = getConfig().getString("MySQL.Database");
		username = getConfig().getString("MySQL.Username");
		password = getConfig().getString("MySQL.Password");
		table = getConfig().getString("MySQL.Table");
		
		try {
			// Locking on the plugin together with the open check means a second call, while a
			// connection is open, returns without opening another.
			synchronized(this) {
				if(getConnection() != null && !getConnection().isClosed()) {
					return;
				}
				
				// Loads the driver class by name; if it is absent, the ClassNotFoundException
				// branch below disables the plugin.
				Class.forName("com.mysql.jdbc.Driver");
				setConnection(DriverManager.getConnection("jdbc:mysql://" + this.host + ":"
						+ this.port + "/" + this.database,
						this.username, this.password));
				
				console.sendMessage(prefix + "§2Connected to Database!");
			}
		} catch(ClassNotFoundException e) {
        	console.sendMessage("§4" + e.getMessage());
        	// On either failure the message goes to the console and the plugin is disabled; the
        	// connection field keeps its earlier value.
        	pm.disablePlugin(this);
        } catch(SQLException e) {
            console.sendMessage("§4" + e.getMessage());
            pm.disablePlugin(this);
        }
	}
	
	public void closeMySQL() {
        try {
            // The null check covers a start where initMySQL failed before any connection was set.
            if(getConnection() != null && !getConnection().isClosed()) {
            	getConnection().close();
            	
            	console.sendMessage(prefix + "§2Closed Connection to Database!");
            }
        } catch(SQLException e) {
            console.sendMessage("§4" + e.getMessage());
        }
    }
	
	public Connection getConnection() {
		return this.connection;
	}
	
	public void setConnection(Connection connection) {
		this.connection = connection;
	}
	
	/*
	 * 
	 * 
	 * 
	 * Commands
	 * 
	 * 
	 * 
	 */
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Tests the label the sender typed rather than command.getName().
		if(label.equalsIgnoreCase("warp")) {
			// A new dbAPI is made for each command; it keeps no state besides its plugin
			// reference.
			dbAPI dbapi = new dbAPI();
			if(sender instanceof Player) {
				Player player = (Player)sender;
				
				if(args.length < 1) {
					player.sendMessage(prefix + "§c---[Available Arguments]---");
					player.sendMessage(prefix + "§c/warp create [warp name]");
					player.sendMessage(prefix + "§c/warp travel [warp name]");
					player.sendMessage(prefix + "§c/warp info [warp name]");
				} else if(args.length == 2) {
					if(args[0].equalsIgnoreCase("create")) {
						dbapi.createWarp(args[1], player);
					} else if(args[0].equalsIgnoreCase("travel")) {
						dbapi.gotoWarp(args[1], player);
					} else if(args[0].equalsIgnoreCase("info")) {
						// Each getter below runs its own query, so a full info reply costs seven
						// queries, counting this check.
						if(dbapi.warpExists(args[1])) {
							player.sendMessage(prefix + "§cWarp Name: §a" + args[1]);
							player.sendMessage(prefix + "§cWarp DBID: §a" + dbapi.warpDBID(args[1]));
							player.sendMessage(prefix + "§cWarp World: §a" + dbapi.warpWorld(args[1]));
							player.sendMessage(prefix + "§cWarp X Co-ordinates: §a" + dbapi.warpX(args[1]));
							player.sendMessage(prefix + "§cWarp Y Co-ordinates: §a" + dbapi.warpY(args[1]));
							player.sendMessage(prefix + "§cWarp Z Co-ordinates: §a" + dbapi.warpZ(args[1]));
						} else {
							player.sendMessage(prefix + "§cWarp '" + args[1] + "' Does Not Exist!");
						}
					} else if(args[0].equalsIgnoreCase("delete")) {
						if(dbapi.warpExists(args[1])) {
							// The admin permission skips the ownership test; otherwise the stored
							// creator string must equal the player's UUID string.
							if(player.hasPermission("warppro.admin")) {
								dbapi.warpDelete(player, args[1]);
							} else {
								if(dbapi.warpOwner(args[1]).equals(player.getUniqueId().toString())) {
									dbapi.warpDelete(player, args[1]);
								} else {
									player.sendMessage(prefix + "§cYou Do Not Own Warp '" + args[1] + "'!");
								}
							}
						} else {
							player.sendMessage(prefix + "§cWarp '" + args[1] + "' Does Not Exist!");
						}
					} else {
						player.sendMessage(prefix + "§c---[Available Arguments]---");
						player.sendMessage(prefix + "§c/warp create [warp name]");
						player.sendMessage(prefix + "§c/warp travel [warp name]");
						player.sendMessage(prefix + "§c/warp info [warp name]");
					}
				} else {
					player.sendMessage(prefix + "§c---[Available Arguments]---");
					player.sendMessage(prefix + "§c/warp create [warp name]");
					player.sendMessage(prefix + "§c/warp travel [warp name]");
					player.sendMessage(prefix + "§c/warp info [warp name]");
				}
			} else {
				sender.sendMessage(prefix + "§4The warp command is a player command!");
			}
		}
		// Every path through the method reaches this single return.
		return false;
	}
	
}
