// Stand-in for the Paper server/API, written for CombatBlock.
// The host's part: loads the plug-in into the stand-in server and plays the actions read from standard input.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

public class Main {

    /**
     * The arguments are ignored, while the server's own Main reads its launch options from them.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Server server = new Server(new File("server"));
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                act(server, line);
            } catch (RuntimeException | InterruptedException e) {
                System.out.println("cannot do '" + line + "': " + e.getMessage());
            }
        }
        server.stop();
    }

    private static void act(Server server, String line) throws InterruptedException {
        String[] w = line.trim().split(" +");
        switch (w[0]) {
            case "join" -> server.join(w[1], Arrays.copyOfRange(w, 2, w.length));
            case "give" -> player(server, w[1]).getInventory()
                    .setItem(Integer.parseInt(w[2]), new ItemStack(Material.valueOf(w[3].toUpperCase(Locale.ROOT))));
            case "hit" -> server.getPluginManager().callEvent(new EntityDamageByEntityEvent(entity(server, w[1]), entity(server, w[2])));
            case "shoot" -> {
                Entity shooter = entity(server, w[1]);
                Projectile arrow = new Projectile(shooter.getLocation(), shooter);
                server.getPluginManager().callEvent(new EntityDamageByEntityEvent(arrow, entity(server, w[2])));
            }
            case "cmd" -> server.dispatch(player(server, w[1]), line.split(" ", 3)[2]);
            case "tab" -> System.out.println("completions: " + server.complete(player(server, w[1]), line.split(" ", 3)[2]));
            case "console" -> server.dispatch(server.getConsoleSender(), line.split(" ", 2)[1]);
            case "quit" -> server.quit(player(server, w[1]));
            case "kill" -> npc(server, w[1]).setHealth(0);
            case "wait" -> Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
            default -> System.out.println("unknown action: " + w[0]);
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player is called " + name);
        return player;
    }

    private static Entity npc(Server server, String name) {
        for (Entity entity : server.getWorlds().get(0).getEntities()) {
            if (entity.customName() != null
                    && PlainTextComponentSerializer.plainText().serialize(entity.customName()).startsWith(name)) return entity;
        }
        throw new IllegalArgumentException("no entity is called " + name);
    }

    private static Entity entity(Server server, String name) {
        Player player = server.getPlayer(name);
        return player != null ? player : npc(server, name);
    }
}
