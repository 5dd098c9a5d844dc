// Stand-in for Minecraft 1.20.1 net.minecraft.server.network.EntityTrackingListener (class_5629): where packets for one player go.
package net.minecraft;

public interface class_5629 {
    void method_14364(class_2596 packet); // sendPacket
}
