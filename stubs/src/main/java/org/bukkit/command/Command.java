// Stands in for Bukkit's Command: a named command with a usage message.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    protected String usageMessage = "";

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }

    public Command setUsage(String usage) { usageMessage = usage == null ? "" : usage; return this; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
