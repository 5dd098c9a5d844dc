/*
 * Remembers the mouse coordinates from field_1729 and puts them back once, the next time
 * armRestore gets a screen whose title matches. The remembered flag makes the restore happen only
 * after rememberCurrentMouse and only once. restoreNow writes the position into the mixin accessor
 * fields and into GLFW.
 */
package org.elneren.infinite_card.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;
import org.elneren.infinite_card.mixin.client.MouseAccessor;

/**
 * 保存鼠标位置，并在冒险卡包界面（{@link class_437} 标题含「冒险卡包」）打开时还原。
 */
@Environment(EnvType.CLIENT)
public final class AdventureCardPackMouseKeeper {
	private static double savedX;
	private static double savedY;
	private static boolean remembered;

	private AdventureCardPackMouseKeeper() {
	}

	public static void rememberCurrentMouse() {
		class_310 client = class_310.method_1551();
		savedX = client.field_1729.method_1603();
		savedY = client.field_1729.method_1604();
		remembered = true;
	}

	public static void armRestore(class_437 screen) {
		// Does nothing unless a position was saved. Clearing the flag afterwards stops later
		// matching screens from moving the cursor again.
		if (!remembered || !isAdventurePackScreen(screen)) return;
		restoreNow();
		remembered = false;
	}

	private static void restoreNow() {
		class_310 client = class_310.method_1551();
		MouseAccessor mouse = (MouseAccessor)client.field_1729;
		mouse.infiniteCard$setX(savedX);
		mouse.infiniteCard$setY(savedY);
		// The accessor fields and the GLFW cursor are both set so the stored coordinates match the
		// real cursor position.
		GLFW.glfwSetCursorPos(client.method_22683().method_4490(), savedX, savedY);
	}

	public static boolean isAdventurePackScreen(class_437 screen) {
		if (screen == null || screen.method_25440() == null) return false;
		String title = screen.method_25440().getString();
		// Matches either the English or the Chinese title text.
		return title.contains("Adventure Card Pack") || title.contains("冒险卡包");
	}
}
