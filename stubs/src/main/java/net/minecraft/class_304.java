// Stand-in for Minecraft 1.20.1 net.minecraft.client.option.KeyBinding (class_304): a named binding to one input
// (type + code). Presses are counted per client (each player has their own game), and wasPressed takes them one by one
// on the current client.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class class_304 {
    private static final Map<String, class_304> KEYS_BY_ID = new LinkedHashMap<>();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private final Map<class_310, Integer> timesPressed = new WeakHashMap<>();

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        KEYS_BY_ID.put(translationKey, this);
    }

    public boolean method_1436() { // wasPressed
        class_310 client = class_310.method_1551();
        int presses = timesPressed.getOrDefault(client, 0);
        if (presses == 0) {
            return false;
        }
        timesPressed.put(client, presses - 1);
        return true;
    }

    /** One press of this binding on the given client (host side). */
    public void press(class_310 client) {
        timesPressed.merge(client, 1, Integer::sum);
    }

    /** The binding created with this translation key, or null (host side). */
    public static class_304 byId(String translationKey) {
        return KEYS_BY_ID.get(translationKey);
    }

    /** An input went down on the client: every binding on that input counts a press. */
    static void onPressed(class_310 client, class_3675.class_307 type, int code) {
        for (class_304 binding : KEYS_BY_ID.values()) {
            if (binding.type == type && binding.code == code) {
                binding.press(client);
            }
        }
    }
}
