// Stand-in for Minecraft 1.20.1 net.minecraft.network.packet.s2c.play.AdvancementUpdateS2CPacket (class_2779): adds
// advancements, removes others by id and sets progress; clearCurrent drops everything the client had first.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_2779 implements class_2596<Object> {
    public final boolean clearCurrent;
    public final List<class_161> toEarn;
    public final Set<class_2960> toRemove;
    public final Map<class_2960, class_167> toSetProgress;

    public class_2779(boolean clearCurrent, Collection<class_161> toEarn, Set<class_2960> toRemove, Map<class_2960, class_167> toSetProgress) {
        this.clearCurrent = clearCurrent;
        this.toEarn = List.copyOf(toEarn);
        this.toRemove = Collections.unmodifiableSet(new LinkedHashSet<>(toRemove));
        this.toSetProgress = Collections.unmodifiableMap(new LinkedHashMap<>(toSetProgress));
    }
}
