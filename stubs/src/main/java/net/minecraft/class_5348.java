// Stand-in for Minecraft 1.20.1 net.minecraft.text.StringVisitable (class_5348): something that gives back its plain string.
package net.minecraft;

public interface class_5348 {
    /** getString, by its readable name as the mod and the stand-ins call it (intermediary method_10858): the plain text. */
    String getString();
}
