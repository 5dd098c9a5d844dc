// Stand-in for Minecraft 1.20.1 net.minecraft.client.network.ClientPlayNetworkHandler (class_634): a client's connection
// to the server while it is in a world (created by standin.ClientSide.join), with its advancement manager.
package net.minecraft;

public class class_634 {
    private final class_632 advancementHandler = new class_632();

    public class_632 method_2869() { // getAdvancementHandler
        return advancementHandler;
    }
}
