// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class World {

    private final Server server;
    private final Map<UUID, Entity> entities = new ConcurrentHashMap<>();
    public final List<ItemStack> drops = Collections.synchronizedList(new ArrayList<>());

    public World(Server server) {
        this.server = server;
    }

    public Server getServer() {
        return server;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        try {
            T entity = type.getConstructor(Location.class).newInstance(location);
            function.accept(entity);
            entities.put(entity.getUniqueId(), entity);
            System.out.println("spawned " + entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot spawn " + type.getSimpleName(), e);
        }
    }

    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    public Collection<Entity> getEntities() {
        return entities.values();
    }

    public void remove(Entity entity) {
        if (entities.remove(entity.getUniqueId()) != null) System.out.println("removed " + entity);
    }

    /**
     * Only records the item and returns nothing, while Bukkit spawns an item entity there and
     * returns it.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        drops.add(item);
        System.out.println("dropped " + item);
    }
}
