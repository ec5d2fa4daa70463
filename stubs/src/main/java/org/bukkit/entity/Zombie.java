// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit.entity;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;

public class Zombie extends Entity {

    private final EntityEquipment equipment = new EntityEquipment();
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private final Map<String, Boolean> flags = new TreeMap<>();

    public Zombie(Location location) {
        super(location);
    }

    public void setCustomNameVisible(boolean flag) {
        flags.put("nameVisible", flag);
    }

    public void setAdult() {
        flags.put("adult", true);
    }

    public void setAI(boolean ai) {
        flags.put("AI", ai);
    }

    public void setCanPickupItems(boolean pickup) {
        flags.put("pickup", pickup);
    }

    public void setRemoveWhenFarAway(boolean remove) {
        flags.put("removeWhenFarAway", remove);
    }

    public void setShouldBurnInDay(boolean burn) {
        flags.put("burnInDay", burn);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // The argument is ignored, so every attribute gives the same max-health instance, unlike
        // Paper, which returns the instance for the attribute asked for.
        return maxHealth;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    @Override
    public String toString() {
        return super.toString() + " of " + maxHealth.getBaseValue() + ", " + equipment + ", " + flags;
    }
}
