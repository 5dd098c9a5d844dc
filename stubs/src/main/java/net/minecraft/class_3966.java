// Stand-in for Minecraft 1.20.1 net.minecraft.util.hit.EntityHitResult (class_3966): only the members the mod uses.
package net.minecraft;

public class class_3966 {
}
