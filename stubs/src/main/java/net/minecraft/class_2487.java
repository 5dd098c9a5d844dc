// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtCompound (class_2487): only the members the mod uses.
package net.minecraft;

public class class_2487 implements class_2520 {
    public long method_10537(String a0) { throw new UnsupportedOperationException("class_2487.method_10537"); } // getLong
    public void method_10544(String a0, long a1) { throw new UnsupportedOperationException("class_2487.method_10544"); } // putLong
    public boolean method_10545(String a0) { throw new UnsupportedOperationException("class_2487.method_10545"); } // contains
    public void method_10548(String a0, float a1) { throw new UnsupportedOperationException("class_2487.method_10548"); } // putFloat
    public void method_10549(String a0, double a1) { throw new UnsupportedOperationException("class_2487.method_10549"); } // putDouble
    public int method_10550(String a0) { throw new UnsupportedOperationException("class_2487.method_10550"); } // getInt
    public void method_10551(String a0) { throw new UnsupportedOperationException("class_2487.method_10551"); } // remove
    public class_2499 method_10554(String a0, int a1) { throw new UnsupportedOperationException("class_2487.method_10554"); } // getList
    public void method_10556(String a0, boolean a1) { throw new UnsupportedOperationException("class_2487.method_10556"); } // putBoolean
    public String method_10558(String a0) { throw new UnsupportedOperationException("class_2487.method_10558"); } // getString
    public class_2487 method_10562(String a0) { throw new UnsupportedOperationException("class_2487.method_10562"); } // getCompound
    public class_2520 method_10566(String a0, class_2520 a1) { throw new UnsupportedOperationException("class_2487.method_10566"); } // put
    public void method_10569(String a0, int a1) { throw new UnsupportedOperationException("class_2487.method_10569"); } // putInt
    public boolean method_10573(String a0, int a1) { throw new UnsupportedOperationException("class_2487.method_10573"); } // contains
    public double method_10574(String a0) { throw new UnsupportedOperationException("class_2487.method_10574"); } // getDouble
    public boolean method_10577(String a0) { throw new UnsupportedOperationException("class_2487.method_10577"); } // getBoolean
    public void method_10582(String a0, String a1) { throw new UnsupportedOperationException("class_2487.method_10582"); } // putString
    public float method_10583(String a0) { throw new UnsupportedOperationException("class_2487.method_10583"); } // getFloat
    public java.util.UUID method_25926(String a0) { throw new UnsupportedOperationException("class_2487.method_25926"); } // getUuid
    public void method_25927(String a0, java.util.UUID a1) { throw new UnsupportedOperationException("class_2487.method_25927"); } // putUuid
    public boolean method_25928(String a0) { throw new UnsupportedOperationException("class_2487.method_25928"); } // containsUuid
    public boolean method_33133() { throw new UnsupportedOperationException("class_2487.method_33133"); } // isEmpty
    public class_2487 method_10553() { throw new UnsupportedOperationException("class_2487.method_10553"); } // copy
}
