/*
 * Provides random teleportation for players. Commands, an RTP stone item and chat-typed config
 * edits all lead to the same steps: pick a random point in a ring around the world spawn, check
 * that it can be stood on, charge through Vault when a cost is set, then teleport. The /rtp and
 * /rtp biome commands use a search spread over several ticks with a countdown boss bar. That
 * search is tracked per player in activeRtpSearchTasks and activeRtpBossBars, so a new request or
 * shutdown cancels the old one. Party and stone teleports instead call getRandomLocation, which
 * searches within a single call. Each of these teleports stores the start point in lastLocations
 * for /rtpback, and the search and teleportPlayer also send distance and biome to the statistics
 * object. loadConfig copies settings into fields, setters and updateConfig write changes back, and
 * onEnable must run first because it builds the helpers, statistics and lastLocations that every
 * handler uses.
 */
package com.misanor.rtpplugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class RTPPlugin extends JavaPlugin implements Listener {

    /**
     * Inner and outer distance from the world spawn for random points. nextInt(maxRadius -
     * minRadius) needs a positive bound, so maxRadius must stay above minRadius; the chat-driven
     * updateConfig enforces this.
     */
    private int minRadius;
    private int maxRadius;
    /**
     * Price of one random teleport. Charging only happens when economyEnabled is true and cost is
     * above zero, so 0 or a negative value makes teleports free.
     */
    private double cost;
    private String teleportMessage;
    private String onlyPlayersMessage;
    private String notEnoughMoneyMessage;
    private String moneyDeductedMessage;
    private Economy economy;
    /**
     * Stays false until setupEconomy finds a provider 20 ticks after enable, so commands run
     * before then are not charged.
     */
    private boolean economyEnabled = false;
    /**
     * Upper bound on candidate points per search, where a biome mismatch also counts as one
     * attempt; searchTimeout below is in milliseconds.
     */
    private int maxAttempts;
    private long searchTimeout;
    /**
     * Concurrent because onPlayerChat reads it on the async chat thread while main-thread code
     * removes entries. Each entry maps a player to the config key their next chat message will
     * set.
     */
    private Map<UUID, String> awaitingConfigInput = new ConcurrentHashMap<>();
    private ConfigGUI configGUI;
    /**
     * Start point of each player's latest random teleport, used up by one /rtpback. It is created
     * in onEnable and held in memory only.
     */
    private Map<UUID, Location> lastLocations;
    private RTPStatistics statistics;
    private PlayerGUI playerGUI;
    /**
     * Used by the tick-based search; getRandomLocation creates its own local instance instead.
     */
    private final Random random = new Random();
    /**
     * Bound for getRandomCoordinate. It is read from the same rtp.max-radius key as maxRadius, but
     * only once, in onEnable.
     */
    private int maxDistance;
    private RTPStone rtpStone;
    private RTPPortal rtpPortal;
    /**
     * At most one running search and one boss bar per player. Both maps are only touched on the
     * main thread (commands, scheduled tasks, onDisable), and cancelActiveRtpSearch clears the
     * pair together.
     */
    private final Map<UUID, BukkitRunnable> activeRtpSearchTasks = new HashMap<>();
    private final Map<UUID, BossBar> activeRtpBossBars = new HashMap<>();
    /**
     * Case-insensitive, so {Seconds}, %TIME% and similar spellings in the configured title are all
     * replaced.
     */
    private static final Pattern PLACEHOLDER_SECONDS = Pattern.compile("\\{seconds\\}|\\{time\\}|%seconds%|%time%", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLACEHOLDER_ATTEMPTS = Pattern.compile("\\{attempts\\}|%attempts%", Pattern.CASE_INSENSITIVE);

    // Color handler method - translates & color codes
    public String color(String message) {
        // Null becomes an empty string, so a message missing from the config never reaches
        // sendMessage as null.
        if (message == null) return "";
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    private String formatBossbarTitle(String template, int seconds, int attempts) {
        // Example: the template "&eSearching &7({seconds}s) #{attempts}" with 4 and 12 becomes
        // "&eSearching &7(4s) #12". The replacements are plain digits, so replaceAll needs no
        // escaping, and colour codes are left for color().
        String title = template == null ? "" : template;
        title = PLACEHOLDER_SECONDS.matcher(title).replaceAll(String.valueOf(seconds));
        title = PLACEHOLDER_ATTEMPTS.matcher(title).replaceAll(String.valueOf(attempts));
        return title;
    }

    @Override
    public void onEnable() {
        // saveDefaultConfig only copies the bundled config when no file exists on disk, so
        // loadConfig reads either the user's file or the defaults.
        saveDefaultConfig();
        loadConfig();

        // Apply default permissions based on config setting
        if (!getConfig().getBoolean("use-default-permissions", true)) {
            // If use-default-permissions is false, set all permissions to be denied by default
            for (Permission permission : getDescription().getPermissions()) {
                // Only permissions declared in the plugin description are changed; players then
                // need each node granted explicitly.
                permission.setDefault(PermissionDefault.FALSE);
            }
        }

        // Delay economy setup
        getServer().getScheduler().runTaskLater(this, this::setupEconomy, 20L); // 20 ticks delay

        // Initialize GUIs, stones and portals
        configGUI = new ConfigGUI(this);
        // Each helper receives the plugin itself, and they are built before event registration
        // because playerGUI and rtpPortal are registered as listeners just below.
        playerGUI = new PlayerGUI(this);
        rtpStone = new RTPStone(this);
        rtpPortal = new RTPPortal(this, this);

        // Register events
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(playerGUI, this);
        getServer().getPluginManager().registerEvents(rtpPortal, this);

        getLogger().info("RTP Plugin v2.0-SNAPSHOT has been enabled!");

        // Initialize last locations map
        lastLocations = new HashMap<>();

        // Initialize and register statistics
        statistics = new RTPStatistics(this);

        // Register all commands using our custom method
        registerCommand("rtpstats", this);
        registerCommand("rtpconfig", this);
        registerCommand("rtp", this);
        registerCommand("rtpmenu", this);
        registerCommand("rtpback", this);
        registerCommand("rtpparty", this);
        registerCommand("rtpstone", this);
        registerCommand("rtpportal", this);

        maxDistance = getConfig().getInt("rtp.max-radius", 5000);
    }

    @Override
    public void onDisable() {
        // Cancel any active RTP search tasks and remove boss bars
        for (BukkitRunnable task : activeRtpSearchTasks.values()) {
            // Searches are stopped before anything else so no task runs after shutdown. Each bar
            // is removed from its players as well as hidden.
            task.cancel();
        }
        activeRtpSearchTasks.clear();

        for (BossBar bar : activeRtpBossBars.values()) {
            bar.removeAll();
            bar.setVisible(false);
        }
        activeRtpBossBars.clear();

        // Stats are saved only after the searches are cancelled, so no teleport can be recorded
        // after the save.
        statistics.saveStats();
        getLogger().info("RTP Plugin v2.0-SNAPSHOT has been disabled!");
    }

    private void loadConfig() {
        FileConfiguration config = getConfig();
        // The fallback values apply when a key is absent. updateConfig(String, Object) also calls
        // loadConfig to refresh every field after a change.
        minRadius = config.getInt("rtp.min-radius", 1000);
        maxRadius = config.getInt("rtp.max-radius", 5000);
        cost = config.getDouble("rtp.cost", 0.0);
        teleportMessage = config.getString("rtp.messages.teleported", "You have been teleported to a random location!");
        onlyPlayersMessage = config.getString("rtp.messages.only-players", "This command can only be executed by players!");
        notEnoughMoneyMessage = config.getString("rtp.messages.not-enough-money", "You don't have enough money for the RTP command. Required: %cost%");
        moneyDeductedMessage = config.getString("rtp.messages.money-deducted", "%cost% has been deducted from your account.");
        maxAttempts = config.getInt("rtp.max-attempts", 50);
        searchTimeout = config.getLong("rtp.search-timeout", 5000);
        saveConfig();
    }

    private void setupEconomy() {
        // Both failure paths leave economyEnabled false, so every charging branch is skipped and
        // teleports stay free.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            getLogger().warning("Vault not found. Economy features will be disabled.");
            economyEnabled = false;
            return;
        }

        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            getLogger().warning("No economy provider found. Economy features will be disabled.");
            economyEnabled = false;
            return;
        }

        economy = rsp.getProvider();
        economyEnabled = true;
        getLogger().info("Vault found and economy initialized successfully. Economy features are enabled.");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every command here, /rtpstats included, needs a player sender; the console only ever
        // gets onlyPlayersMessage.
        if (!(sender instanceof Player)) {
            sender.sendMessage(color(onlyPlayersMessage));
            return true;
        }

        Player player = (Player) sender;

        // getName is the command's registered name, so aliases reach the same case. Each case
        // checks its own permission node before delegating.
        switch (command.getName().toLowerCase()) {
            case "rtp":
                if (!player.hasPermission("rtp.use")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                    return true;
                }
                // Check if this is a biome-specific RTP command
                if (args.length > 0 && args[0].equalsIgnoreCase("biome")) {
                    // /rtp biome <name> is routed here before handleRtpCommand sees the arguments.
                    return handleRtpBiomeCommand(player, args);
                }
                return handleRtpCommand(player, args);

            case "rtpback":
                if (!player.hasPermission("rtp.back")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                    return true;
                }
                return handleRtpBackCommand(player);

            case "rtpparty":
                if (!player.hasPermission("rtp.party")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                    return true;
                }
                return handleRtpPartyCommand(player);

            case "rtpconfig":
                if (!player.hasPermission("rtp.config")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                    return true;
                }
                configGUI.openConfigMenu(player);
                return true;

            case "rtpstats":
                if (!player.hasPermission("rtp.stats")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to view RTP statistics.");
                    return true;
                }
                return handleRtpStatsCommand(player);

            case "rtpmenu":
                if (!player.hasPermission("rtp.menu")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                    return true;
                }
                playerGUI.openMenu(player);
                return true;

            case "rtpstone":
                if (!player.hasPermission("rtp.stone.give")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                    return true;
                }
                return handleRtpStoneCommand(player, args);

            case "rtpportal":
                if (!player.hasPermission("rtp.portal.create")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                    return true;
                }
                return handleRtpPortalCommand(player, args);

            default:
                // Returning false makes Bukkit show the command's usage text. This is only reached
                // for a command bound to this executor but not listed above.
                return false;
        }
    }

    private void cancelActiveRtpSearch(UUID playerId) {
        // The task is removed before it is cancelled, so a second call finds nothing and does
        // nothing. The running task also calls this on itself before its own cancel().
        BukkitRunnable existingTask = activeRtpSearchTasks.remove(playerId);
        if (existingTask != null) {
            existingTask.cancel();
        }
        BossBar existingBar = activeRtpBossBars.remove(playerId);
        if (existingBar != null) {
            // removeAll detaches the bar from every player it was shown to before it is hidden.
            existingBar.removeAll();
            existingBar.setVisible(false);
        }
    }

    private BarColor parseBarColor(String input, BarColor fallback) {
        if (input == null) return fallback;
        try {
            // Input is trimmed and upper-cased, so " red " becomes RED, and a name not in the enum
            // returns the fallback instead of throwing.
            return BarColor.valueOf(input.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private BarStyle parseBarStyle(String input, BarStyle fallback) {
        if (input == null) return fallback;
        try {
            // Same rule as parseBarColor, applied to bar styles such as SOLID.
            return BarStyle.valueOf(input.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private boolean startRtpSearch(Player player, Biome targetBiome) {
        UUID playerId = player.getUniqueId();
        // Any search already running for this player is dropped first, so repeated /rtp calls
        // never stack tasks or bars.
        cancelActiveRtpSearch(playerId);

        // These config values are copied once, so an edit during the search does not change its
        // limits or its bar. minRadius and maxRadius, however, are read live inside the loop.
        final long timeoutMs = searchTimeout;
        final int attemptsLimit = maxAttempts;
        // Math.max keeps at least one attempt per tick even when the config holds 0 or a negative
        // number.
        final int attemptsPerTick = Math.max(1, getConfig().getInt("rtp.search.attempts-per-tick", 50));
        final boolean bossbarEnabled = getConfig().getBoolean("rtp.bossbar.enabled", true);
        final String bossbarTitleTemplate = getConfig().getString("rtp.bossbar.title", "&eSearching for location... &7({seconds}s)");
        final BarColor barColor = parseBarColor(getConfig().getString("rtp.bossbar.color", "YELLOW"), BarColor.YELLOW);
        final BarStyle barStyle = parseBarStyle(getConfig().getString("rtp.bossbar.style", "SOLID"), BarStyle.SOLID);

        BossBar bossBar = null;
        if (bossbarEnabled) {
            // Example: the default 5000 ms timeout first shows 5 seconds, and a timeout of 0 still
            // shows 1.
            final int initialSeconds = (int) Math.max(1, Math.ceil(timeoutMs / 1000.0));
            bossBar = Bukkit.createBossBar(color(formatBossbarTitle(bossbarTitleTemplate, initialSeconds, 0)), barColor, barStyle);
            bossBar.addPlayer(player);
            bossBar.setProgress(1.0);
            bossBar.setVisible(true);
            activeRtpBossBars.put(playerId, bossBar);
        }

        final Location from = player.getLocation();
        final World world = player.getWorld();
        // Candidates are spread around the world spawn, not around the player. from is kept only
        // for the distance statistic and for /rtpback.
        final Location center = world.getSpawnLocation();
        final long startTime = System.currentTimeMillis();

        BukkitRunnable task = new BukkitRunnable() {
            // Counts candidates across ticks. It lives on this anonymous runnable, so each search
            // has its own count.
            int attempts = 0;

            @Override
            public void run() {
                // If the player logs out, the search and bar are dropped without any message.
                if (!player.isOnline()) {
                    cancelActiveRtpSearch(playerId);
                    cancel();
                    return;
                }

                // Update bossbar progress and title
                long elapsed = System.currentTimeMillis() - startTime;
                long remainingMs = timeoutMs - elapsed;
                // Example: with a 5000 ms timeout and 1200 ms elapsed, remainingMs is 3800, shown
                // as ceil(3.8) = 4 seconds with progress 0.76. The clamp keeps progress in the 0
                // to 1 range that setProgress accepts.
                int remainingSeconds = (int) Math.ceil(Math.max(0, remainingMs) / 1000.0);
                BossBar bar = activeRtpBossBars.get(playerId);
                if (bar != null) {
                    bar.setTitle(color(formatBossbarTitle(bossbarTitleTemplate, remainingSeconds, attempts)));
                    double progress = Math.max(0.0, Math.min(1.0, (double) remainingMs / timeoutMs));
                    bar.setProgress(progress);
                }

                // The failure check runs at the start of a tick, before any new attempts, so a
                // search that uses its last attempt in one tick reports failure on the next tick.
                if (remainingMs <= 0 || attempts >= attemptsLimit) {
                    cancelActiveRtpSearch(playerId);
                    player.sendMessage(color(getConfig().getString("rtp.messages.no-safe-location", "Could not find a safe location. Please try again.")));
                    cancel();
                    return;
                }

                // Process a few attempts per tick based on configured attemptsPerTick
                for (int i = 0; i < attemptsPerTick && attempts < attemptsLimit; i++) {
                    // Example: a limit of 50 with 20 per tick tries 20, 20 and 10 candidates over
                    // three ticks, and the fourth tick hits the limit check above. With the
                    // default 50 per tick, the whole budget is spent in the first tick.
                    double angle = random.nextDouble() * 2 * Math.PI;
                    // Gives a distance from minRadius up to maxRadius - 1, for example 1000 to
                    // 4999 with the defaults. The int casts below truncate toward zero.
                    int radius = random.nextInt(maxRadius - minRadius) + minRadius;
                    int x = (int) (center.getX() + radius * Math.cos(angle));
                    int z = (int) (center.getZ() + radius * Math.sin(angle));
                    // The candidate stands one block above the highest block, so isSafeLocation
                    // treats that highest block as the ground.
                    int y = world.getHighestBlockYAt(x, z);
                    Location candidate = new Location(world, x, y + 1, z);
                    // Counted before the biome check, so a wrong biome still uses up one attempt.
                    attempts++;

                    // If biome filtering is enabled, check biome match
                    if (targetBiome != null && candidate.getBlock().getBiome() != targetBiome) {
                        continue;
                    }

                    // Once a point passes, the task and bar are cleared before teleporting, so no
                    // later tick starts another attempt for this search.
                    if (isSafeLocation(candidate)) {
                        // Found a safe location
                        cancelActiveRtpSearch(playerId);

                        // Distance is measured from where the player stood when the search began,
                        // not from the spawn at the centre of the ring.
                        double distance = from.distance(candidate);
                        statistics.recordTeleport(player, distance, candidate.getBlock().getBiome());

                        // The pre-search location replaces any earlier entry, so /rtpback only
                        // goes back one step.
                        lastLocations.put(playerId, from);
                        player.teleport(candidate);

                        if (targetBiome != null) {
                            String msg = getConfig().getString("rtp.messages.biome-teleported", "You have been teleported to a {biome} biome!");
                            // The biome appears as its enum constant name, for example PLAINS.
                            player.sendMessage(color(msg.replace("{biome}", targetBiome.name())));
                        } else {
                            player.sendMessage(color(teleportMessage));
                        }
                        cancel();
                        return;
                    }
                }
            }
        };

        // The task is stored before it is scheduled, so cancelActiveRtpSearch can find it from the
        // first run. Delay 0 and period 1 make it run every tick, starting at once.
        activeRtpSearchTasks.put(playerId, task);
        task.runTaskTimer(this, 0L, 1L);
        return true;
    }

    /**
     * Parses an optional biome pair from the arguments, takes the configured cost through Vault
     * when charging is on, then hands over to startRtpSearch.
     */
    private boolean handleRtpCommand(Player player, String[] args) {
        Biome targetBiome = null;
        if (args.length > 1 && args[0].equalsIgnoreCase("biome")) {
            try {
                targetBiome = Biome.valueOf(args[1].toUpperCase());
            } catch (IllegalArgumentException e) {
                player.sendMessage(ChatColor.RED + "Invalid biome specified.");
                return true;
            }
        }

        // The charge is taken before the search starts. Messages show the cost with two decimals,
        // for example 2.50.
        if (economyEnabled && cost > 0) {
            if (!economy.has(player, cost)) {
                player.sendMessage(color(notEnoughMoneyMessage.replace("%cost%", String.format("%.2f", cost))));
                return true;
            }
            economy.withdrawPlayer(player, cost);
            player.sendMessage(color(moneyDeductedMessage.replace("%cost%", String.format("%.2f", cost))));
        }

        return startRtpSearch(player, targetBiome);
    }

    private boolean handleRtpBackCommand(Player player) {
        Location lastLocation = lastLocations.get(player.getUniqueId());
        if (lastLocation == null) {
            player.sendMessage(color(getConfig().getString("rtp.messages.no-previous-location", "You don't have a previous RTP location to return to.")));
            return true;
        }

        // The stored location is removed once used, so a second /rtpback fails until the next
        // random teleport stores a new one.
        player.teleport(lastLocation);
        lastLocations.remove(player.getUniqueId());
        player.sendMessage(color(getConfig().getString("rtp.messages.back-teleported", "You have been teleported to your previous location!")));
        return true;
    }

    private boolean handleRtpPartyCommand(Player player) {
        // Unlike /rtp, this searches in one blocking call and charges nothing.
        Location randomLocation = getRandomLocation(player.getWorld().getSpawnLocation(), minRadius, maxRadius, null);
        if (randomLocation == null) {
            player.sendMessage(color(getConfig().getString("rtp.messages.no-safe-location", "Could not find a safe location. Please try again.")));
            return true;
        }

        Location senderLocation = player.getLocation();
        // Every player in the sender's world within 10 blocks, the sender included at distance 0,
        // is moved to the same point and gets their own /rtpback entry.
        for (Player partyMember : player.getWorld().getPlayers()) {
            if (partyMember.getLocation().distance(senderLocation) <= 10.0) {
                lastLocations.put(partyMember.getUniqueId(), partyMember.getLocation());
                partyMember.teleport(randomLocation);
                partyMember.sendMessage(color(getConfig().getString("rtp.messages.party-teleported", "Your party has been teleported to a random location!")));
            }
        }
        return true;
    }

    private boolean handleRtpStatsCommand(CommandSender sender) {
        if (!sender.hasPermission("rtp.stats")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to view RTP statistics.");
            return true;
        }

        sender.sendMessage(statistics.getStats());
        if (sender instanceof Player) {
            Player player = (Player) sender;
            // The per-player count is looked up in statistics by UUID.
            sender.sendMessage("§7Your RTP uses: §f" + statistics.getPlayerUses(player.getUniqueId()));
        }
        return true;
    }

    /**
     * Requires a biome name as args[1]; for example, /rtp biome desert is parsed as DESERT.
     */
    private boolean handleRtpBiomeCommand(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /rtp biome <biomeName>");
            return true;
        }

        String biomeName = args[1].toUpperCase();
        Biome targetBiome;
        try {
            targetBiome = Biome.valueOf(biomeName);
        } catch (IllegalArgumentException e) {
            player.sendMessage(ChatColor.RED + "Invalid biome name. Please try again.");
            return true;
        }

        // The charge is only taken after the biome name parses, so an invalid name costs nothing.
        if (economyEnabled && cost > 0) {
            if (!economy.has(player, cost)) {
                player.sendMessage(color(notEnoughMoneyMessage.replace("%cost%", String.format("%.2f", cost))));
                return true;
            }
            economy.withdrawPlayer(player, cost);
            player.sendMessage(color(moneyDeductedMessage.replace("%cost%", String.format("%.2f", cost))));
        }

        // reuse main RTP flow with targetBiome set
        // Start the tick-based search
        return startRtpSearch(player, targetBiome);
    }

    /**
     * Handles the give and help subcommands. give looks up the target by name among online players
     * and reads an optional use count.
     */
    private boolean handleRtpStoneCommand(Player player, String[] args) {
        if (args.length == 0) {
            player.sendMessage(ChatColor.YELLOW + "Usage: /rtpstone <give|help> [player] [uses]");
            player.sendMessage(ChatColor.GRAY + "- /rtpstone give <player> [uses] - Give RTP stone to a player");
            player.sendMessage(ChatColor.GRAY + "- /rtpstone help - Show this help message");
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "give":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /rtpstone give <player> [uses]");
                    return true;
                }

                Player target = getServer().getPlayer(args[1]);
                if (target == null) {
                    player.sendMessage(ChatColor.RED + "Player '" + args[1] + "' not found!");
                    return true;
                }

                // Defaults to one use. 0 is accepted and reported as unlimited, while negative
                // numbers are rejected before any stone is given.
                int uses = 1;
                if (args.length >= 3) {
                    try {
                        uses = Integer.parseInt(args[2]);
                        if (uses < 0) {
                            player.sendMessage(ChatColor.RED + "Uses must be 0 or greater! (0 = unlimited)");
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Invalid number: " + args[2]);
                        return true;
                    }
                }

                rtpStone.giveRTPStone(target, uses);
                if (uses == 0) {
                    player.sendMessage(ChatColor.GREEN + "Gave " + target.getName() + " an RTP Stone with unlimited uses!");
                } else {
                    player.sendMessage(ChatColor.GREEN + "Gave " + target.getName() + " an RTP Stone with " + uses + " uses!");
                }
                return true;

            case "help":
                player.sendMessage(ChatColor.YELLOW + "=== RTP Stone Commands ===");
                player.sendMessage(ChatColor.GRAY + "- /rtpstone give <player> [uses] - Give RTP stone to a player");
                player.sendMessage(ChatColor.GRAY + "- /rtpstone help - Show this help message");
                player.sendMessage(ChatColor.GRAY + "Uses: 0 = unlimited, any positive number = limited uses");
                return true;

            default:
                player.sendMessage(ChatColor.RED + "Unknown subcommand: " + args[0]);
                player.sendMessage(ChatColor.YELLOW + "Use /rtpstone help for available commands.");
                return true;
        }
    }

    /**
     * Creates or removes a portal on the block directly below the player's feet, using block
     * coordinates so the position is the whole block the player stands on.
     */
    private boolean handleRtpPortalCommand(Player player, String[] args) {
        if (args.length == 0) {
            player.sendMessage(ChatColor.YELLOW + "Usage: /rtpportal <create|remove|help> [type]");
            player.sendMessage(ChatColor.GRAY + "- /rtpportal create <water|lava|nether> - Create an RTP portal");
            player.sendMessage(ChatColor.GRAY + "- /rtpportal remove - Remove an RTP portal");
            player.sendMessage(ChatColor.GRAY + "- /rtpportal help - Show this help message");
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "create":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /rtpportal create <water|lava|nether>");
                    return true;
                }

                Material portalType;
                // "portal" is also accepted for the nether type, though the usage text does not
                // list it.
                switch (args[1].toLowerCase()) {
                    case "water":
                        portalType = Material.WATER;
                        break;
                    case "lava":
                        portalType = Material.LAVA;
                        break;
                    case "nether":
                    case "portal":
                        portalType = Material.NETHER_PORTAL;
                        break;
                    default:
                        player.sendMessage(ChatColor.RED + "Invalid portal type! Use 'water', 'lava', or 'nether'.");
                        return true;
                }

                Location playerLoc = player.getLocation();
                // Example: a player standing in block (10, 64, -3) targets (10, 63, -3).
                Location portalLoc = new Location(
                    playerLoc.getWorld(),
                    playerLoc.getBlockX(),
                    playerLoc.getBlockY() - 1,
                    playerLoc.getBlockZ()
                );

                // The boolean from createRTPPortal alone decides which message is shown.
                if (rtpPortal.createRTPPortal(portalLoc, portalType)) {
                    player.sendMessage(ChatColor.GREEN + "Created a " + args[1].toLowerCase() + " RTP portal at your feet!");
                } else {
                    player.sendMessage(ChatColor.RED + "Failed to create portal!");
                }
                return true;

            case "remove":
                Location removeLoc = new Location(
                    player.getLocation().getWorld(),
                    player.getLocation().getBlockX(),
                    player.getLocation().getBlockY() - 1,
                    player.getLocation().getBlockZ()
                );

                // The location is computed the same way as for create, so the player must stand on
                // the same block the portal was made from.
                if (rtpPortal.removeRTPPortal(removeLoc)) {
                    player.sendMessage(ChatColor.GREEN + "Removed RTP portal at your feet!");
                } else {
                    player.sendMessage(ChatColor.RED + "No RTP portal found at your location!");
                }
                return true;

            case "help":
                player.sendMessage(ChatColor.YELLOW + "=== RTP Portal Commands ===");
                player.sendMessage(ChatColor.GRAY + "- /rtpportal create <water|lava|nether> - Create an RTP portal at your feet");
                player.sendMessage(ChatColor.GRAY + "- /rtpportal remove - Remove an RTP portal at your feet");
                player.sendMessage(ChatColor.GRAY + "- /rtpportal help - Show this help message");
                player.sendMessage(ChatColor.GRAY + "Portal types:");
                player.sendMessage(ChatColor.GRAY + "  • Water/Lava: 3x3 obsidian frame with liquid center");
                player.sendMessage(ChatColor.GRAY + "  • Nether: 4x5 obsidian frame with nether portal blocks");
                player.sendMessage(ChatColor.GRAY + "Players can step into portals to teleport randomly!");
                return true;

            default:
                player.sendMessage(ChatColor.RED + "Unknown subcommand: " + args[0]);
                player.sendMessage(ChatColor.YELLOW + "Use /rtpportal help for available commands.");
                return true;
        }
    }

    // Event handler for chat input in config GUI
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // Runs on the async chat thread, so only the concurrent map is touched here; all config
        // and player work is handed to the main thread.
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();

        if (awaitingConfigInput.containsKey(playerUUID)) {
            // Cancelling keeps the typed value from being broadcast as chat.
            event.setCancelled(true);
            // The key and text are captured here and passed into the main-thread task.
            String configKey = awaitingConfigInput.get(playerUUID);
            String input = event.getMessage();

            // Chat arrives off the main thread, so the update runs on it at the next tick
            getServer().getScheduler().runTask(this, () -> {
                boolean success = updateConfig(configKey, input, player);
                if (success) {
                    player.sendMessage(ChatColor.GREEN + "Configuration updated successfully!");
                } else {
                    player.sendMessage(ChatColor.RED + "Failed to update configuration. Please try again.");
                }

                // The entry is cleared whether or not the update succeeded, so the player's next
                // message is normal chat again.
                awaitingConfigInput.remove(playerUUID);

                // Reopen the config menu after a short delay
                getServer().getScheduler().runTaskLater(this, () -> {
                    configGUI.openConfigMenu(player);
                }, 10L);
            });
        }
    }

    /**
     * Synchronous version of the search. It tries up to maxAttempts points in one call on the
     * caller's thread and returns null once searchTimeout ms have passed or the attempts run out.
     */
    private Location getRandomLocation(Location center, int minRadius, int maxRadius, Biome targetBiome) {
        Random random = new Random();
        World world = center.getWorld();
        long startTime = System.currentTimeMillis();

        for (int attempts = 0; attempts < maxAttempts; attempts++) {
            // The timeout is only checked at the top of each attempt.
            if (System.currentTimeMillis() - startTime > searchTimeout) {
                getLogger().warning("RTP search timed out after " + searchTimeout + "ms.");
                return null;
            }

            double angle = random.nextDouble() * 2 * Math.PI;
            int radius = random.nextInt(maxRadius - minRadius) + minRadius;
            int x = (int) (center.getX() + radius * Math.cos(angle));
            int z = (int) (center.getZ() + radius * Math.sin(angle));

            int y = world.getHighestBlockYAt(x, z);
            Location location = new Location(world, x, y + 1, z);

            // Each attempt is logged at info level, and isSafeLocation logs each rejection, so 50
            // failing attempts write up to 100 lines.
            getLogger().info("Attempt " + (attempts + 1) + ": Checking location " + location);

            // If biome filtering is enabled, both biome match and safety must hold
            if (targetBiome != null) {
                // A biome mismatch skips the safety check but still counts as an attempt.
                if (location.getBlock().getBiome() != targetBiome) {
                    continue;
                }
            }

            if (isSafeLocation(location)) {
                getLogger().info("Safe location found at " + location);
                return location;
            }
        }
        getLogger().warning("Could not find a safe location after " + maxAttempts + " attempts.");
        return null;
    }

    /**
     * Looks at the block at the location, the one below it and the one above it. The block below
     * must be solid and not sand or gravel, and none of the three may be water or lava.
     */
    private boolean isSafeLocation(Location location) {
        // Check if the block at (x, y, z) is safe
        Block feet = location.getBlock();
        Block ground = feet.getRelative(0, -1, 0);
        Block head = feet.getRelative(0, 1, 0);

        // Ensure no liquids are present at feet, ground, or head level
        boolean safe = !isLiquidMaterial(feet.getType()) &&
                       !isLiquidMaterial(ground.getType()) &&
                       !isLiquidMaterial(head.getType()) &&
                       ground.getType().isSolid() &&
                       !isUnsafeGround(ground.getType());
        // Rejections are logged with all three block types, which shows why a candidate failed.
        if (!safe) {
            getLogger().info("Unsafe location: " + location + " (feet: " + feet.getType() + ", ground: " + ground.getType() + ", head: " + head.getType() + ")");
        }
        return safe;
    }

    private boolean isUnsafeGround(Material material) {
        // Besides the two liquids, sand and gravel are refused as ground.
        return material == Material.LAVA || material == Material.WATER || material == Material.SAND || material == Material.GRAVEL;
    }

    private boolean isLiquidMaterial(Material material) {
        return material == Material.WATER || material == Material.LAVA;
    }

    public double getCost() {
        return cost;
    }
    public int getMinRadius() {
        return minRadius;
    }
    public int getMaxRadius() {
        return maxRadius;
    }
    /**
     * Returns the live map itself, so a key put here by a caller sends that player's next chat
     * message to updateConfig.
     */
    public Map<UUID, String> getAwaitingConfigInput() {
        return awaitingConfigInput;
    }

    /**
     * Plays a portal particle burst and the enderman teleport sound at both ends, then a trail of
     * smaller bursts at the destination.
     */
    private void playTeleportEffects(Player player, Location from, Location to) {
        // Particles and sound effects
        from.getWorld().spawnParticle(Particle.PORTAL, from, 100, 0.5, 1, 0.5, 0.5);
        from.getWorld().playSound(from, Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1);
        to.getWorld().spawnParticle(Particle.PORTAL, to, 100, 0.5, 1, 0.5, 0.5);
        to.getWorld().playSound(to, Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1);

        // Add some additional effects
        new BukkitRunnable() {
            int ticks = 0;
            @Override
            public void run() {
                // Runs once per tick with ticks 0 to 19 and cancels on the 21st run, so the
                // destination gets 20 bursts of 10 particles.
                if (ticks >= 20) {
                    cancel();
                    return;
                }
                to.getWorld().spawnParticle(Particle.PORTAL, to, 10, 0.5, 1, 0.5, 0.1);
                ticks++;
            }
        }.runTaskTimer(this, 0L, 1L);
    }

    /**
     * Immediate random teleport, used by the RTP stone. It charges first, searches with
     * getRandomLocation around the world spawn, teleports, plays effects, then records statistics
     * and the /rtpback point. It returns false when the player cannot pay or no point is found.
     */
    public boolean teleportPlayer(Player player) {
        Location from = player.getLocation();
        World world = player.getWorld();

        // Check if economy is enabled and there's a cost
        if (economyEnabled && cost > 0) {
            if (!economy.has(player, cost)) {
                player.sendMessage(color(notEnoughMoneyMessage.replace("%cost%", String.format("%.2f", cost))));
                return false;
            }

            // Deduct the cost
            economy.withdrawPlayer(player, cost);
            player.sendMessage(color(moneyDeductedMessage.replace("%cost%", String.format("%.2f", cost))));
        }

        // Find a safe random location
        Location to = getRandomLocation(world.getSpawnLocation(), minRadius, maxRadius, null);
        if (to == null) {
            player.sendMessage(ChatColor.RED + "Could not find a safe location to teleport to.");
            return false;
        }

        // Teleport the player
        player.teleport(to);
        playTeleportEffects(player, from, to);

        // Record the teleport in statistics
        double distance = from.distance(to);
        // The distance and the /rtpback point both use from, which was captured before the
        // teleport.
        statistics.recordTeleport(player, distance, to.getBlock().getBiome());

        // Store last location for back command
        lastLocations.put(player.getUniqueId(), from);

        // Send success message
        player.sendMessage(color(teleportMessage));
        return true;
    }

    /**
     * Uses the highest block at x, z as the location itself and returns it only when isSafe
     * accepts it; otherwise it returns null.
     */
    private Location getSafeLocation(World world, int x, int z) {
        int y = world.getHighestBlockYAt(x, z);
        Location loc = new Location(world, x, y, z);

        // Check for safety (avoid trapping players)
        if (isSafe(loc)) {
            return loc;
        }
        return null;
    }

    private int getRandomCoordinate() {
        // Example: a maxDistance of 5000 gives -5000 to 4999. nextInt needs maxDistance * 2 to be
        // positive.
        return random.nextInt(maxDistance * 2) - maxDistance;
    }

    /**
     * Differs from isSafeLocation: besides no liquid at the feet or ground and solid ground, it
     * requires the feet and head blocks to be non-solid, and it does not refuse sand or gravel.
     */
    private boolean isSafe(Location location) {
        // Check for liquids and room to stand
        Block feet = location.getBlock();
        Block ground = feet.getRelative(0, -1, 0);
        Block head = feet.getRelative(0, 1, 0);

        return !isLiquidMaterial(feet.getType()) &&
                !isLiquidMaterial(ground.getType()) &&
                !feet.getType().isSolid() &&
                !head.getType().isSolid() &&
                ground.getType().isSolid();
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        // Both right-click actions count, in the air or on a block. getItem is null for an empty
        // hand, so the null check comes before isRTPStone.
        if ((event.getAction() == Action.RIGHT_CLICK_AIR || 
             event.getAction() == Action.RIGHT_CLICK_BLOCK) && 
            item != null && rtpStone.isRTPStone(item)) {
            
            // Cancelled before the permission check, so the stone's normal right-click use never
            // happens. Only a true result from useRTPStone leads on to teleportPlayer.
            event.setCancelled(true);
            
            // Check permission
            if (!player.hasPermission("rtp.stone.use")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to use RTP stones!");
                return;
            }
            
            // Use the RTP stone
            if (rtpStone.useRTPStone(item, player)) {
                // Teleport the player
                if (teleportPlayer(player)) {
                    player.sendMessage(ChatColor.GREEN + "You used an RTP Stone to teleport!");
                } else {
                    // teleportPlayer has already sent its own message when the player cannot pay
                    // or no point is found, so the player also sees this line.
                    player.sendMessage(ChatColor.RED + "Failed to find a safe location to teleport!");
                }
            }
        }
    }

    // methods to update config and save changes
    public void updateConfig(String key, Object value) {
        // Unlike the single-field setters, this reloads every field from the config after saving.
        getConfig().set(key, value);
        saveConfig();
        loadConfig();
    }

    public String getTeleportMessage() {
        return teleportMessage;
    }

    public String getOnlyPlayersMessage() {
        return onlyPlayersMessage;
    }

    public String getNotEnoughMoneyMessage() {
        return notEnoughMoneyMessage;
    }

    public String getMoneyDeductedMessage() {
        return moneyDeductedMessage;
    }

    /**
     * Each setter updates the cached field and the config together and saves at once, without
     * reloading the other fields.
     */
    public void setTeleportMessage(String message) {
        this.teleportMessage = message;
        getConfig().set("rtp.messages.teleported", message);
        saveConfig();
    }

    public void setOnlyPlayersMessage(String message) {
        this.onlyPlayersMessage = message;
        getConfig().set("rtp.messages.only-players", message);
        saveConfig();
    }

    public void setNotEnoughMoneyMessage(String message) {
        this.notEnoughMoneyMessage = message;
        getConfig().set("rtp.messages.not-enough-money", message);
        saveConfig();
    }

    public void setMoneyDeductedMessage(String message) {
        this.moneyDeductedMessage = message;
        getConfig().set("rtp.messages.money-deducted", message);
        saveConfig();
    }

    public void setCost(double newCost) {
        this.cost = newCost;
        getConfig().set("rtp.cost", newCost);
        saveConfig();
    }

    /**
     * No range check happens here; only updateConfig compares the value with maxRadius before
     * calling this.
     */
    public void setMinRadius(int newMinRadius) {
        this.minRadius = newMinRadius;
        getConfig().set("rtp.min-radius", newMinRadius);
        saveConfig();
    }

    public void setMaxRadius(int newMaxRadius) {
        this.maxRadius = newMaxRadius;
        getConfig().set("rtp.max-radius", newMaxRadius);
        saveConfig();
    }

    /**
     * Applies a chat-typed value for one of three numeric keys. The radius cases keep maxRadius
     * above minRadius: with min 1000 and max 5000, a new minimum of 6000 or a new maximum of 800
     * is refused.
     */
    public boolean updateConfig(String key, String value, Player player) {
        try {
            switch (key) {
                case "rtp.cost":
                    // Any number that parses is accepted, including zero or negatives, which the
                    // charging code treats as free.
                    double newCost = Double.parseDouble(value);
                    setCost(newCost);
                    return true;
                case "rtp.min-radius":
                    int newMinRadius = Integer.parseInt(value);
                    // The search needs the maximum above the minimum
                    if (newMinRadius >= maxRadius) return false;
                    setMinRadius(newMinRadius);
                    return true;
                case "rtp.max-radius":
                    int newMaxRadius = Integer.parseInt(value);
                    if (newMaxRadius <= minRadius) return false;
                    setMaxRadius(newMaxRadius);
                    return true;
                default:
                    // Other keys fail here with their own message, and onPlayerChat then adds its
                    // generic failure line.
                    player.sendMessage(ChatColor.RED + "Unknown configuration key: " + key);
                    return false;
            }
        } catch (NumberFormatException e) {
            // Parsing errors from any case land here, and the caller also prints its failure line.
            player.sendMessage(ChatColor.RED + "Invalid input. Please enter a number.");
            return false;
        }
    }

    // Utility method to register a command
    private void registerCommand(String commandName, CommandExecutor executor) {
        // getCommand returns null when the name is not declared in the plugin description; this is
        // logged instead of throwing.
        PluginCommand command = getCommand(commandName);
        if (command != null) {
            command.setExecutor(executor);
        } else {
            getLogger().warning("Failed to register command: " + commandName);
        }
    }
}
