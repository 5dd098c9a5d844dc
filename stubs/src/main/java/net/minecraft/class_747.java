// Stand-in for Minecraft 1.20.1 net.minecraft.screen.SimpleNamedScreenHandlerFactory (class_747): only the members the mod uses.
package net.minecraft;

public class class_747 implements class_3908 {
}
