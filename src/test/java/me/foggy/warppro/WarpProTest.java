/*
 * Tests the plug-in end to end: each test passes typed lines to type(), which runs them through a
 * fresh StandInServer and returns everything printed, then checks that text and the warps rows
 * read back over a separate JDBC connection. The warps table is emptied before each test and the
 * connection is closed after it. The database must already be reachable at localhost:3306 with the
 * same credentials the plug-in writes into its default config.yml.
 */
package me.foggy.warppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.UUID;

import org.bukkit.StandInServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// WarpPro loaded by the stand-in server, fed typed lines, against the MariaDB that db.sh starts
public class WarpProTest {
	
	/**
	 * JUnit makes a new folder for each test, so every run starts without config.yml and the
	 * plug-in writes its defaults.
	 */
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();
	
	private Connection db;
	
	@Before
	public void clearTable() throws Exception {
		// Rows are deleted, not the table dropped, so counts and ID lookups below see only this
		// test's inserts.
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/warppro", "username", "password");
		db.createStatement().executeUpdate("DELETE FROM warps");
	}
	
	@After
	public void closeDatabase() throws Exception {
		db.close();
	}
	
	/**
	 * StandInServer prints every message and teleport with System.out.println, so stdout is
	 * swapped for a UTF-8 buffer and restored in finally even if the run throws. Each call is a
	 * whole enable, commands, disable cycle, ending at the last line.
	 */
	private String type(String... lines) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			new StandInServer(plugins.getRoot()).run(new BufferedReader(new StringReader(String.join("\n", lines))));
		} finally {
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}
	
	private static String said(String player, String... messages) {
		StringBuilder lines = new StringBuilder();
		for(String message : messages) {
			lines.append("[" + player + "] [WarpPro] " + message + "\n");
		}
		return lines.toString();
	}
	
	@Test
	public void enableWritesAndReadsConfigDisableCloses() throws Exception {
		// No lines, so the plug-in is only enabled and then disabled, and config.yml holds the
		// defaults in block YAML.
		String out = type();
		assertTrue(out.contains(said("console", "Connected to Database!", "Closed Connection to Database!")));
		Path config = plugins.getRoot().toPath().resolve("WarpPro/config.yml");
		String written = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		assertEquals("MySQL:\n  Host: localhost\n  Port: 3306\n  Database: warppro\n  Username: username\n  Password: password\n  Table: warps\n", written);
		
		// With a wrong password, enabling fails: the database's error goes to the console, the
		// plug-in ends up disabled so the command is refused, and neither the connect nor the
		// close message appears.
		Files.write(config, written.replace("Password: password", "Password: wrong").getBytes(StandardCharsets.UTF_8));
		out = type("Steve: /warp create home");
		assertTrue(out.contains("[console] Access denied for user 'username'@'localhost'"));
		assertTrue(out.contains("[Steve] Cannot execute command 'warp' in plugin WarpPro - plugin is disabled."));
		assertFalse(out.contains("Connected") || out.contains("Closed"));
	}
	
	@Test
	public void usageForNoUnknownOrMissingArguments() throws Exception {
		// No arguments, an unknown subcommand and create without a name each print the same
		// four-line block, so three copies in a row must appear.
		String out = type("Steve: /warp", "Steve: /warp fly home", "Steve: /warp create");
		String usage = said("Steve", "---[Available Arguments]---", "/warp create [warp name]", "/warp travel [warp name]", "/warp info [warp name]");
		assertTrue(out.contains(usage + usage + usage));
	}
	
	@Test
	public void createStoresPlayersWarpOnce() throws Exception {
		// The second create with the same name is refused, so exactly one row must exist, holding
		// the position set by tp.
		String out = type("tp Steve 1.5 70 -3", "Steve: /warp create home", "Steve: /warp create home");
		assertTrue(out.contains(said("Steve", "Warp 'home' Created Successfully!", "Warp 'home' Already Exists!")));
		ResultSet row = db.createStatement().executeQuery("SELECT * FROM warps");
		assertTrue(row.next());
		assertEquals("home", row.getString("warpName"));
		// The creator is stored as the offline-mode UUID string that StandInPlayer derives from
		// the name.
		assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString(), row.getString("warpCreator"));
		assertEquals("world", row.getString("warpWorld"));
		assertEquals(1.5, row.getDouble("warpX"), 0);
		assertEquals(70, row.getDouble("warpY"), 0);
		assertEquals(-3, row.getDouble("warpZ"), 0);
		assertFalse(row.next());
	}
	
	@Test
	public void travelReturnsToStoredLocation() throws Exception {
		// The travel teleport prints its "moved to" line before the success message; an unknown
		// name prints only the error.
		String out = type("tp Steve 1 2 3", "Steve: /warp create home", "tp Steve 50 60 70", "Steve: /warp travel home", "Steve: /warp travel away");
		assertTrue(out.contains("Steve moved to world 50.0, 60.0, 70.0\nSteve moved to world 1.0, 2.0, 3.0\n"
				+ said("Steve", "Teleport to Warp 'home' Successfully!", "Warp 'away' Does Not Exist!")));
	}
	
	@Test
	public void infoShowsStoredRow() throws Exception {
		// The DBID is generated by the database, so it is read back from the only row left after
		// the delete in clearTable.
		String out = type("tp Steve 1 2 3", "Steve: /warp create home", "Steve: /warp info home", "Steve: /warp info away");
		ResultSet row = db.createStatement().executeQuery("SELECT warpID FROM warps");
		row.next();
		assertTrue(out.contains(said("Steve", "Warp Name: home", "Warp DBID: " + row.getInt(1), "Warp World: world",
				"Warp X Co-ordinates: 1.0", "Warp Y Co-ordinates: 2.0", "Warp Z Co-ordinates: 3.0", "Warp 'away' Does Not Exist!")));
	}
	
	@Test
	public void deleteByCreatorOrOpOnly() throws Exception {
		// Alex is refused until op is given; the last delete finds nothing, so the table must end
		// empty.
		String out = type("Steve: /warp create home", "Alex: /warp delete home", "Steve: /warp delete home",
				"Steve: /warp create home", "op Alex", "Alex: /warp delete home", "Alex: /warp delete home");
		assertTrue(out.contains(said("Alex", "You Do Not Own Warp 'home'!")
				+ said("Steve", "Warp 'home' Deleted Successfully!", "Warp 'home' Created Successfully!")
				+ said("Alex", "Warp 'home' Deleted Successfully!", "Warp 'home' Does Not Exist!")));
		ResultSet count = db.createStatement().executeQuery("SELECT COUNT(*) FROM warps");
		count.next();
		assertEquals(0, count.getInt(1));
	}
	
	@Test
	public void consoleIsRefused() throws Exception {
		// A line without the "NAME: /" form is run as the console's command.
		assertTrue(type("warp create home").contains(said("console", "The warp command is a player command!")));
	}
	
}
