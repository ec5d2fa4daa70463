/*
 * Replaces a combat-tagged player who quits with a stationary zombie that wears their armor and
 * held item, while their full inventory waits in a pending record. If the zombie dies, the stored
 * items become its drops; if the player rejoins first, the zombie is removed and the items are
 * restored. A delayed task removes the zombie once the remaining combat time has passed. Two maps
 * link each player to their pending data and each zombie to its player, and the zombie also
 * carries the player's UUID in its persistent data.
 */
package de.talnetia.combat;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;

public class NPCManager implements Listener {

    private final CombatPlugin plugin;
    private final NamespacedKey npcKey;
    private final LegacyComponentSerializer legacy = LegacyComponentSerializer.legacyAmpersand();
    /**
     * pending is keyed by player UUID and npcToPlayer by zombie UUID; once a zombie has no
     * npcToPlayer entry, death and despawn ignore it.
     */
    private final Map<UUID, PendingLogout> pending = new ConcurrentHashMap<>();
    private final Map<UUID, UUID> npcToPlayer = new ConcurrentHashMap<>();
    public NPCManager(CombatPlugin plugin) {
        this.plugin = plugin;
        this.npcKey = new NamespacedKey(plugin, "combatlogger");
    }

    public void handleLogout(Player p) {
        UUID uuid = p.getUniqueId();
        PlayerInventory inv = p.getInventory();
        // This snapshot is taken before the inventory is cleared below; it is what is later
        // dropped or restored.
        ItemStack[] contents = inv.getContents();

        Zombie npc = p.getWorld().spawn(p.getLocation(), Zombie.class, z -> {
            z.customName(legacy.deserialize(plugin.getNpcName().replace("%player%", p.getName())));
            z.setCustomNameVisible(true);
            z.setAdult();
            z.setAI(false);
            z.setCanPickupItems(false);
            z.setRemoveWhenFarAway(false);
            z.setShouldBurnInDay(false);
            if (z.getAttribute(Attribute.MAX_HEALTH) != null) z.getAttribute(Attribute.MAX_HEALTH).setBaseValue(20);
            // Health is clamped to the range 1 to 20, so a player at 0.5 health gives a zombie at
            // 1.
            z.setHealth(Math.max(1, Math.min(p.getHealth(), 20)));
            z.getEquipment().setArmorContents(inv.getArmorContents());
            z.getEquipment().setItemInMainHand(inv.getItemInMainHand());
            z.getPersistentDataContainer().set(npcKey, PersistentDataType.STRING, uuid.toString());
        });

        // The zombie's lifetime matches the player's remaining combat time, with at least one
        // tick; for example, 12 seconds gives 240 ticks.
        long ticks = Math.max(1, plugin.remainingSeconds(uuid) * 20L);

        pending.put(uuid, new PendingLogout(npc.getUniqueId(), contents));
        npcToPlayer.put(npc.getUniqueId(), uuid);

        inv.clear();

        // The task runs on the zombie's own scheduler; the null retired callback means nothing
        // runs if the entity is gone first.
        npc.getScheduler().runDelayed(plugin, t -> despawn(npc.getUniqueId()), null, ticks);
    }

    public void despawn(UUID npcId) {
        // Removing the mapping first makes despawn do nothing when a death or a rejoin has already
        // handled the zombie. The pending entry is kept, so a later join still restores the items.
        UUID playerUuid = npcToPlayer.remove(npcId);
        if (playerUuid == null) return;

        Entity e = findNpc(npcId);
        if (e != null) e.remove();
    }

    private Entity findNpc(UUID npcId) {
        for (World w : plugin.getServer().getWorlds()) {
            Entity e = w.getEntity(npcId);
            if (e != null) return e;
        }
        return null;
    }

    @EventHandler
    public void onNpcDeath(EntityDeathEvent e) {
        UUID npcId = e.getEntity().getUniqueId();
        UUID playerUuid = npcToPlayer.remove(npcId);
        if (playerUuid == null) return;

        PendingLogout data = pending.remove(playerUuid);
        // The zombie's default drops are discarded and replaced by the stored inventory, so the
        // armor and item it wore are not dropped a second time.
        e.getDrops().clear();

        if (data != null) {
            for (ItemStack it : data.contents()) {
                if (it == null) continue;
                if (!it.getType().isItem()) continue;
                e.getDrops().add(it);
            }
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        PendingLogout data = pending.remove(uuid);
        if (data == null) return;

        Entity npc = findNpc(data.npcId());
        // The zombie may already be gone, for example after the delayed despawn.
        if (npc != null) {
            npc.remove();
        }
        npcToPlayer.remove(data.npcId());
        // The NPC was not killed (otherwise the pending entry would be gone), so the items go back
        e.getPlayer().getInventory().setContents(data.contents());
    }

    public boolean isNpc(Entity e) {
        return e.getPersistentDataContainer().has(npcKey, PersistentDataType.STRING);
    }

    public void removeAll() {
        // At shutdown, stored items are dropped at each zombie that can still be found, and then
        // every tracked zombie is removed.
        for (PendingLogout data : pending.values()) {
            Entity e = findNpc(data.npcId());
            if (e == null) continue;
            for (ItemStack it : data.contents()) {
                if (it != null && it.getType().isItem()) e.getWorld().dropItemNaturally(e.getLocation(), it);
            }
        }
        for (UUID npcId : new ArrayList<>(npcToPlayer.keySet())) {
            Entity e = findNpc(npcId);
            if (e != null) e.remove();
        }
        npcToPlayer.clear();
        pending.clear();
    }

    /**
     * Holds the zombie's UUID together with the inventory snapshot taken at logout.
     */
    private record PendingLogout(UUID npcId, ItemStack[] contents) {}
}
