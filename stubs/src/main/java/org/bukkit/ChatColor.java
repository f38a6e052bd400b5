// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only five of Bukkit's colours are defined here.
	 */
	GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e');

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(char code){
		this.code = code;
	}
	public String toString(){
		return "" + COLOR_CHAR + code;
	}
	public static String translateAlternateColorCodes(char altColorChar, String text){
		char[] b = text.toCharArray();
		for(int i = 0; i < b.length - 1; i++){
			if(b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(b[i + 1]) > -1){
				b[i] = COLOR_CHAR;
				b[i + 1] = Character.toLowerCase(b[i + 1]);
			}
		}
		return new String(b);
	}
}
