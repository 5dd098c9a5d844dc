// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.AdvancementProgress (class_167): which criteria are obtained;
// done when every requirement group has an obtained criterion.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_167 {
    private final Map<String, Boolean> obtained = new LinkedHashMap<>();
    private String[][] requirements = new String[0][];

    public void method_727(Map<String, class_175> a0, String[][] a1) { // init
        obtained.keySet().retainAll(a0.keySet());
        for (String criterion : a0.keySet()) obtained.putIfAbsent(criterion, false);
        requirements = a1;
    }

    /** obtain: true when the criterion exists and was not obtained before. */
    public boolean method_743(String a0) {
        if (!Boolean.FALSE.equals(obtained.get(a0))) return false;
        obtained.put(a0, true);
        return true;
    }

    @Override
    public String toString() {
        return "AdvancementProgress{criteria=" + obtained + "}";
    }
}
