// Stand-in for Minecraft 1.20.1 net.minecraft.screen.ScreenHandlerType (class_3917): only the members the mod uses.
package net.minecraft;

public class class_3917<T extends class_1703> {
    public static class_3917<?> field_17326; // not in the mappings: a constant of ScreenHandlerType
    public static class_3917<?> field_17327; // not in the mappings: a constant of ScreenHandlerType
    public static class_3917<?> field_18664; // not in the mappings: a constant of ScreenHandlerType
    public static class_3917<?> field_18665; // not in the mappings: a constant of ScreenHandlerType
    public static class_3917<?> field_18666; // not in the mappings: a constant of ScreenHandlerType
    public static class_3917<?> field_18667; // not in the mappings: a constant of ScreenHandlerType
}
