// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.AdvancementFrame (class_189): the frame drawn around an
// advancement (told apart by use: normal and root nodes, elite nodes, boss nodes).
package net.minecraft;

public enum class_189 {
    field_1254("task"), // TASK: normal nodes and the root
    field_1249("goal"), // GOAL: elite nodes
    field_1250("challenge"); // CHALLENGE: boss nodes

    private final String id;

    class_189(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
