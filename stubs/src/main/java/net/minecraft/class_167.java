// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.AdvancementProgress (class_167): which criteria are obtained;
// done when every requirement group has an obtained criterion.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_167 {
    private final Map<String, Boolean> obtained = new LinkedHashMap<>();
    private String[][] requirements = new String[0][];

    public void method_727(Map<String, class_175> criteria, String[][] requirementGroups) { // init
        obtained.keySet().retainAll(criteria.keySet());
        for (String criterion : criteria.keySet()) obtained.putIfAbsent(criterion, false);
        requirements = requirementGroups;
    }

    /** obtain: true when the criterion exists and was not obtained before. */
    public boolean method_743(String name) {
        if (!Boolean.FALSE.equals(obtained.get(name))) return false;
        obtained.put(name, true);
        return true;
    }

    @Override
    public String toString() {
        return "AdvancementProgress{criteria=" + obtained + "}";
    }
}
