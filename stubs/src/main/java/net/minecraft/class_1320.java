// Stand-in for Minecraft 1.20.1 net.minecraft.entity.attribute.EntityAttribute (class_1320): only the members the mod uses.
package net.minecraft;

public class class_1320 {
}
