package org.bukkit;

// Stand-in for the Bukkit API's chat colours: the colour the plugins use and the & translation.
public enum ChatColor {
    GREEN;

    @Override
    public String toString() {
        return "\u00a7a";
    }

    // altChar before a colour or format code becomes the section sign
    public static String translateAlternateColorCodes(char altChar, String text) {
        // Unlike Bukkit, keeps the code's case.
        return text.replaceAll("\\Q" + altChar + "\\E(?=[0-9A-FK-ORa-fk-or])", "\u00a7");
    }
}
