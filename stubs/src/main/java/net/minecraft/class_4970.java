// Stand-in for Minecraft 1.20.1 net.minecraft.block.AbstractBlock (class_4970) and AbstractBlockState (class_4971): the
// few block traits the mod asks about (air, full solid cube, sounds; only air is replaceable here).
package net.minecraft;

import java.util.Map;

public class class_4970 {
    final boolean air;
    final boolean solid;
    final class_2498 soundGroup;

    class_4970(boolean air, boolean solid, class_2498 soundGroup) {
        this.air = air;
        this.solid = solid;
        this.soundGroup = soundGroup;
    }

    /** asItem: the item registered under the block's id (air when there is none). */
    public class_1792 method_8389() {
        return class_7923.field_41178.method_10223(class_7923.field_41175.method_10221((class_2248) this));
    }

    public static class class_4971 extends class_2688<class_2248, class_2680> {
        class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
            super(block, entries);
        }

        public class_2248 method_26204() { // getBlock (not in the tsv)
            return owner;
        }

        public boolean method_26164(class_6862<class_2248> tag) { // isIn
            return tag.contains(class_7923.field_41175.method_10221(owner));
        }

        public boolean method_26184(class_4538 world, class_2338 pos) { // canPlaceAt
            return owner.canPlaceAt((class_2680) this, world, pos);
        }

        public boolean method_26212(class_1922 world, class_2338 pos) { // isSolidBlock
            return owner.solid;
        }

        public boolean method_26215() { // isAir
            return owner.air;
        }

        public class_2498 method_26231() { // getSoundGroup
            return owner.soundGroup;
        }

        public boolean method_27852(class_2248 block) { // isOf
            return owner == block;
        }

        public boolean method_45474() { // isReplaceable
            return owner.air;
        }
    }
}
