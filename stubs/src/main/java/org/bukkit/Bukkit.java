// Stand-in for the Bukkit API.
package org.bukkit;

import java.awt.image.BufferedImage;

import org.bukkit.util.CachedServerIcon;

public final class Bukkit {
	public static CachedServerIcon loadServerIcon(BufferedImage image) throws Exception {
		if(image.getWidth() != 64 || image.getHeight() != 64){
			throw new IllegalArgumentException("Must be 64 pixels wide and 64 pixels high");
		}
		// Keeps the image object itself; a real server builds its own cached icon.
		return new CachedServerIcon(image);
	}
}
