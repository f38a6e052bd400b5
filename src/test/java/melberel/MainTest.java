/*
 * Drives the packaged plug-in end to end. Before each test the built jar is copied into a fresh
 * temporary folder and loaded by Server, with System.out redirected into a buffer. Tests feed
 * console lines (ping, join and motd subcommands) through run, then check the printed text or the
 * config.yml the plug-in wrote to its MOTD data folder. The update test serves a file list from a
 * local HTTP server and points the updater at it through a system property.
 */
package melberel;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

// Each test loads the built jar from a fresh folder into the stand-in server and drives it as its console does.
public class MainTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Server and the plug-in report everything through System.out, so this buffer is what the
	 * tests read.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server = new Server();

	@Before
	public void start() throws Exception {
		// The jar must already be packaged under target, so these tests need a build first.
		Files.copy(Path.of("target/motd-1.0.jar"), file("motd.jar").toPath());
		System.setOut(new PrintStream(out, true));
		// Loading enables the plug-in, which is what creates MOTD/config.yml for saved() to read.
		server.load(file("motd.jar"));
	}
	File file(String name){
		return new File(folder.getRoot(), name);
	}
	String run(String... lines) throws Exception {
		// Clearing first makes each call return only what its own lines printed.
		out.reset();
		for(String line : lines){
			server.console(line);
		}
		return out.toString();
	}
	void see(String text, String... lines) throws Exception {
		String said = run(lines);
		// The output is the failure message, so a failed check shows what was actually said.
		assertTrue(said, said.contains(text));
	}
	/**
	 * Reads the file afresh, so only values the plug-in has already written to disk are seen.
	 */
	FileConfiguration saved() throws Exception {
		FileConfiguration config = new FileConfiguration();
		config.load(file("MOTD/config.yml"));
		return config;
	}
	String png(int size) throws Exception {
		// Writes a blank square image of the given size and returns its file: URI, which setimage
		// takes as its source.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", file(size + ".png"));
		return file(size + ".png").toURI().toString();
	}

	@Test
	public void enable() throws Exception {
		assertEquals(20, saved().getInt("MaxPlayers"));
		// An address that never joined gets the new-player text.
		see("new player", "ping 127.0.0.9");
	}
	@Test
	public void autoUpdate() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String host = "http://127.0.0.1:" + http.getAddress().getPort();
		// A one-element array lets the handler see the later edit. The last entry, v1.1, is the
		// one the updater treats as newest.
		String[] list = {"[{\"name\":\"MOTD v0.9\"},{\"name\":\"MOTD v1.1\",\"downloadUrl\":\"" + host + "/new\"}]"};
		http.createContext("/", exchange -> {
			// Any other path serves the body "new", which becomes the downloaded jar's content.
			byte[] body = (exchange.getRequestURI().toString().equals("/servermods/files?projectIds=58416") ? list[0] : "new").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		System.setProperty("melberel.updater.host", host);
		Path settings = file("MOTD/config.yml").toPath(), update = file("update/motd.jar").toPath();
		// AutoUpdate is switched on in the saved config before the next load, because the check
		// runs when the plug-in enables.
		Files.writeString(settings, Files.readString(settings).replace("AutoUpdate: false", "AutoUpdate: true"));
		new Server().load(file("motd.jar"));
		assertEquals("new", Files.readString(update));
		Files.delete(update);
		// With "MOTD v1.0" the newest file is not newer than the plug-in, so nothing may be
		// downloaded.
		list[0] = list[0].replace("1.1", "1.0");
		new Server().load(file("motd.jar"));
		assertFalse(Files.exists(update));
		http.stop(0); // no host: the plug-in still enables
		new Server().load(file("motd.jar"));
	}
	@Test
	public void pingMotd() throws Exception {
		String known = run("join Steve 127.0.0.2", "ping 127.0.0.2");
		// A known address gets the returning text with its & colour codes translated.
		assertTrue(known.contains("Welcome back, Steve!") && !known.contains("&"));
		see("new player", "ping 127.0.0.3");
		run("motd toggleglobal");
		// After toggleglobal, known and new addresses alike get the global text.
		see("to the server!", "ping 127.0.0.2");
		see("to the server!", "ping 127.0.0.3");
	}
	@Test
	public void pingIcon() throws Exception {
		run("join Steve 127.0.0.2");
		for(int size : new int[]{32, 64}){
			// An icon is expected even for the 32-pixel image, which Bukkit.loadServerIcon would
			// not take as it is.
			assertFalse(run("motd setimage " + png(size), "ping 127.0.0.2", "ping 127.0.0.3").contains("Icon: none"));
		}
		file("64.png").delete();
		// Once the file is gone, no ping may still show a 64x64 icon, so the image must not be
		// kept from before.
		assertFalse(run("ping 127.0.0.2", "ping 127.0.0.3").contains("Icon: 64x64"));
	}
	@Test
	public void join() throws Exception {
		String first = run("join Steve 127.0.0.2", "join Alex 127.0.0.2");
		assertTrue(first.contains("Welcome, Steve!") && !first.contains("[OPMESSAGE]"));
		// The address is saved with commas in place of dots and keeps its first name, Steve, after
		// Alex joins from it.
		assertEquals("Steve", saved().getString("127,0,0,2"));
		String op = run("join Steve 127.0.0.2 op");
		// Only an op joining gets the [OPMESSAGE] text.
		assertTrue(op.contains("Welcome back, Steve!") && op.contains("[OPMESSAGE]"));
		see("to the server!", "motd togglejoinglobal", "join Steve 127.0.0.2");
	}
	@Test
	public void help() throws Exception {
		see("/motd setglobalmotd", "motd");
	}
	@Test
	public void toggles() throws Exception {
		// Each toggle starts false and must both print and save true.
		for(String[] toggle : new String[][]{{"facetoggle", "Faces"}, {"toggleglobal", "UseGlobalMOTD"}, {"togglejoinglobal", "UseGlobalJoinMOTD"}}){
			see("to: true", "motd " + toggle[0]);
			assertTrue(saved().getBoolean(toggle[1]));
		}
		see("Faces to: false", "motd facetoggle");
	}
	@Test
	public void texts() throws Exception {
		// Subcommand and config key pairs, read two at a time.
		String[] keys = {"setmotd", "MOTD", "setnewmotd", "NewPlayerMOTD", "setglobalmotd", "GlobalMOTD", "setjoinmotd", "ReturningJoinMOTD", "setfirstjoinmotd", "NewJoinMOTD", "setglobaljoin", "GlobalJoinMOTD"};
		for(int i = 0; i < keys.length; i += 2){
			assertFalse(run("motd " + keys[i] + " &cText " + i).contains("&"));
			// The text is saved raw with a trailing space, e.g. "motd setmotd &cText 0" saves
			// "&cText 0 ".
			assertEquals("&cText " + i + " ", saved().getString(keys[i + 1]));
			see("Error: You need to put a MOTD in.", "motd " + keys[i]);
		}
	}
	@Test
	public void maxPlayers() throws Exception {
		// Zero is rejected, two numbers are invalid, and a valid limit shows up in the next ping.
		see("can not be 0", "motd setmaxplayers 0");
		see("Invalid arguments", "motd setmaxplayers 5 6");
		see("Max players: 50", "motd setmaxplayers 50", "ping 127.0.0.2");
	}
	@Test
	public void setImage() throws Exception {
		String url = png(64);
		// An extra argument is refused before anything is read.
		see("Invalid arguments", "motd setimage " + url + " x");
		see("error getting", "motd setimage file:///missing.png");
		see("Successfully", "motd setimage " + url);
		assertEquals(url, saved().getString("ServerImage"));
		// With faces switched on, setimage reports that faces are enabled.
		see("faces enabled", "motd facetoggle", "motd setimage " + url);
	}
}
