/*
 * Runs the plug-in inside the stub server and checks what players and the world show afterwards.
 * Each test writes a partial config.yml into a fresh temporary folder, starts the server with
 * alice and bob, and fires hits, joins, quits and command lines. It then inspects action bars,
 * chat messages, entities and dropped items. Timed checks poll or sleep in real time, so most
 * tests use QUICK's two-second combat. The server is stopped after each test unless the test
 * stopped it itself.
 */
package de.talnetia.combat;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CombatBlockTest {

    /**
     * Two seconds keeps the timed tests short; a fresh tag then reads 'Combat: 2s'.
     */
    static final String QUICK = "combat-duration-seconds: 2\n";
    static final ItemStack SWORD = new ItemStack(Material.DIAMOND_SWORD);
    static final ItemStack HELMET = new ItemStack(Material.IRON_HELMET);
    static final ItemStack BREAD = new ItemStack(Material.BREAD);

    /**
     * JUnit gives each test a new empty folder, so no config or server folder carries over.
     */
    @TempDir
    File dir;
    File config;
    Server server;
    World world;
    Player alice;
    Player bob;

    /** Starts the server on a config.yml holding only these lines; the plug-in adds the other keys. */
    void start(String lines) throws Exception {
        // Must be plugins/ plus the plug-in name, the folder Server.load passes to the plug-in,
        // and must exist before load so the plug-in finds these lines.
        config = new File(dir, "plugins/CombatBlock/config.yml");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), lines);
        server = new Server(dir);
        server.load();
        world = server.getWorlds().get(0);
        alice = server.join("alice");
        bob = server.join("bob");
    }

    @AfterEach
    void stop() {
        // A test that stops the server itself nulls this field, so onDisable does not run twice.
        if (server != null) server.stop();
    }

    void hit(Entity damager, Entity victim) {
        // Fires only the damage event, with no real damage, so any tag comes from the plug-in's
        // listener.
        server.getPluginManager().callEvent(new EntityDamageByEntityEvent(damager, victim));
    }

    void editConfig(String from, String to) throws Exception {
        // A plain text replace on the file the plug-in wrote, so from must match it exactly, e.g.
        // 'logout-kill: true'; a from that is absent leaves the file unchanged.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 100 ms up to 60 times, about six seconds, then asserts once more so a
        // condition that never held fails.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }

    static boolean empty(Player player) {
        return Arrays.stream(player.getInventory().getContents()).allMatch(Objects::isNull);
    }

    @Test
    void startCompletesConfigAndStopCleansUp() throws Exception {
        // The saved file must keep 7 yet hold exactly the key paths of the bundled config.yml, and
        // the first bar must read 7s.
        start("combat-duration-seconds: 7\n");
        var defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getResourceAsStream("/config.yml")));
        assertEquals(defaults.getKeys(true), YamlConfiguration.loadConfiguration(config).getKeys(true));
        hit(alice, bob);
        assertEquals("Combat: 7s", bob.actionBars.get(0));

        // Bob, tagged by the hit, quits holding bread; stopping must clear whatever his logout
        // left in the world and drop only the bread.
        bob.getInventory().setItem(5, BREAD);
        server.quit(bob);
        server.stop();
        server = null;
        assertTrue(world.getEntities().isEmpty());
        assertEquals(List.of(BREAD), world.drops);
        // 1.3 s is longer than one countdown second, so a countdown still running after stop would
        // add a bar for alice.
        int bars = alice.actionBars.size();
        Thread.sleep(1300);
        assertEquals(bars, alice.actionBars.size());

        // A server whose folder has no config must write the bundled config.yml byte for byte.
        Server fresh = new Server(new File(dir, "fresh"));
        fresh.load();
        fresh.stop();
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()),
                Files.readString(new File(dir, "fresh/plugins/CombatBlock/config.yml").toPath()));
    }

    @Test
    void meleeAndPlayersArrowTagBothSides() throws Exception {
        start(QUICK);
        Player carol = server.join("carol");
        hit(alice, bob);
        // Here the damager is the arrow, so the plug-in must follow it to its shooter carol.
        hit(new Projectile(carol.getLocation(), carol), alice);
        for (Player player : List.of(alice, bob, carol)) assertEquals("Combat: 2s", player.actionBars.get(0));
    }

    @Test
    void noTagForSelfHitsNonPlayersAndCancelledHits() throws Exception {
        start(QUICK);
        Zombie zombie = world.spawn(alice.getLocation(), Zombie.class, z -> { });
        // Each of these must leave both players untagged: a self-hit, a zombie hitting or being
        // hit, a zombie's arrow, an arrow with no shooter and a cancelled hit.
        hit(alice, alice);
        hit(zombie, alice);
        hit(alice, zombie);
        hit(new Projectile(zombie.getLocation(), zombie), alice);
        hit(new Projectile(zombie.getLocation(), null), alice);
        var cancelled = new EntityDamageByEntityEvent(bob, alice);
        cancelled.setCancelled(true);
        server.getPluginManager().callEvent(cancelled);
        assertTrue(alice.actionBars.isEmpty() && bob.actionBars.isEmpty());
    }

    @Test
    void countdownEndsWithOneExpireMessage() throws Exception {
        start(QUICK);
        hit(alice, bob);
        // Waits for the expire message, then 1.2 s more to be sure no second one follows.
        await(() -> !bob.messages.isEmpty());
        Thread.sleep(1200);
        assertTrue(bob.actionBars.contains("Combat: 1s"));
        assertEquals(List.of("[Combat] You are no longer in combat"), bob.messages);
    }

    @Test
    void listedCommandsAreBlockedOnlyInCombat() throws Exception {
        start(QUICK);
        Player admin = server.join("admin", "combatblock.bypass");
        // Before combat /spawn reaches command handling and is unknown; once tagged, the
        // namespaced upper-case /Essentials:HOME is blocked, /msg passes, and the bypass
        // permission lets admin's /spawn through.
        server.dispatch(alice, "/spawn");
        hit(alice, bob);
        hit(admin, bob);
        server.dispatch(alice, "/Essentials:HOME base");
        server.dispatch(alice, "/msg bob hi");
        server.dispatch(admin, "/spawn");
        assertEquals(List.of("Unknown command: spawn", "[Combat] Command /Essentials:HOME blocked during combat (2s left)",
                "Unknown command: msg"), alice.messages);
        assertEquals(List.of("Unknown command: spawn"), admin.messages);
    }

    @Test
    void combatLogoutLeavesZombieThatDropsTheItems() throws Exception {
        start(QUICK);
        alice.getInventory().setItem(0, SWORD);
        alice.getInventory().setItem(5, BREAD);
        // Slot 39 is the helmet slot, so the zombie wears it fourth, boots first; bread in slot 5
        // has no equipment slot but must still drop.
        alice.getInventory().setItem(39, HELMET);
        hit(bob, alice);
        server.quit(alice);
        Zombie zombie = (Zombie) world.getEntities().iterator().next();
        assertEquals("alice (Combat)", PlainTextComponentSerializer.plainText().serialize(zombie.customName()));
        assertEquals(SWORD, zombie.getEquipment().getItemInMainHand());
        assertEquals(Arrays.asList(null, null, null, HELMET), Arrays.asList(zombie.getEquipment().getArmorContents()));
        // The player's inventory is emptied, so the items exist only on the zombie.
        assertTrue(empty(alice));
        zombie.setHealth(0);
        assertEquals(List.of(SWORD, BREAD, HELMET), world.drops);
    }

    @Test
    void zombieGoesWhenPlayerReturnsOrCombatEnds() throws Exception {
        start(QUICK);
        alice.getInventory().setItem(0, SWORD);
        hit(bob, alice);
        server.quit(alice);
        // Rejoining removes the zombie and returns the sword; quitting again while still tagged
        // leaves a new one, which must go when combat ends.
        alice = server.join("alice");
        assertTrue(world.getEntities().isEmpty());
        assertEquals(SWORD, alice.getInventory().getItemInMainHand());
        server.quit(alice);
        assertEquals(1, world.getEntities().size());
        await(() -> world.getEntities().isEmpty());
    }

    @Test
    void combatLogoutWithoutNpcKillsAndDrops() throws Exception {
        // With logout-npc off, a tagged logout kills the player: main-hand and off-hand (slot 40)
        // items drop, the inventory empties and health is 0.
        start(QUICK + "logout-npc: false\n");
        alice.getInventory().setItem(0, SWORD);
        alice.getInventory().setItem(40, BREAD);
        hit(bob, alice);
        server.quit(alice);
        assertEquals(List.of(SWORD, BREAD), world.drops);
        assertTrue(empty(alice));
        assertEquals(0, alice.getHealth());
        assertEquals(List.of("[Combat] Logged out during combat: Death"), alice.messages);
    }

    @Test
    void bypassOrBothSwitchesOffSpareTheLogout() throws Exception {
        start(QUICK + "logout-npc: false\n");
        Player admin = server.join("admin", "combatblock.bypass");
        admin.getInventory().setItem(0, SWORD);
        // The admin's bypass spares its logout although tagged; alice is spared because the
        // console reload also turns logout-kill off.
        hit(admin, alice);
        server.quit(admin);
        editConfig("logout-kill: true", "logout-kill: false");
        server.dispatch(server.getConsoleSender(), "combatblock reload");
        server.quit(alice);
        assertTrue(world.drops.isEmpty() && world.getEntities().isEmpty());
        assertFalse(empty(admin));
        assertEquals(20, alice.getHealth());
    }

    @Test
    void reloadNeedsPermissionThenAppliesChangedConfig() throws Exception {
        start(QUICK);
        Player admin = server.join("admin", "combatblock.reload");
        // The file now says 9, but alice's reload is refused, so the first hit still shows 2s and
        // only the hit after admin's reload shows 9s.
        editConfig(QUICK, "combat-duration-seconds: 9\n");
        server.dispatch(alice, "/combatblock reload");
        server.dispatch(alice, "/combatblock");
        server.dispatch(alice, "/combatblock reset");
        hit(alice, bob);
        server.dispatch(admin, "/combatblock reload");
        hit(alice, bob);
        String usage = "[Combat] Usage: /combatblock reload";
        assertEquals(List.of("[Combat] You don't have permission", usage, usage), alice.messages);
        assertEquals(List.of("[Combat] Config reloaded"), admin.messages);
        assertEquals(List.of("Combat: 2s", "Combat: 9s"), bob.actionBars.subList(0, 2));
        assertEquals(List.of("reload"), server.complete(alice, "/combatblock re"));
        assertEquals(List.of(), server.complete(alice, "/combatblock x"));
        // The trailing space makes an empty second argument, for which nothing is offered.
        assertEquals(List.of(), server.complete(alice, "/combatblock reload "));
    }
}
