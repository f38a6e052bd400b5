// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;

/**
 * Declares only four of Bukkit's Player methods.
 */
public interface Player extends CommandSender {
	String getName();
	InetSocketAddress getAddress();
	boolean hasPlayedBefore();
	boolean isOp();
}
