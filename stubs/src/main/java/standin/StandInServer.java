// Stand-in for a Bukkit server: loads the plug-in from plugin.yml, dispatches commands and events, runs ticks.
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server, PluginManager, ServicesManager {
    private static final Logger LOGGER = Logger.getLogger("Server");

    public final StandInWorld world = new StandInWorld();
    public final StandInScheduler scheduler = new StandInScheduler();
    public final StandInEconomy economy = new StandInEconomy();
    public final List<String> consoleMessages = new ArrayList<>();
    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console", message, consoleMessages);
        }

        @Override
        public boolean hasPermission(String name) {
            // Grants every node, even one declared with default false, which Bukkit's console,
            // being an operator, would be denied.
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    public final JavaPlugin plugin;

    // Loads Vault and the plug-in whose plugin.yml is on the classpath, then enables the plug-in
    public StandInServer(File folder) throws Exception {
        Bukkit.setServer(this);
        JavaPlugin vault = new JavaPlugin() {
        };
        String vaultYml = "name: Vault\nversion: stand-in\nmain: standin.StandInEconomy\n";
        vault.init(this, new PluginDescriptionFile(new ByteArrayInputStream(vaultYml.getBytes(StandardCharsets.UTF_8))),
                new File(folder, "plugins/Vault"));
        plugins.add(vault);
        register(Economy.class, economy);

        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = Class.forName(description.getMain()).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugins.add(plugin);
        LOGGER.info("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
    }

    public void stop() {
        LOGGER.info("Disabling " + plugin.getName());
        // Only onDisable runs; Bukkit's disable would also cancel the plug-in's tasks and
        // unregister its listeners and services, which all stay here.
        plugin.onDisable();
    }

    public void tick() {
        scheduler.tick();
    }

    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name, op);
        world.players.add(player);
        return player;
    }

    // Runs a command line such as "rtp biome forest" as the sender
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        String label = parts[0].toLowerCase();
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        for (JavaPlugin owner : plugins) {
            PluginCommand command = owner.getCommand(label);
            if (command != null) {
                try {
                    return command.execute(sender, label, args);
                } catch (RuntimeException e) {
                    LOGGER.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
                    sender.sendMessage("An internal error occurred while attempting to perform this command");
                    return false;
                }
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    // Follows the default of the permission a plug-in declares; undeclared nodes are for operators
    public boolean hasPermission(boolean op, String node) {
        // Only declared defaults count here; permission attachments and child permissions are not
        // consulted as they are in Bukkit.
        for (JavaPlugin owner : plugins) {
            for (Permission permission : owner.getDescription().getPermissions()) {
                if (permission.getName().equalsIgnoreCase(node)) {
                    switch (permission.getDefault()) {
                        case TRUE:
                            return true;
                        case FALSE:
                            return false;
                        case NOT_OP:
                            return !op;
                        default:
                            return op;
                    }
                }
            }
        }
        return op;
    }

    // Prints each line as "[who] text" without colour codes and keeps it
    static void print(String who, String text, List<String> kept) {
        for (String line : plain(text).split("\n")) {
            System.out.println("[" + who + "] " + line);
            kept.add(line);
        }
    }

    // The text without its colour codes
    static String plain(String text) {
        return text == null ? "" : text.replaceAll("\u00A7.", "");
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Player getPlayer(String name) {
        for (Player player : world.players) {
            // Only an exact name, ignoring case, matches; Bukkit's getPlayer also falls back to
            // the closest online name that starts with the text.
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new StandInBossBar(title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(title, size);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (JavaPlugin owner : plugins) {
            if (owner.getName().equalsIgnoreCase(name)) return owner;
        }
        return null;
    }

    // Each call registers the listener's handlers again, as Bukkit does
    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found, while Bukkit also registers private and protected
        // handlers declared on the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Object[] {listener, method});
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order whatever their priority, and ignoreCancelled is not
        // honoured, unlike Bukkit, which orders by EventPriority and skips cancelled events for
        // such handlers.
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[1];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[0], event);
                } catch (ReflectiveOperationException e) {
                    LOGGER.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e.getCause());
                }
            }
        }
    }

    public <T> void register(Class<T> service, T provider) {
        services.put(service, new RegisteredServiceProvider<>(provider));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }
}
