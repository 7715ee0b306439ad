// Stand-in for a player connected to the server, with the actions a client sends: chat, clicks, item use, moves.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInEntity implements Player {
    private final StandInServer server;
    private final String name;
    private final boolean op;
    private final StandInInventory inventory = new StandInInventory("Inventory", 36);
    public StandInInventory openInventory;
    public final List<StandInBossBar> bossBars = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();

    StandInPlayer(StandInServer server, String name, boolean op) {
        // Offline-mode UUID, made from the name
        super(server.world, server.world.getSpawnLocation(), UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        StandInServer.print(name, message, messages);
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(op, node);
    }

    @Override
    public boolean isOnline() {
        return server.world.players.contains(this);
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        openInventory = (StandInInventory) inventory;
        return view();
    }

    @Override
    public void closeInventory() {
        // Bukkit fires InventoryCloseEvent when a menu closes; this only forgets the menu, so
        // close listeners never run.
        openInventory = null;
    }

    // There is no client to send the inventory to
    @Override
    public void updateInventory() {
    }

    private InventoryView view() {
        StandInInventory top = openInventory;
        return new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return top;
            }
        };
    }

    // The text goes to every player unless a listener cancels the event
    public void chat(String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, text);
        server.callEvent(event);
        if (!event.isCancelled()) {
            for (Player player : server.world.getPlayers()) {
                // The original text goes to every player, so a listener's change to the event's
                // message, format or recipients has no effect here, unlike Bukkit.
                player.sendMessage("<" + name + "> " + text);
            }
        }
    }

    // A click on a slot of the open menu
    public void click(int slot, boolean right) {
        if (openInventory != null) {
            server.callEvent(new InventoryClickEvent(this, view(), slot, right));
        }
    }

    // A right-click in the air holding the item in the slot
    public void use(int slot) {
        server.callEvent(new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR, inventory.getItem(slot)));
    }

    public void move(double x, double y, double z) {
        Location to = new Location(world, x, y, z);
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to);
        server.callEvent(event);
        if (!event.isCancelled()) {
            // Takes the requested point, not the event's destination, so a listener's setTo has no
            // effect here.
            location = to;
        }
    }
}
