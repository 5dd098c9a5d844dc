// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.Advancement (class_161): an advancement as a plain value (id,
// parent, display, rewards, criteria and requirements); whoever shows it reads the public fields.
package net.minecraft;

import java.util.Map;

public class class_161 {
    private final class_2960 id;
    public final class_161 parent;
    public final class_185 display;
    public final class_170 rewards;
    public final Map<String, class_175> criteria;
    public final String[][] requirements;
    public final boolean sendsTelemetryEvent;

    public class_161(class_2960 id, class_161 parent, class_185 display, class_170 rewards, Map<String, class_175> criteria,
            String[][] requirements, boolean sendsTelemetryEvent) {
        this.id = id;
        this.parent = parent;
        this.display = display;
        this.rewards = rewards;
        this.criteria = Map.copyOf(criteria);
        this.requirements = requirements;
        this.sendsTelemetryEvent = sendsTelemetryEvent;
    }

    public class_2960 method_688() { // getId
        return id;
    }

    @Override
    public String toString() {
        return "SimpleAdvancement{id=" + id + ", parent=" + (parent == null ? "null" : parent.id) + ", display=" + display + "}";
    }
}
