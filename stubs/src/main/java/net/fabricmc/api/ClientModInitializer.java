// Stand-in for Fabric Loader net.fabricmc.api.ClientModInitializer: the client entry point the host calls once.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
