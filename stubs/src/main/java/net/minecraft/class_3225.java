// Stand-in for Minecraft 1.20.1 net.minecraft.server.network.ServerPlayerInteractionManager (class_3225): holds the player's
// game mode (survival at first).
package net.minecraft;

public class class_3225 {
    private final class_3222 player;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3225(class_3222 player) {
        this.player = player;
    }

    public class_1934 method_14257() { // getGameMode
        return gameMode;
    }

    /** Switches the mode; false when it already is that mode. */
    boolean setGameMode(class_1934 mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    @Override
    public String toString() {
        return player.method_5477().getString() + " in " + gameMode.method_8381();
    }
}
