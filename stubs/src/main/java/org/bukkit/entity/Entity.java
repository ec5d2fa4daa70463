// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.ArrayList;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.projectiles.ProjectileSource;

public class Entity implements ProjectileSource {

    private final UUID uuid;
    private final Location location;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Component customName;
    private double health = 20;

    public Entity(Location location) {
        this(location, UUID.randomUUID());
    }

    protected Entity(Location location, UUID uuid) {
        this.location = location;
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public World getWorld() {
        return location.world();
    }

    public Location getLocation() {
        return location;
    }

    public Component customName() {
        return customName;
    }

    public void customName(Component name) {
        customName = name;
    }

    public double getHealth() {
        return health;
    }

    /** Health 0 is death: the death event fires, its drops fall and the entity is removed. */
    public void setHealth(double health) {
        // Any value is stored, while Bukkit throws for health below 0 or above the maximum.
        this.health = health;
        if (health <= 0) die();
    }

    protected void die() {
        // Drops start empty, so only items that listeners add fall, while Bukkit first fills them
        // with the entity's own loot.
        EntityDeathEvent event = new EntityDeathEvent(this, new ArrayList<>());
        getWorld().getServer().getPluginManager().callEvent(event);
        event.getDrops().forEach(item -> getWorld().dropItemNaturally(location, item));
        remove();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public EntityScheduler getScheduler() {
        return new EntityScheduler(this);
    }

    public boolean isValid() {
        return getWorld().getEntity(uuid) == this;
    }

    public void remove() {
        getWorld().remove(this);
    }

    @Override
    public String toString() {
        String name = customName == null ? "" : PlainTextComponentSerializer.plainText().serialize(customName);
        return getClass().getSimpleName() + " '" + name + "', health " + health;
    }
}
