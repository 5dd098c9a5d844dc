// Stand-in for Minecraft 1.20.1 net.minecraft.entity.attribute.EntityAttributeModifier (class_1322): an id'd change to an attribute's value.
package net.minecraft;

import java.util.UUID;

public class class_1322 {
    final UUID id;
    private final String name;
    final double value;
    final class_1322.class_1323 operation;

    public class_1322(UUID id, String name, double value, class_1322.class_1323 operation) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.operation = operation;
    }

    @Override
    public String toString() {
        return name + " " + operation + " " + value;
    }

    /** EntityAttributeModifier.Operation: the only one the mod uses adds the value to the base. */
    public static enum class_1323 {
        field_6328; // ADDITION
    }
}
