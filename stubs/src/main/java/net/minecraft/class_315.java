// Stand-in for Minecraft 1.20.1 net.minecraft.client.option.GameOptions (class_315): the client's language code.
package net.minecraft;

public class class_315 {
    public String field_1883 = "en_us"; // language
}
