// Stand-in for Minecraft 1.20.1 net.minecraft.entity.effect.StatusEffect (class_1291): a kind of status effect, by id.
package net.minecraft;

public class class_1291 {
    private final String id;

    public class_1291(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
