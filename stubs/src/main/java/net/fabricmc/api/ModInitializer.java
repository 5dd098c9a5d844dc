// Stand-in for Fabric Loader net.fabricmc.api.ModInitializer: the common (server) entry point the host calls once.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
