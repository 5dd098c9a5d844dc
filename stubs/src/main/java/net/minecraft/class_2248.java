// Stand-in for Minecraft 1.20.1 net.minecraft.block.Block (class_2248): a block with its traits and all its states.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2248 extends class_4970 {
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new LinkedHashMap<>();
    private final class_2680 defaultState;

    class_2248(boolean air, boolean solid, class_2498 soundGroup, class_2769<?>... properties) {
        super(air, solid, soundGroup);
        List<Map<class_2769<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (class_2769<?> property : properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combination : combinations) {
                for (Comparable<?> value : property.values) {
                    Map<class_2769<?>, Comparable<?>> entries = new LinkedHashMap<>(combination);
                    entries.put(property, value);
                    next.add(entries);
                }
            }
            combinations = next;
        }
        for (Map<class_2769<?>, Comparable<?>> entries : combinations) {
            class_2680 state = new class_2680(this, entries);
            state.siblings = states;
            states.put(entries, state);
        }
        defaultState = states.values().iterator().next();
    }

    public class_2680 method_9564() { // getDefaultState
        return defaultState;
    }

    /** Whether the state may stand at pos; blocks without a support rule stand anywhere. */
    boolean canPlaceAt(class_2680 state, class_4538 world, class_2338 pos) {
        return true;
    }

    /** The block entity a newly placed state of this block gets, or null for blocks without one. */
    class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
        return null;
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
