// Stand-in for Minecraft 1.20.1 net.minecraft.server.PlayerManager (class_3324): the players on the server, in joining
// order. The host adds and removes them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    /** A player joins (host side; not Minecraft's signature). */
    public void add(class_3222 player) {
        players.add(player);
    }

    /** A player leaves (host side). */
    public void remove(class_3222 player) {
        players.remove(player);
    }

    public List<class_3222> method_14571() { // getPlayerList
        return players;
    }

    public class_3222 method_14602(UUID uuid) { // getPlayer
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) return player;
        }
        return null;
    }
}
