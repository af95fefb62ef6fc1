package org.bukkit.command;

// Stand-in for the Bukkit API's command sender: whoever a command answers.
public interface CommandSender {
    void sendMessage(String message);
}
