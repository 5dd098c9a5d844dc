// Stand-in for Minecraft 1.20.1 net.minecraft.client.network.ClientAdvancementManager (class_632): the client's view of
// its advancements, one per connection (see class_634). No advancement packets reach the stand-in client, so it holds
// none and an AdvancementsScreen built on it shows no tab.
package net.minecraft;

public class class_632 {
}
