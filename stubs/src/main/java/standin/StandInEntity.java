// Stand-in for a Minecraft entity, with the armour stand and the dropped item that the world spawns.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInEntity implements Entity {
    final StandInWorld world;
    final UUID uuid;
    Location location;
    String customName;
    boolean dead;

    StandInEntity(StandInWorld world, Location location, UUID uuid) {
        this.world = world;
        this.location = location.clone();
        this.uuid = uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public boolean teleport(Location location) {
        // Always succeeds here, even for a removed entity, whereas Bukkit's teleport returns false
        // for a dead entity or one carrying passengers.
        this.location = location.clone();
        return true;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void remove() {
        dead = true;
        world.entities.remove(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    // How an entity shows, falls and takes damage matters only to a client and to physics, which are not here
    @Override
    public void setCustomNameVisible(boolean flag) {
    }

    @Override
    public void setGravity(boolean gravity) {
    }

    @Override
    public void setInvulnerable(boolean flag) {
    }

    static final class Stand extends StandInEntity implements ArmorStand {
        Stand(StandInWorld world, Location location) {
            super(world, location, UUID.randomUUID());
        }

        @Override
        public void setVisible(boolean visible) {
        }

        @Override
        public void setMarker(boolean marker) {
        }

        @Override
        public void setSmall(boolean small) {
        }

        @Override
        public void setCanPickupItems(boolean pickup) {
        }
    }

    static final class Dropped extends StandInEntity implements Item {
        final ItemStack stack;

        Dropped(StandInWorld world, Location location, ItemStack stack) {
            super(world, location, UUID.randomUUID());
            this.stack = stack;
        }
    }
}
