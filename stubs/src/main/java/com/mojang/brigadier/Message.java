// Stand-in for Brigadier com.mojang.brigadier.Message: a text that can be shown to the user (Minecraft's Text is one).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
