// Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataType.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>() {
    };
}
