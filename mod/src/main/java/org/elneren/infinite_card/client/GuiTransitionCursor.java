/*
 * Carries the mouse position across a change from one of the mod's screens to another.
 * beforeScreenChange saves the coordinates when the outgoing screen belongs to the mod and arms a
 * restore that lasts three seconds. afterScreenChange writes them back, clamped, only if the
 * arriving screen also belongs to the mod. All state is static and shared, so the restore depends
 * on beforeScreenChange having run first.
 */
package org.elneren.infinite_card.client;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;
import org.elneren.infinite_card.gui.InfiniteCardScreenMarker;
import org.elneren.infinite_card.mixin.client.MouseAccessor;

@Environment(EnvType.CLIENT)
public final class GuiTransitionCursor {
    /**
     * 3,000,000,000 nanoseconds, which is three seconds.
     */
    private static final long RESTORE_WINDOW_NANOS = 3_000_000_000L;
    /**
     * Weak keys let discarded screens drop out of the set without any explicit removal.
     */
    private static final Set<class_437> TRACKED_SCREENS = Collections.newSetFromMap(new WeakHashMap<>());

    private static double savedX;
    private static double savedY;
    private static long restoreDeadline;
    private static boolean pendingRestore;

    private GuiTransitionCursor() {
    }

    public static void openScreen(class_310 client, class_437 screen) {
        if (client == null || screen == null) {
            return;
        }
        // Recording the screen before it is shown lets isInfiniteCardScreen recognise it during
        // the change it triggers.
        TRACKED_SCREENS.add(screen);
        client.method_1507(screen);
    }

    public static void beforeScreenChange(class_310 client, class_437 current, class_437 next) {
        expirePendingRestore();
        if (isInfiniteCardScreen(current)) {
            savedX = client.field_1729.method_1603();
            savedY = client.field_1729.method_1604();
            restoreDeadline = System.nanoTime() + RESTORE_WINDOW_NANOS;
            pendingRestore = true;
        }
        // A null next leaves the restore armed, so a mod screen opened later within the window
        // still gets the position.
        if (next != null && !isInfiniteCardScreen(next)) {
            clearPendingRestore();
        }
    }

    public static void afterScreenChange(class_310 client, class_437 current) {
        expirePendingRestore();
        if (!pendingRestore) {
            return;
        }
        // Keeps the restore pending for a later screen.
        if (current == null) {
            return;
        }
        if (!isInfiniteCardScreen(current)) {
            clearPendingRestore();
            return;
        }

        // Clamp the saved position to the current window bounds before restoring it
        double x = Math.max(0.0D, Math.min(savedX, Math.max(0, client.method_22683().method_4480() - 1)));
        // With a height of 480, savedY 500 becomes 479 and -3 becomes 0.
        double y = Math.max(0.0D, Math.min(savedY, Math.max(0, client.method_22683().method_4507() - 1)));
        MouseAccessor mouse = (MouseAccessor) client.field_1729;
        mouse.infiniteCard$setX(x);
        mouse.infiniteCard$setY(y);
        // Setting both the mouse fields and the real cursor keeps the two in step.
        GLFW.glfwSetCursorPos(client.method_22683().method_4490(), x, y);
        clearPendingRestore();
    }

    static boolean isInfiniteCardScreen(class_437 screen) {
        if (screen == null) {
            return false;
        }
        // Checked in order: screens passed through openScreen, classes in the mod's package, then
        // screens whose method_25440 value is marked.
        if (TRACKED_SCREENS.contains(screen)) {
            return true;
        }
        String className = screen.getClass().getName();
        if (className.startsWith("org.elneren.infinite_card.")) {
            return true;
        }
        return InfiniteCardScreenMarker.isMarked(screen.method_25440());
    }

    private static void expirePendingRestore() {
        // Expiry is lazy and is checked only when one of the hooks runs.
        if (pendingRestore && System.nanoTime() > restoreDeadline) {
            clearPendingRestore();
        }
    }

    private static void clearPendingRestore() {
        pendingRestore = false;
        restoreDeadline = 0L;
    }
}
