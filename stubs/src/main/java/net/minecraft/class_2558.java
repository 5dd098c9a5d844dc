// Stand-in for Minecraft 1.20.1 net.minecraft.text.ClickEvent (class_2558): only the members the mod uses.
package net.minecraft;

public class class_2558 {
    public static enum class_2559 {
        field_11748, field_11750;
    }
}
