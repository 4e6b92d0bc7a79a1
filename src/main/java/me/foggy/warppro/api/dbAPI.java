/*
 * Runs the warp SQL against the configured table over the plugin's shared connection. Each method
 * prepares a statement with the warp name bound as its parameter, runs it, reads the result and
 * closes it. An SQLException is sent to the console, and the method returns its starting value
 * ("", 0 or false). createWarp and gotoWarp first call warpExists to choose their branch. The
 * connection that initMySQL sets must already be open when any of these run.
 */
package me.foggy.warppro.api;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.foggy.warppro.WarpPro;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class dbAPI {
	
	/**
	 * getPlugin returns the already loaded WarpPro instance, so a dbAPI can only be built once the
	 * plugin is loaded.
	 */
	WarpPro wp = WarpPro.getPlugin(WarpPro.class);
	
	public dbAPI() {
		
	}
	
	/*
	 * 
	 * 
	 * 
	 * Boolean Warp Exists Check
	 * 
	 * 
	 * 
	 */
	
	public boolean warpExists(String warpName) {
		boolean exists = false;
		try {
			// Only the name column is selected, since the method only asks whether any row
			// matches.
			PreparedStatement statement = wp.getConnection().prepareStatement("SELECT warpName FROM " + wp.table + " WHERE warpName=?");
				statement.setString(1, warpName);
				ResultSet results = statement.executeQuery();
				// next() is false only for zero rows; one row or several rows sharing the name
				// both count as existing.
				if(!results.next()) {
					exists = false;
				} else {
					exists = true;
				}
			results.close();
			statement.close();
		} catch(SQLException e) {
			wp.console.sendMessage(wp.prefix + "§4" + e.getMessage());
		}
		// On an SQLException exists stays false, so a failed query reads the same as a missing
		// warp.
		return exists;
	}
	
	/*
	 * 
	 * 
	 * 
	 * Create Warps
	 * 
	 * 
	 * 
	 */
	
	public void createWarp(String warpName, Player player) {
		// The existence check comes before the insert, so a name already in the table is refused
		// with a message.
		if(warpExists(warpName)) {
			player.sendMessage(wp.prefix + "§cWarp '" + warpName + "' Already Exists!");
			return;
		} else {
			// The location is captured when the command runs. The UUID string becomes warpCreator,
			// which WarpPro later compares when deleting.
			String playerUUID = player.getUniqueId().toString();
			String locWorld = player.getWorld().getName();
			double locX = player.getLocation().getX();
			double locY = player.getLocation().getY();
			double locZ = player.getLocation().getZ();
			
			try {
				// warpID is not in the column list; warpDBID reads it back later.
				PreparedStatement statement = wp.getConnection().prepareStatement("INSERT INTO " + wp.table + " (warpName, warpCreator, warpWorld, warpX, warpY, warpZ) VALUES (?,?,?,?,?,?)");
					statement.setString(1, warpName);
					statement.setString(2, playerUUID);
					statement.setString(3, locWorld);
					statement.setDouble(4, locX);
					statement.setDouble(5, locY);
					statement.setDouble(6, locZ);
				statement.executeUpdate();
				statement.close();
				// Reached only if executeUpdate did not throw; a failure instead tells the player
				// and logs to the console.
				player.sendMessage(wp.prefix + "§aWarp '" + warpName + "' Created Successfully!");
			} catch(SQLException e) {
				player.sendMessage(wp.prefix + "§c[SERVER ERROR] - Failed to Create Warp!");
				wp.console.sendMessage(wp.prefix + "§4" + e.getMessage());
			}
		}
	}
	
	/*
	 * 
	 * 
	 * 
	 * Go To Warp
	 * 
	 * 
	 * 
	 */
	
	public void gotoWarp(String warpName, Player player) {
		if(!warpExists(warpName)) {
			player.sendMessage(wp.prefix + "§cWarp '" + warpName + "' Does Not Exist!");
			return;
		} else {
			try {
				PreparedStatement statement = wp.getConnection().prepareStatement("SELECT * FROM " + wp.table + " WHERE warpName=?");
					statement.setString(1, warpName);
				
				ResultSet results = statement.executeQuery();
				// The existence check has just passed, so next() is expected to land on a row;
				// with duplicate names, the first row returned is used.
				results.next();
				// The world is looked up by its stored name. Only x, y and z are stored, so this
				// Location has yaw and pitch of 0.
				player.teleport(new Location(Bukkit.getServer().getWorld(results.getString("warpWorld")), 
						results.getDouble("warpX"), results.getDouble("warpY"), results.getDouble("warpZ")));
				
				player.sendMessage(wp.prefix + "§aTeleport to Warp '" + warpName + "' Successfully!");
				results.close();
				statement.close();
			} catch(SQLException e) {
				wp.console.sendMessage(wp.prefix + "§4" + e.getMessage());
			}
		}
	}
	
	/*
	 * 
	 * 
	 * 
	 * Delete Warp
	 * 
	 * 
	 * 
	 */
	

	public void warpDelete(Player player, String warpName) {
		try {
			// Removes every row with this name. The callers in WarpPro check existence and
			// ownership first.
			PreparedStatement statement = wp.getConnection().prepareStatement("DELETE FROM " + wp.table + " WHERE warpName=?");
				statement.setString(1, warpName);
				statement.executeUpdate();
			statement.close();
			// Sent once the update returns, whatever number of rows it affected.
			player.sendMessage(wp.prefix + "§aWarp '" + warpName + "' Deleted Successfully!");
		} catch(SQLException e) {
			wp.console.sendMessage(wp.prefix + "§4" + e.getMessage());
		}
	}
	
	/*
	 * 
	 * 
	 * 
	 * Warp Get Operations
	 * 
	 * 
	 * 
	 */
	
	public String warpWorld(String warpName) {
		// Each getter repeats the same pattern. With no matching row, the column read fails, and
		// the catch leaves the starting value to be returned.
		String world = "";
		try {
			PreparedStatement statement = wp.getConnection().prepareStatement("SELECT * FROM " + wp.table + " WHERE warpName=?");
				statement.setString(1, warpName);
			
			ResultSet results = statement.executeQuery();
			results.next();
			world = results.getString("warpWorld");
			results.close();
			statement.close();
			
		} catch(SQLException e) {
			wp.console.sendMessage(wp.prefix + "§4" + e.getMessage());
		}
		return world;
	}

	/**
	 * Returns 0 when the lookup fails.
	 */
	public int warpDBID(String warpName) {
		int id = 0;
		try {
			PreparedStatement statement = wp.getConnection().prepareStatement("SELECT * FROM " + wp.table + " WHERE warpName=?");
				statement.setString(1, warpName);
				
			ResultSet results = statement.executeQuery();
			results.next();
			id = results.getInt("warpID");
			results.close();
			statement.close();
			
		} catch(SQLException e) {
			wp.console.sendMessage(wp.prefix + "§4" + e.getMessage());
		}
		return id;
	}
	
	public String warpOwner(String warpName) {
		// Stays "" on failure, which never equals a UUID string, so WarpPro's ownership test then
		// refuses the delete.
		String owner = "";
		try {
			PreparedStatement statement = wp.getConnection().prepareStatement("SELECT * FROM " + wp.table + " WHERE warpName=?");
				statement.setString(1, warpName);
				
			ResultSet results = statement.executeQuery();
			results.next();
			owner = results.getString("warpCreator");
			results.close();
			statement.close();
		} catch(SQLException e) {
			wp.console.sendMessage(wp.prefix + "§4" + e.getMessage());
		}
		return owner;
	}
	
	public double warpX(String warpName) {
		// The coordinate getters return 0 on failure, which cannot be told apart from a real
		// coordinate of 0.
		double x = 0;
		try {
			PreparedStatement statement = wp.getConnection().prepareStatement("SELECT * FROM " + wp.table + " WHERE warpName=?");
				statement.setString(1, warpName);
				
			ResultSet results = statement.executeQuery();
			results.next();
			x = results.getDouble("warpX");
			results.close();
			statement.close();
			
		} catch(SQLException e) {
			wp.console.sendMessage(wp.prefix + "§4" + e.getMessage());
		}
		return x;
	}
	
	public double warpY(String warpName) {
		double y = 0;
		try {
			PreparedStatement statement = wp.getConnection().prepareStatement("SELECT * FROM " + wp.table + " WHERE warpName=?");
				statement.setString(1, warpName);
				
			ResultSet results = statement.executeQuery();
			results.next();
			y = results.getDouble("warpY");
			results.close();
			statement.close();
			
		} catch(SQLException e) {
			wp.console.sendMessage(wp.prefix + "§4" + e.getMessage());
		}
		return y;
	}
	
	public double warpZ(String warpName) {
		double z = 0;
		try {
			PreparedStatement statement = wp.getConnection().prepareStatement("SELECT * FROM " + wp.table + " WHERE warpName=?");
				statement.setString(1, warpName);
				
			ResultSet results = statement.executeQuery();
			results.next();
			z = results.getDouble("warpZ");
			results.close();
			statement.close();
			
		} catch(SQLException e) {
			wp.console.sendMessage(wp.prefix + "§4" + e.getMessage());
		}
		return z;
	}
	
}
