/*
 * A class here, not Bukkit's interface; sendMessage prints to standard output instead of the
 * player's chat.
 */
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

// Stand-in for a Bukkit player: name, ping, world and the tab list header and footer it is shown.
public class Player implements CommandSender {
    private final String name;
    private final World world;
    private final int ping;
    private String header, footer;

    public Player(String name, World world, int ping) {
        this.name = name;
        this.world = world;
        this.ping = ping;
    }

    public String getName() {
        return name;
    }

    public int getPing() {
        return ping;
    }

    public World getWorld() {
        return world;
    }

    public void setPlayerListHeaderFooter(String header, String footer) {
        this.header = header;
        this.footer = footer;
    }

    public String getPlayerListHeader() {
        return header;
    }

    public String getPlayerListFooter() {
        return footer;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(message);
    }
}
