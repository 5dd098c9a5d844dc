// Stand-in for Minecraft 1.20.1 net.minecraft.client.network.ClientAdvancementManager (class_632): the client's view of
// its advancements, one per connection (see class_634), kept up to date by the advancement packets the server sends.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_632 {
    private final Map<class_2960, class_161> advancements = new LinkedHashMap<>();

    /** onAdvancements: applies one AdvancementUpdateS2CPacket. */
    public void apply(class_2779 update) {
        if (update.clearCurrent) advancements.clear();
        update.toRemove.forEach(advancements::remove);
        update.toEarn.forEach(advancement -> advancements.put(advancement.method_688(), advancement));
    }

    /** The advancements the client holds, in the order they came. */
    public List<class_161> all() {
        return List.copyOf(advancements.values());
    }
}
