// Stand-in for Minecraft 1.20.1 class_315 (class_315): only the members the mod uses.
package net.minecraft;

public class class_315 {
    public String field_1883; // language
}
