// Stand-in for the Bukkit API.
package org.bukkit.event.server;

import java.net.InetAddress;

import org.bukkit.util.CachedServerIcon;

public class ServerListPingEvent {
	private final InetAddress address;
	/**
	 * These defaults are fixed here, whereas Bukkit's event takes its MOTD and player limit from
	 * the server.
	 */
	private String motd = "A Minecraft Server";
	private int maxPlayers = 20;
	private CachedServerIcon icon;

	public ServerListPingEvent(InetAddress address){
		this.address = address;
	}
	public InetAddress getAddress(){
		return address;
	}
	public String getMotd(){
		return motd;
	}
	public void setMotd(String motd){
		this.motd = motd;
	}
	public int getMaxPlayers(){
		return maxPlayers;
	}
	public void setMaxPlayers(int maxPlayers){
		this.maxPlayers = maxPlayers;
	}
	public CachedServerIcon getServerIcon(){
		return icon;
	}
	public void setServerIcon(CachedServerIcon icon){
		this.icon = icon;
	}
}
