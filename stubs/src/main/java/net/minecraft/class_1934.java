// Stand-in for Minecraft 1.20.1 net.minecraft.world.GameMode (class_1934): the four game modes.
package net.minecraft;

public enum class_1934 {
    field_9215("survival"), // SURVIVAL
    field_9220("creative"), // CREATIVE
    field_9216("adventure"), // ADVENTURE
    field_9219("spectator"); // SPECTATOR

    private final String name;

    class_1934(String name) {
        this.name = name;
    }

    public String method_8381() { // getName
        return name;
    }
}
