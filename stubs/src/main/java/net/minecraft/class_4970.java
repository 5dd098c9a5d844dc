// Stand-in for Minecraft 1.20.1 class_4970 (class_4970): only the members the mod uses.
package net.minecraft;

public class class_4970 {
    public class_1792 method_8389() { throw new UnsupportedOperationException("class_4970.method_8389"); } // asItem
    public static class class_4971 extends class_2688 {
        public boolean method_26164(class_6862 a0) { throw new UnsupportedOperationException("class_4970$class_4971.method_26164"); } // isIn
        public boolean method_26184(class_4538 a0, class_2338 a1) { throw new UnsupportedOperationException("class_4970$class_4971.method_26184"); } // canPlaceAt
        public boolean method_26212(class_1922 a0, class_2338 a1) { throw new UnsupportedOperationException("class_4970$class_4971.method_26212"); } // isSolidBlock
        public boolean method_26215() { throw new UnsupportedOperationException("class_4970$class_4971.method_26215"); } // isAir
        public class_2498 method_26231() { throw new UnsupportedOperationException("class_4970$class_4971.method_26231"); } // getSoundGroup
        public boolean method_27852(class_2248 a0) { throw new UnsupportedOperationException("class_4970$class_4971.method_27852"); } // isOf
        public boolean method_45474() { throw new UnsupportedOperationException("class_4970$class_4971.method_45474"); } // isReplaceable
    }
}
