/*
 * Drives the plug-in end to end through a StandInServer: each test builds a fresh server over its
 * own temporary data folder, joins named players, and sends commands, chat, inventory clicks,
 * moves and item uses. Work the plug-in schedules only happens when the test calls server.tick(),
 * so many checks come after one or more ticks. Settings are changed through plugin.updateConfig,
 * and restart() stops the server and builds a new one over the same folder, so saved config and
 * stats can be checked after a reload. Assertions read the messages, boss bars, open inventory and
 * location that each StandInPlayer records.
 */
package com.misanor.rtpplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the plug-in on the stand-in server, as the console does, and plays it as players do.
 */
class RTPPluginTest {
    /**
     * JUnit gives each test method a new empty folder, used as the server's data folder, so
     * config.yml and stats.yml written by one test never reach another.
     */
    @TempDir
    Path folder;
    private StandInServer server;
    private RTPPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        // Building the server starts the plug-in; the cast relies on server.plugin being the
        // RTPPlugin instance.
        server = new StandInServer(folder.toFile());
        plugin = (RTPPlugin) server.plugin;
    }

    /**
     * Stops the running server and builds a new one over the same folder, so whatever the plug-in
     * saved is read back when it starts again.
     */
    private void restart() throws Exception {
        server.stop();
        start();
    }

    /**
     * Each server.tick() runs one tick of scheduled work; the portal tests count 60 ticks for a
     * 3-second delay.
     */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /**
     * Most recent line sent to the player; with an empty list the index is -1 and get fails, so
     * call it only where a message is expected.
     */
    private static String last(StandInPlayer player) {
        return player.messages.get(player.messages.size() - 1);
    }

    /**
     * Builds a position in the player's current world, so it can be compared by value with
     * Location.equals.
     */
    private static Location at(StandInPlayer player, double x, double y, double z) {
        return new Location(player.getWorld(), x, y, z);
    }

    // Lands on solid ground that is not sand, gravel or liquid, about min to max radius from the spawn
    private void assertTeleported(StandInPlayer player) {
        Location to = player.getLocation();
        // Horizontal distance from x=0, z=0, ignoring y; a landing at (3000, 70, 4000) counts as
        // 5000 and still passes.
        double distance = Math.hypot(to.getX(), to.getZ());
        assertTrue(distance >= 998 && distance <= 5000, "distance " + distance);
        // Looks at the block under the feet: getBlockY() floors y first, so a player standing at
        // y=65.0 is judged by the block at y=64.
        Material ground = server.world.getType(to.getBlockX(), to.getBlockY() - 1, to.getBlockZ());
        assertTrue(ground.isSolid() && ground != Material.SAND && ground != Material.GRAVEL, ground.name());
    }

    @Test
    void rtpTeleportsPlayersAndRefusesTheConsole() {
        StandInPlayer alex = server.join("Alex", false);
        alex.performCommand("rtp");
        // The search ends on a scheduled tick, so the new location and message are only checked
        // after server.tick().
        server.tick();
        assertTeleported(alex);
        assertEquals("You have been teleported to a random location!", last(alex));

        // The console is not a player, so the refusal goes to the console's own message list.
        server.dispatchCommand(server.console, "rtp");
        assertEquals("This command can only be executed by players!", server.consoleMessages.get(0));
    }

    @Test
    void searchShowsACountdownBarUntilItTimesOut() throws Exception {
        // One attempt per tick and a cap of 100000 attempts make the 1000 ms timeout, not the cap,
        // what ends the search.
        plugin.updateConfig("rtp.search.attempts-per-tick", 1);
        plugin.updateConfig("rtp.max-attempts", 100000);
        plugin.updateConfig("rtp.search-timeout", 1000);
        StandInPlayer alex = server.join("Alex", false);
        // Desert ground is sand, so this search cannot succeed; a second search replaces the first
        alex.performCommand("rtp biome desert");
        alex.performCommand("rtp biome desert");
        server.tick();
        // Only one bar is shown although two searches were started, and its title shows the 1000
        // ms timeout as (1s).
        assertEquals(1, alex.bossBars.size());
        assertEquals("§eSearching for location... §7(1s)", alex.bossBars.get(0).title);
        double progress = alex.bossBars.get(0).progress;
        // The countdown follows wall-clock time, so the test sleeps 300 ms before the next tick
        // and then expects a smaller progress value.
        Thread.sleep(300);
        server.tick();
        assertTrue(alex.bossBars.get(0).progress < progress);

        // Polls up to 100 times at 20 ms, about 2 s in all, until the failure message arrives;
        // exactly one message shows the replaced search sent nothing.
        for (int i = 0; i < 100 && alex.messages.isEmpty(); i++) {
            Thread.sleep(20);
            server.tick();
        }
        assertEquals("Could not find a safe location. Please try again.", last(alex));
        assertEquals(1, alex.messages.size());
        assertTrue(alex.bossBars.isEmpty());
        // A failed search leaves the player at the spawn location they joined at.
        assertEquals(server.world.getSpawnLocation(), alex.getLocation());
    }

    @Test
    void bossBarTitleFillsEveryPlaceholderSpelling() {
        plugin.updateConfig("rtp.search.attempts-per-tick", 1);
        // The title mixes the %TIME%, {Seconds} and {attempts} spellings, and the & colour code
        // becomes a § code, so &a turns into §a.
        plugin.updateConfig("rtp.bossbar.title", "&a%TIME% {Seconds} {attempts}");
        StandInPlayer alex = server.join("Alex", false);
        alex.performCommand("rtp biome desert");
        // Right after the command, both time placeholders read 5 and attempts reads 0; two ticks
        // later one attempt has been counted.
        assertEquals("§a5 5 0", alex.bossBars.get(0).title);
        ticks(2);
        assertEquals("§a5 5 1", alex.bossBars.get(0).title);

        // With the bar turned off, a new search shows no bar at all.
        plugin.updateConfig("rtp.bossbar.enabled", false);
        alex.performCommand("rtp biome desert");
        assertTrue(alex.bossBars.isEmpty());
    }

    @Test
    void searchStopsAtTheAttemptCap() {
        // With a cap of 3 attempts, the first tick leaves the search running with no message and
        // the second tick ends it with the failure message.
        plugin.updateConfig("rtp.max-attempts", 3);
        StandInPlayer alex = server.join("Alex", false);
        alex.performCommand("rtp biome desert");
        server.tick();
        assertTrue(alex.messages.isEmpty());
        server.tick();
        assertEquals("Could not find a safe location. Please try again.", last(alex));
    }

    @Test
    void rtpBiomeLandsInThatBiome() {
        StandInPlayer alex = server.join("Alex", false);
        alex.performCommand("rtp biome forest");
        server.tick();
        Location to = alex.getLocation();
        // The biome is read at the landing column, so the search must land only where the biome is
        // forest.
        assertEquals(Biome.FOREST, server.world.getBiome(to.getBlockX(), to.getBlockZ()));
        assertTeleported(alex);
        assertEquals("You have been teleported to a FOREST biome!", last(alex));

        // Biome here has only PLAINS, FOREST, DESERT and OCEAN, so jungle is refused as a name;
        // with no name at all the usage line is sent.
        alex.performCommand("rtp biome jungle");
        assertEquals("Invalid biome name. Please try again.", last(alex));
        alex.performCommand("rtp biome");
        assertEquals("Usage: /rtp biome <biomeName>", last(alex));
    }

    @Test
    void rtpBackReturnsOnce() {
        StandInPlayer alex = server.join("Alex", false);
        alex.performCommand("rtp");
        server.tick();
        // rtpback acts at once, with no tick, and the stored location is used up, so a second call
        // finds nothing to return to.
        alex.performCommand("rtpback");
        assertEquals(server.world.getSpawnLocation(), alex.getLocation());
        assertEquals("You have been teleported to your previous location!", last(alex));
        alex.performCommand("rtpback");
        assertEquals("You don't have a previous RTP location to return to.", last(alex));
    }

    @Test
    void rtpPartyTakesThePlayersNearTheSender() {
        StandInPlayer alex = server.join("Alex", false);
        StandInPlayer bea = server.join("Bea", false);
        StandInPlayer cid = server.join("Cid", false);
        // Bea is placed 5 blocks from the origin and Cid 50 blocks; the checks below show only Bea
        // is taken along.
        bea.teleport(at(bea, 5, 65, 0));
        cid.teleport(at(cid, 50, 65, 0));
        // The party teleport completes without a tick, unlike a plain /rtp.
        alex.performCommand("rtpparty");
        assertTeleported(alex);
        assertEquals(alex.getLocation(), bea.getLocation());
        assertEquals("Your party has been teleported to a random location!", last(bea));
        assertEquals(at(cid, 50, 65, 0), cid.getLocation());

        // Each member keeps their own back location: Alex returns to spawn and Bea to the spot she
        // stood on before.
        alex.performCommand("rtpback");
        bea.performCommand("rtpback");
        assertEquals(server.world.getSpawnLocation(), alex.getLocation());
        assertEquals(at(bea, 5, 65, 0), bea.getLocation());
    }

    @Test
    void configMenuChangesOneStepPerClickAndSaves() {
        StandInPlayer alex = server.join("Alex", true);
        alex.performCommand("rtpconfig");
        // A left click on slot 10 leaves the cost at 1.0 and sends exactly one confirmation.
        alex.click(10, false);
        assertEquals(1.0, plugin.getCost());
        assertEquals(1, alex.messages.size());
        // click(13, true) lowers the min radius from 1000 to 990, a step of 10.
        alex.click(13, true);
        assertEquals(990, plugin.getMinRadius());
        // Max radius is set to 995 directly, so click(16, true) gives 991 instead of 995 - 10 =
        // 985: a lowered max stops one above the min radius of 990.
        plugin.updateConfig("rtp.max-radius", 995);
        alex.click(16, true);
        assertEquals(991, plugin.getMaxRadius());
        assertEquals("Maximum radius updated to 991", last(alex));
        // Raising min by a step would give 1000, above the max of 991, so it stays at 990.
        alex.click(13, false);
        assertEquals(990, plugin.getMinRadius());

        // Each change is in config.yml without a stop, so reading the file shows the menu's last
        // values; the default -1 tells a missing cost from a real 0.
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        assertEquals(1.0, saved.getDouble("rtp.cost", -1));
        assertEquals(990, saved.getInt("rtp.min-radius"));
        assertEquals(991, saved.getInt("rtp.max-radius"));
    }

    @Test
    void typedConfigValueIsTakenFromChat() {
        StandInPlayer alex = server.join("Alex", true);
        StandInPlayer bea = server.join("Bea", false);
        // Puts Alex in the map of players awaiting input, tied to rtp.max-radius, so his next chat
        // line is read as that value.
        plugin.getAwaitingConfigInput().put(alex.getUniqueId(), "rtp.max-radius");
        alex.chat("3000");
        // The typed value is applied on the next tick, not during the chat call, and the line is
        // not passed on to Bea.
        assertEquals(5000, plugin.getMaxRadius());
        assertTrue(bea.messages.isEmpty());
        server.tick();
        assertEquals(3000, plugin.getMaxRadius());
        assertEquals("Configuration updated successfully!", last(alex));
        // Counting from the tick that applied the value, the menu is still closed 9 ticks later
        // and open on the 10th.
        ticks(9);
        assertNull(alex.openInventory);
        server.tick();
        // substring(2) drops the two-character § colour code in front of the menu title.
        assertEquals("RTP Config", alex.openInventory.title.substring(2));

        plugin.getAwaitingConfigInput().put(alex.getUniqueId(), "rtp.max-radius");
        alex.chat("far");
        server.tick();
        // Non-numeric input sends the error and then one more message, so the error is second to
        // last; the max radius stays 3000.
        assertEquals("Invalid input. Please enter a number.", alex.messages.get(alex.messages.size() - 2));
        assertEquals(3000, plugin.getMaxRadius());
        // A min radius of 3000 equals the max radius of 3000 and is refused, leaving min at 1000.
        plugin.getAwaitingConfigInput().put(alex.getUniqueId(), "rtp.min-radius");
        alex.chat("3000");
        server.tick();
        assertEquals("Failed to update configuration. Please try again.", last(alex));
        assertEquals(1000, plugin.getMinRadius());
        plugin.getAwaitingConfigInput().put(alex.getUniqueId(), "rtp.messages.teleported");
        alex.chat("hi");
        server.tick();
        // A key the input handler does not accept is named in the error, which is again followed
        // by one more message.
        assertEquals("Unknown configuration key: rtp.messages.teleported", alex.messages.get(alex.messages.size() - 2));
        // After the rejected key Alex no longer awaits input, so his next line reaches Bea as
        // ordinary chat in the <name> form.
        alex.chat("hello");
        assertEquals("<Alex> hello", last(bea));
    }

    @Test
    void statisticsCountTeleportsAndSurviveARestart() throws Exception {
        StandInPlayer alex = server.join("Alex", false);
        alex.performCommand("rtp");
        server.tick();
        alex.performCommand("rtp");
        server.tick();
        Location to = alex.getLocation();
        // The biome of the last landing is kept so its line can be looked for in the stats after
        // the restart.
        Biome biome = server.world.getBiome(to.getBlockX(), to.getBlockZ());
        alex.performCommand("rtpstats");
        // contains is used because rtpstats sends several lines and ends with the player's own
        // count.
        assertTrue(alex.messages.contains("Total uses: 2"));
        assertEquals("Your RTP uses: 2", last(alex));

        // A biome name this server does not know, as after an upgrade, is skipped
        server.stop();
        // stats.yml is edited while the server is stopped, so the plug-in loads the edited file
        // when it starts again.
        File statsFile = new File(plugin.getDataFolder(), "stats.yml");
        YamlConfiguration stats = YamlConfiguration.loadConfiguration(statsFile);
        stats.set("biomeCounts.RENAMED_BIOME", 5);
        stats.save(statsFile);
        // start() rather than restart(), because the server is already stopped.
        start();
        // A new server means a new player object, so Alex joins again; his count of 2 is kept
        // across the restart.
        alex = server.join("Alex", false);
        alex.performCommand("rtpstats");
        assertTrue(alex.messages.contains("Total uses: 2"));
        // Per-biome lines are indented two spaces and begin with the biome name, as in "  FOREST:
        // ".
        assertTrue(alex.messages.stream().anyMatch(line -> line.startsWith("  " + biome + ": ")));
        assertEquals("Your RTP uses: 2", last(alex));
    }

    @Test
    void playerMenuRunsRtpFromItsButton() {
        StandInPlayer alex = server.join("Alex", false);
        alex.performCommand("rtpmenu");
        // Slot 0 is not a button: the menu stays open and nothing is sent.
        alex.click(0, false);
        assertNotNull(alex.openInventory);
        assertTrue(alex.messages.isEmpty());
        // Slot 11 closes the menu and starts the same search as /rtp, which lands on the next
        // tick.
        alex.click(11, false);
        assertNull(alex.openInventory);
        server.tick();
        assertTeleported(alex);
    }

    @Test
    void rtpStonesTeleportUntilTheirUsesRunOut() {
        StandInPlayer alex = server.join("Alex", true);
        StandInPlayer bea = server.join("Bea", false);
        // The stone goes into Bea's first empty slot, slot 0, as an ender pearl.
        alex.performCommand("rtpstone give Bea 2");
        assertEquals("Gave Bea an RTP Stone with 2 uses!", last(alex));
        assertEquals(Material.ENDER_PEARL, bea.getInventory().getItem(0).getType());
        bea.use(0);
        assertTeleported(bea);
        assertEquals("You used an RTP Stone to teleport!", last(bea));
        // Each use rewrites the lore, so after the first of two uses it reads Uses: 1.
        assertTrue(bea.getInventory().getItem(0).getItemMeta().getLore().contains("§aUses: 1"));
        bea.use(0);
        Location second = bea.getLocation();
        // The third use finds 0 uses left and leaves Bea where the second use put her.
        bea.use(0);
        assertEquals("This RTP Stone has no uses remaining!", last(bea));
        assertEquals(second, bea.getLocation());

        // A count of 0 means unlimited; this stone lands in slot 1 because slot 0 still holds the
        // spent stone.
        alex.performCommand("rtpstone give Bea 0");
        for (int i = 0; i < 3; i++) {
            // Three uses in a row, each starting from spawn, all land, so the unlimited stone
            // never runs out.
            bea.teleport(server.world.getSpawnLocation());
            bea.use(1);
            assertTeleported(bea);
        }

        // A negative count, a non-number and an unknown player name each get their own refusal.
        alex.performCommand("rtpstone give Bea -1");
        assertEquals("Uses must be 0 or greater! (0 = unlimited)", last(alex));
        alex.performCommand("rtpstone give Bea two");
        assertEquals("Invalid number: two", last(alex));
        alex.performCommand("rtpstone give Zed 1");
        assertEquals("Player 'Zed' not found!", last(alex));
    }

    @Test
    void stoneMadeWithNegativeCountIsRefused() {
        StandInPlayer bea = server.join("Bea", false);
        // The stone is built directly with -3 uses, without the command's check; using it is
        // refused and Bea stays at spawn.
        bea.getInventory().addItem(new RTPStone(plugin).createRTPStone(-3));
        bea.use(0);
        assertEquals("This RTP Stone has no uses remaining!", last(bea));
        assertEquals(server.world.getSpawnLocation(), bea.getLocation());
    }

    @Test
    void usingOneStoneOfAStackLeavesTheOthersTheirUses() {
        StandInPlayer bea = server.join("Bea", false);
        ItemStack stack = new RTPStone(plugin).createRTPStone(1);
        stack.setAmount(3);
        bea.getInventory().addItem(stack);
        // Using one stone of a stack of 3 leaves a single stone, now with 0 uses, in slot 0; the
        // two others keep their use, as the working use of slot 1 shows.
        bea.use(0);
        assertTeleported(bea);
        assertEquals(1, bea.getInventory().getItem(0).getAmount());
        bea.use(0);
        assertEquals("This RTP Stone has no uses remaining!", last(bea));
        bea.use(1);
        assertEquals("You used an RTP Stone to teleport!", last(bea));
        // The same split happens again, leaving a single stone in slot 2.
        assertEquals(1, bea.getInventory().getItem(2).getAmount());
    }

    @Test
    void portalsTeleportAfterTheirDelayAndCanBeRemoved() {
        StandInPlayer alex = server.join("Alex", true);
        StandInPlayer bea = server.join("Bea", false);
        // The portal is built at the creator's position: water at 0,64,0 with obsidian at the
        // corners one block away diagonally.
        alex.performCommand("rtpportal create water");
        assertEquals(Material.WATER, server.world.getType(0, 64, 0));
        assertEquals(Material.OBSIDIAN, server.world.getType(-1, 64, 1));
        assertEquals(Material.OBSIDIAN, server.world.getType(1, 64, -1));
        // The hologram is the only world entity, an armor stand 2.5 blocks above the portal block
        // centre: 64 + 2.5 = 66.5.
        ArmorStand hologram = (ArmorStand) server.world.getEntities().get(0);
        assertEquals(at(alex, 0.5, 66.5, 0.5), hologram.getLocation());

        bea.teleport(at(bea, 0.5, 65, 3.5));
        // Bea is first put 3 blocks away with teleport and then moved onto the portal block, which
        // starts the delay.
        bea.move(0.5, 64, 0.5);
        assertEquals("You entered an RTP portal and will teleport in 3 seconds!", last(bea));
        // 3 seconds is 60 ticks: after 59 Bea is still on the portal and the 60th tick sends her
        // off.
        ticks(59);
        assertEquals(at(bea, 0.5, 64, 0.5), bea.getLocation());
        server.tick();
        assertTeleported(bea);
        assertEquals("You used an RTP portal and teleported!", last(bea));
        // Re-entering right after a portal teleport is blocked by a wait.
        bea.teleport(at(bea, 0.5, 65, 3.5));
        bea.move(0.5, 64, 0.5);
        assertEquals("You must wait before using another portal!", last(bea));

        // Removing clears the water and the frame blocks and takes away the hologram.
        alex.performCommand("rtpportal remove");
        assertEquals(Material.AIR, server.world.getType(0, 64, 0));
        assertEquals(Material.AIR, server.world.getType(1, 64, 1));
        assertTrue(server.world.getEntities().isEmpty());

        // A nether portal stands upright along x: portal blocks such as 1,66,0 inside an obsidian
        // frame from -1,63,0 to 2,67,0.
        alex.performCommand("rtpportal create nether");
        assertEquals(Material.NETHER_PORTAL, server.world.getType(1, 66, 0));
        assertEquals(Material.OBSIDIAN, server.world.getType(-1, 63, 0));
        assertEquals(Material.OBSIDIAN, server.world.getType(2, 67, 0));
        alex.performCommand("rtpportal create fire");
        assertEquals("Invalid portal type! Use 'water', 'lava', or 'nether'.", last(alex));
    }

    @Test
    void leavingAPortalBeforeTheDelayCancelsTheTeleport() {
        StandInPlayer alex = server.join("Alex", true);
        // With holograms off, no armor stand is spawned.
        plugin.updateConfig("rtp-portals.holograms.enabled", false);
        alex.performCommand("rtpportal create lava");
        assertTrue(server.world.getEntities().isEmpty());
        // Alex steps onto the lava portal and off again; when the 60 ticks run out the teleport is
        // cancelled and he stays where he walked.
        alex.move(0.5, 64, 0.5);
        alex.move(0.5, 65, 3.5);
        ticks(60);
        assertEquals("Portal teleportation cancelled - you moved away from the portal!", last(alex));
        assertEquals(at(alex, 0.5, 65, 3.5), alex.getLocation());
    }

    @Test
    void rtpCostIsChargedThroughVault() {
        plugin.updateConfig("rtp.cost", 5.0);
        ticks(20);
        StandInPlayer alex = server.join("Alex", false);
        server.economy.setBalance(alex, 3);
        alex.performCommand("rtp");
        server.tick();
        // With 3 of the 5 needed the refusal comes after the tick, the amount is shown with two
        // decimals, and Alex stays at spawn.
        assertEquals("You don't have enough money for the RTP command. Required: 5.00", last(alex));
        assertEquals(server.world.getSpawnLocation(), alex.getLocation());

        server.economy.setBalance(alex, 10);
        alex.performCommand("rtp");
        // With enough money the charge is taken at once, before the tick, leaving 10 - 5 = 5.
        assertEquals("5.00 has been deducted from your account.", last(alex));
        assertEquals(5.0, server.economy.getBalance(alex));
        server.tick();
        assertTeleported(alex);
    }

    @Test
    void permissionsFollowTheirDefaultsUnlessTurnedOff() throws Exception {
        StandInPlayer bea = server.join("Bea", false);
        // With default permissions on, a plain player may use rtp but not rtpconfig.
        bea.performCommand("rtp");
        server.tick();
        assertTeleported(bea);
        bea.performCommand("rtpconfig");
        assertEquals("You don't have permission to use this command.", last(bea));
        assertNull(bea.openInventory);

        // Default permissions are turned off and the server restarted; afterwards even Alex,
        // joined with true, is refused rtp and does not move.
        plugin.updateConfig("use-default-permissions", false);
        restart();
        StandInPlayer alex = server.join("Alex", true);
        alex.performCommand("rtp");
        assertEquals("You don't have permission to use this command.", last(alex));
        server.tick();
        assertEquals(server.world.getSpawnLocation(), alex.getLocation());
    }
}
