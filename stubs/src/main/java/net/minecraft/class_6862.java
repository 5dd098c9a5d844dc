// Stand-in for Minecraft 1.20.1 net.minecraft.registry.tag.TagKey (class_6862): a named tag of a registry; the stand-in
// carries the tag's vanilla contents (ids of its members) itself, as there are no data packs.
package net.minecraft;

import java.util.Set;

public class class_6862<T> {
    private final class_5321<? extends class_2378<T>> registry;
    private final class_2960 id;
    private final Set<class_2960> members;

    class_6862(class_5321<? extends class_2378<T>> registry, String id, String... members) {
        this.registry = registry;
        this.id = new class_2960(id);
        this.members = Set.of(java.util.Arrays.stream(members).map(class_2960::new).toArray(class_2960[]::new));
    }

    /** Whether the value registered under this id is in the tag (what isIn on stacks, block states and damage sources asks). */
    public boolean contains(class_2960 memberId) {
        return members.contains(memberId);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.method_29177() + " / " + id + "]";
    }
}
