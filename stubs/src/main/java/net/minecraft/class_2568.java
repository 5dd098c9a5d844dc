// Stand-in for Minecraft 1.20.1 net.minecraft.text.HoverEvent (class_2568): only the members the mod uses.
package net.minecraft;

public class class_2568 {
    public static class class_5247 {
        public static class_2568.class_5247 field_24342; // not in the mappings: a constant of 
    }
}
