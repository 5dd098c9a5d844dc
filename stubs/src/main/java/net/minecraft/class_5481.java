// Stand-in for Minecraft 1.20.1 net.minecraft.text.OrderedText (class_5481): one laid-out line; the stand-in keeps its
// characters as a string (Minecraft's version hands them to a character visitor instead).
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** The line's characters, in order. */
    String string();
}
