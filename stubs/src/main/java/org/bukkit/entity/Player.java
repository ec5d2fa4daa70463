// Stand-in for the Paper server/API, written for CombatBlock.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** An offline-mode player: the UUID comes from the name. Messages and action bars received are kept. */
public class Player extends Entity implements CommandSender {

    private final String name;
    private final Set<String> permissions;
    private final PlayerInventory inventory;
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    public final List<String> actionBars = Collections.synchronizedList(new ArrayList<>());

    public Player(Location location, String name, Set<String> permissions, PlayerInventory inventory) {
        super(location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.permissions = permissions;
        this.inventory = inventory;
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean hasPermission(String permission) {
        // Only names in the given set grant a permission in this stub, while Bukkit also grants
        // them through operator status and permission defaults.
        return permissions.contains(permission);
    }

    public void sendMessage(Component message) {
        receive(messages, "", message);
    }

    public void sendActionBar(Component message) {
        receive(actionBars, "[action bar] ", message);
    }

    private void receive(List<String> list, String kind, Component message) {
        // Formatting is dropped and only the plain text is recorded and printed, while Paper sends
        // the full component to the client.
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        list.add(text);
        System.out.println(name + " <- " + kind + text);
    }

    @Override
    protected void die() {
        System.out.println(name + " died");
    }

    @Override
    public boolean isValid() {
        return getWorld().getServer().getOnlinePlayers().contains(this);
    }
}
