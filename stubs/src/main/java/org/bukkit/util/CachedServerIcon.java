// Stand-in for the Bukkit API.
package org.bukkit.util;

import java.awt.image.BufferedImage;

public class CachedServerIcon {
	public final BufferedImage image;

	public CachedServerIcon(BufferedImage image){
		this.image = image;
	}
}
