// Stand-in for the Bukkit API's org.bukkit.command.PluginCommand.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, Plugin owner) {
        super(name, usage);
        this.owningPlugin = owner;
        this.executor = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor == null ? owningPlugin : executor;
    }

    // Runs the executor and sends the usage when it returns false
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Unlike Bukkit, runs no permission or plugin-enabled check first and does not wrap
        // executor exceptions.
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && getUsage() != null && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }
}
