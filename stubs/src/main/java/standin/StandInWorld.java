// Stand-in for a Minecraft world named "world": deterministic flat terrain in biome squares, no renderer or sound.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {
    public static final int MAX_HEIGHT = 319;
    private final Map<List<Integer>, Material> setBlocks = new HashMap<>();
    final List<Player> players = new ArrayList<>();
    final List<Entity> entities = new ArrayList<>();

    // Squares of 256 by 256 blocks, each one biome; the square holding the spawn is PLAINS
    public Biome getBiome(int x, int z) {
        int h = Math.floorDiv(x, 256) * 0x9E3779B1 + Math.floorDiv(z, 256) * 0x85EBCA77;
        h = (h ^ (h >>> 15)) * 0x2C1B3C6D;
        return Biome.values()[Math.floorMod(h ^ (h >>> 12), 4)];
    }

    private Material generate(int x, int y, int z) {
        Biome biome = getBiome(x, z);
        if (y < 0 || y > 64) return Material.AIR;
        if (y == 0) return Material.BEDROCK;
        if (biome == Biome.OCEAN) {
            return y > 62 ? Material.AIR : y >= 56 ? Material.WATER : y == 55 ? Material.SAND : Material.DIRT;
        }
        if (y == 64) return biome == Biome.DESERT ? Material.SAND : Material.GRASS_BLOCK;
        return Material.DIRT;
    }

    public Material getType(int x, int y, int z) {
        Material set = setBlocks.get(List.of(x, y, z));
        return set != null ? set : generate(x, y, z);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new Block() {
            @Override
            public Material getType() {
                return StandInWorld.this.getType(x, y, z);
            }

            @Override
            public void setType(Material type) {
                setBlocks.put(List.of(x, y, z), type);
            }

            @Override
            public Block getRelative(int modX, int modY, int modZ) {
                return getBlockAt(x + modX, y + modY, z + modZ);
            }

            @Override
            public Biome getBiome() {
                return StandInWorld.this.getBiome(x, z);
            }
        };
    }

    // The top block that is not air
    @Override
    public int getHighestBlockYAt(int x, int z) {
        int y = MAX_HEIGHT;
        while (y > 0 && getType(x, y, z).isAir()) {
            y--;
        }
        return y;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0, 65, 0);
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        // Whatever type is asked for, an armour stand is spawned here.
        StandInEntity entity = new StandInEntity.Stand(this, location);
        entities.add(entity);
        return entity;
    }

    // The stack stays lying in the world
    @Override
    public Item dropItem(Location location, ItemStack item) {
        StandInEntity.Dropped entity = new StandInEntity.Dropped(this, location, item);
        entities.add(entity);
        return entity;
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public String toString() {
        return "world";
    }
}
