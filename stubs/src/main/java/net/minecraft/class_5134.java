// Stand-in for Minecraft 1.20.1 net.minecraft.entity.attribute.EntityAttributes (class_5134): only the members the mod uses.
package net.minecraft;

public class class_5134 {
    public static class_1320 field_23716; // not in the mappings: a constant of EntityAttributes
    public static class_1320 field_23718; // not in the mappings: a constant of EntityAttributes
    public static class_1320 field_23719; // not in the mappings: a constant of EntityAttributes
    public static class_1320 field_23721; // not in the mappings: a constant of EntityAttributes
}
