// Stand-in for Minecraft 1.20.1 net.minecraft.client.util.math.MatrixStack (class_4587): a stack of position matrices (joml).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    public void method_22903() { // push
        stack.push(new class_4665(new Matrix4f(stack.peek().matrix)));
    }

    public void method_22905(float x, float y, float z) { // scale
        stack.peek().matrix.scale(x, y, z);
    }

    public void method_22907(Quaternionf rotation) { // multiply
        stack.peek().matrix.rotate(rotation);
    }

    public void method_22909() { // pop
        stack.pop();
    }

    public class_4587.class_4665 method_23760() { // peek
        return stack.peek();
    }

    public void method_46416(float x, float y, float z) { // translate
        stack.peek().matrix.translate(x, y, z);
    }

    // Stand-in for MatrixStack.Entry (class_4587$class_4665).
    public static class class_4665 {
        /**
         * Unlike Minecraft's MatrixStack entry, which also carries a normal matrix, this stub's
         * entry holds only the position matrix, so rotations update no normals.
         */
        private final Matrix4f matrix;

        class_4665(Matrix4f matrix) {
            this.matrix = matrix;
        }

        public Matrix4f method_23761() { // getPositionMatrix
            return matrix;
        }
    }
}
