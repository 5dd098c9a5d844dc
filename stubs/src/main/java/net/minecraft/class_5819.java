// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.random.Random (class_5819): backed by java.util.Random.
package net.minecraft;

public interface class_5819 {
    int method_43048(int bound); // nextInt

    long method_43055(); // nextLong

    float method_43057(); // nextFloat

    double method_43058(); // nextDouble

    /** create (not in the tsv): a new randomly seeded generator. */
    static class_5819 method_43047() {
        java.util.Random random = new java.util.Random();
        return new class_5819() {
            public int method_43048(int bound) {
                return random.nextInt(bound);
            }

            public long method_43055() {
                return random.nextLong();
            }

            public float method_43057() {
                return random.nextFloat();
            }

            public double method_43058() {
                return random.nextDouble();
            }
        };
    }
}
