// Stand-in for Minecraft 1.20.1 net.minecraft.command.CommandRegistryAccess (class_7157, not in the tsv): handed to
// CommandRegistrationCallback listeners; the mod's commands ignore it, so it carries nothing here.
package net.minecraft;

public final class class_7157 {
}
