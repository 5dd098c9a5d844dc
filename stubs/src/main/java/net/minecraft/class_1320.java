// Stand-in for Minecraft 1.20.1 net.minecraft.entity.attribute.EntityAttribute (class_1320): an attribute kind with its default value.
package net.minecraft;

public class class_1320 {
    private final String id;
    final double fallback;

    public class_1320(String id, double fallback) {
        this.id = id;
        this.fallback = fallback;
    }

    @Override
    public String toString() {
        return id;
    }
}
