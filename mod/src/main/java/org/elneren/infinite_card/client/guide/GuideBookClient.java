/*
 * Opens a class_3872 book screen from a page list the server sends in OPEN_GUIDE_BOOK. The
 * receiver reads the target page and the serialized pages, then opens the book on the client
 * thread. Each page is converted to class_2561, wrapped in InMemoryContents and shown through
 * GuiTransitionCursor.
 */
package org.elneren.infinite_card.client.guide;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3872;
import net.minecraft.class_5348;

import org.elneren.infinite_card.client.GuiTransitionCursor;
import org.elneren.infinite_card.network.InfiniteCardNetworking;

@Environment(EnvType.CLIENT)
public final class GuideBookClient {
    private GuideBookClient() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(InfiniteCardNetworking.OPEN_GUIDE_BOOK, (client, handler, buf, responseSender) -> {
            // The target page is read first, then the page count.
            int targetPage = buf.method_10816();
            int pageCount = buf.method_10816();
            // A negative pageCount makes the ArrayList constructor throw.
            List<String> pages = new ArrayList<>(pageCount);
            for (int i = 0; i < pageCount; i++) {
                pages.add(buf.method_10800(Short.MAX_VALUE));
            }
            client.execute(() -> open(client, pages, targetPage));
        });
    }

    private static void open(class_310 client, List<String> serializedPages, int targetPage) {
        if (client.field_1724 == null) {
            return;
        }
        List<class_2561> pages = serializedPages.stream()
                .map(GuideBookClient::parsePage)
                .toList();
        class_3872 screen = new class_3872(new InMemoryContents(pages));
        GuiTransitionCursor.openScreen(client, screen);
        // Runs after openScreen and clamps the page: with 5 pages a target of 9 gives 4 and -2
        // gives 0. With no pages, min gives -1 and max raises it to 0.
        screen.method_17556(Math.max(0, Math.min(targetPage, pages.size() - 1)));
    }

    private static class_2561 parsePage(String serializedPage) {
        class_2561 page = class_2561.class_2562.method_10877(serializedPage);
        // When method_10877 returns null, the raw string becomes the page through method_43470.
        return page == null ? class_2561.method_43470(serializedPage) : page;
    }

    @Environment(EnvType.CLIENT)
    private record InMemoryContents(List<class_2561> pages) implements class_3872.class_3931 {
        @Override
        public int method_17560() {
            return pages.size();
        }

        @Override
        public class_5348 method_17561(int index) {
            return pages.get(index);
        }
    }
}
