// Stand-in for Minecraft 1.20.1 net.minecraft.entity.damage.DamageSource (class_1282): a kind of damage, who dealt it, its damage-type tags.
package net.minecraft;

import java.util.Set;

public class class_1282 {
    private final String type;
    private final class_1297 attacker;
    private final Set<class_6862<?>> tags;

    public class_1282(String type, class_1297 attacker, class_6862<?>... tags) {
        this.type = type;
        this.attacker = attacker;
        this.tags = Set.of(tags);
    }

    public boolean method_48789(class_6862<?> tag) { // isIn
        return tags.contains(tag);
    }

    public class_1297 method_5529() { // getAttacker
        return attacker;
    }

    @Override
    public String toString() {
        return "DamageSource (" + type + ")";
    }
}
