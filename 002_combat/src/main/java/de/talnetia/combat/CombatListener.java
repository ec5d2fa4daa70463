/*
 * Tags both players as in combat whenever one player hurts another, either directly or with a
 * projectile that player shot. It then enforces that tag when the player logs out or runs a
 * command. Each handler reads and writes combat state only through the plugin given to the
 * constructor, so the timer, blocked commands and messages all come from its loaded config.
 * Quitting while tagged drops the player's items and kills them, and tagged players have
 * configured commands cancelled, unless they hold the bypass permission.
 */
package de.talnetia.combat;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CombatListener implements Listener {

    private final CombatPlugin plugin;

    public CombatListener(CombatPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        // Only player victims count; hits on mobs or other entities never start combat.
        if (!(e.getEntity() instanceof Player victim)) return;

        Player attacker = null;
        Entity damager = e.getDamager();

        if (damager instanceof Player p) {
            attacker = p;
        } else if (damager instanceof Projectile proj) {
            // Projectiles shot by mobs or blocks leave attacker null, so the hit is ignored.
            if (proj.getShooter() instanceof Player p) attacker = p;
        }

        if (attacker == null) return;

        UUID v = victim.getUniqueId();
        UUID a = attacker.getUniqueId();

        // Each hit gives both sides a fresh full timer, so repeated hits keep extending combat.
        plugin.tag(v);
        plugin.tag(a);

        victim.sendActionBar(plugin.tagMessage(v));
        attacker.sendActionBar(plugin.tagMessage(a));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();

        if (!plugin.isInCombat(p.getUniqueId())) return;
        if (!plugin.isLogoutKillEnabled()) return;
        if (p.hasPermission("combatblock.bypass")) return;

        killPlayer(p);
    }

    /**
     * Drops main storage, armor and off-hand items at the player's location, empties those slots,
     * then sets health to zero.
     */
    private void killPlayer(Player p) {
        World w = p.getWorld();
        PlayerInventory inv = p.getInventory();

        for (ItemStack it : inv.getStorageContents()) {
            if (it == null) continue;
            if (!it.getType().isItem()) continue;
            w.dropItemNaturally(p.getLocation(), it);
        }

        for (ItemStack it : inv.getArmorContents()) {
            if (it == null) continue;
            if (!it.getType().isItem()) continue;
            w.dropItemNaturally(p.getLocation(), it);
        }

        ItemStack off = inv.getItemInOffHand();
        if (off.getType().isItem()) {
            w.dropItemNaturally(p.getLocation(), off);
        }

        // Emptying happens only after all three drop passes, because they read from the same
        // inventory.
        inv.clear();
        inv.setArmorContents(new ItemStack[4]);

        p.setHealth(0.0);
        p.sendMessage(plugin.logoutDeathMessage());
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player p = e.getPlayer();
        if (!plugin.isInCombat(p.getUniqueId())) return;

        String msg = e.getMessage();
        if (msg == null || msg.isEmpty()) return;
        // For example, "/spawn here" gives the raw text "spawn here" and the label "spawn"; text
        // without a leading slash is used as typed.
        String raw = msg.charAt(0) == '/' ? msg.substring(1) : msg;
        String label = raw.split(" ", 2)[0];

        if (plugin.isBlockedCommand(label) && !p.hasPermission("combatblock.bypass")) {
            e.setCancelled(true);
            p.sendMessage(plugin.blockedCommandMessage(p.getUniqueId(), label));
        }
    }
}
