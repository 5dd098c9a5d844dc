// Stand-in for Fabric API KeyBindingHelper: registers a mod key binding (each binding once). The binding itself
// (class_304) keeps the lookup by id the host uses to press keys.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final Set<class_304> REGISTERED = new HashSet<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        if (!REGISTERED.add(keyBinding)) {
            throw new IllegalArgumentException("Key binding is already registered");
        }
        return keyBinding;
    }
}
