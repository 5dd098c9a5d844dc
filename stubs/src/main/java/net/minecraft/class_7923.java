// Stand-in for Minecraft 1.20.1 net.minecraft.registry.Registries (class_7923): only the members the mod uses.
package net.minecraft;

public class class_7923 {
    public static class_2378 field_41172; // SOUND_EVENT
    public static class_7922 field_41175; // BLOCK
    public static class_7922 field_41177; // ENTITY_TYPE
    public static class_7922 field_41178; // ITEM
    public static class_2378 field_44687; // ITEM_GROUP
}
