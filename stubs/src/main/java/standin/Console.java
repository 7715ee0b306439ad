// Stand-in for a server console: starts the stand-in server here and plays the lines read from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        // Log records print as "[logger] level: message", by SimpleFormatter's argument positions.
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        StandInServer server = new StandInServer(new File("."));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.out.println("Input closed: " + e);
            }
            // End of input or a read error queues stop, so the loop ends and the server stops.
            lines.add("stop");
        });
        // Daemon, so a read still blocked on standard input cannot keep the JVM alive after main
        // returns.
        reader.setDaemon(true);
        reader.start();

        // 20 ticks a second; between ticks the next line runs unless a wait is going on
        long waitUntil = 0;
        while (true) {
            long nextTick = System.nanoTime() + 50_000_000L;
            server.tick();
            // At most one line runs per tick, and none while the current tick is before waitUntil.
            String line = server.scheduler.getCurrentTick() >= waitUntil ? lines.poll() : null;
            if (line != null && !line.isBlank()) {
                if (line.trim().equals("stop")) break;
                try {
                    waitUntil = run(server, line.trim());
                } catch (RuntimeException e) {
                    System.out.println("Could not run '" + line + "': " + e);
                }
            }
            // If the tick took longer than 50 ms, Math.max gives 0 and no time is made up.
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000L));
        }
        server.stop();
    }

    // Runs one line; returns the tick until which the next line waits
    private static long run(StandInServer server, String line) {
        String[] words = line.split("\\s+");
        long now = server.scheduler.getCurrentTick();
        if (line.startsWith("/")) {
            server.dispatchCommand(server.console, line.substring(1));
        } else if (words[0].equals("join")) {
            server.join(words[1], words.length > 2 && words[2].equals("op"));
            System.out.println(words[1] + " joined the game");
        } else if (words[0].equals("wait")) {
            // Seconds become ticks: "wait 1.5" at tick 100 returns 130, holding further lines for
            // 30 ticks.
            return now + Math.round(Double.parseDouble(words[1]) * 20);
        } else if (words[0].equals("money")) {
            server.economy.setBalance(player(server, words[1]), Double.parseDouble(words[2]));
        } else {
            StandInPlayer player = player(server, words[0]);
            String rest = line.substring(words[0].length()).trim();
            if (rest.startsWith("/")) {
                player.performCommand(rest.substring(1));
            } else if (words[1].equals("say")) {
                // rest starts with "say", so dropping three characters leaves the message.
                player.chat(rest.substring(3).trim());
            } else if (words[1].equals("click")) {
                player.click(Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right"));
            } else if (words[1].equals("use")) {
                player.use(Integer.parseInt(words[2]));
            } else if (words[1].equals("move")) {
                player.move(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            } else if (words[1].equals("look")) {
                look(server, player);
            } else {
                System.out.println("Unknown line: " + line);
            }
        }
        return now;
    }

    private static StandInPlayer player(StandInServer server, String name) {
        StandInPlayer player = (StandInPlayer) server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private static void look(StandInServer server, StandInPlayer player) {
        String who = "look " + player.getName();
        int x = player.location.getBlockX();
        int y = player.location.getBlockY();
        int z = player.location.getBlockZ();
        System.out.printf("[%s] at %.1f %.1f %.1f (%.0f blocks from spawn), biome %s, standing on %s%n", who,
                player.location.getX(), player.location.getY(), player.location.getZ(),
                player.location.distance(server.world.getSpawnLocation()), server.world.getBiome(x, z),
                server.world.getType(x, y - 1, z));
        if (player.openInventory != null) {
            System.out.println("[" + who + "] menu: " + StandInServer.plain(player.openInventory.title));
            printItems(who, player.openInventory);
        }
        System.out.println("[" + who + "] inventory:");
        printItems(who, (StandInInventory) player.getInventory());
        for (StandInBossBar bar : player.bossBars) {
            System.out.printf("[%s] boss bar: %s (%.2f)%n", who, StandInServer.plain(bar.title), bar.progress);
        }
        System.out.println("[" + who + "] balance: " + server.economy.getBalance(player));
        for (Entity entity : server.world.getEntities()) {
            if (entity instanceof StandInEntity.Stand) {
                StandInEntity stand = (StandInEntity) entity;
                System.out.printf("[%s] armour stand '%s' at %.1f %.1f %.1f%n", who, StandInServer.plain(stand.customName),
                        stand.location.getX(), stand.location.getY(), stand.location.getZ());
            }
        }
    }

    private static void printItems(String who, StandInInventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            String name = meta == null || meta.getDisplayName() == null ? "" : " '" + StandInServer.plain(meta.getDisplayName()) + "'";
            String lore = meta == null || meta.getLore() == null ? "" : " " + StandInServer.plain(String.join(" | ", meta.getLore()));
            System.out.println("[" + who + "]   " + slot + ": " + item.getType() + " x" + item.getAmount() + name + lore);
        }
    }
}
