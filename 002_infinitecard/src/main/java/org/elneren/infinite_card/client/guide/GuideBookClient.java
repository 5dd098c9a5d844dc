/*
 * Handles the server's guide-book packet by reading a target page and a list of serialized page
 * strings, and then opening a book screen on the client thread. The pages are parsed into text and
 * wrapped in an in-memory contents record that the book screen reads from.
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

import org.elneren.infinite_card.network.InfiniteCardNetworking;

@Environment(EnvType.CLIENT)
public final class GuideBookClient {
    private GuideBookClient() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(InfiniteCardNetworking.OPEN_GUIDE_BOOK, (client, handler, buf, responseSender) -> {
            int targetPage = buf.method_10816();
            int pageCount = buf.method_10816();
            List<String> pages = new ArrayList<>(pageCount);
            for (int index = 0; index < pageCount; index++) {
                pages.add(buf.method_10800(32767));
            }
            client.execute(() -> open(client, pages, targetPage));
        });
    }

    private static void open(class_310 client, List<String> serializedPages, int targetPage) {
        // The packet can arrive when no player exists, and in that case nothing is opened.
        if (client.field_1724 == null) {
            return;
        }
        List<class_2561> pages = serializedPages.stream()
                .map(GuideBookClient::parsePage)
                .toList();
        class_3872 screen = new class_3872(new InMemoryContents(pages));
        client.method_1507(screen);
        // The target page is clamped into range: 5 with three pages becomes min(5, 2) = 2, and
        // with zero pages min(t, -1) = -1 is raised to 0.
        screen.method_17556(Math.max(0, Math.min(targetPage, pages.size() - 1)));
    }

    private static class_2561 parsePage(String serializedPage) {
        // If parsing the serialized text gives null, the raw string is shown as a literal page
        // instead.
        class_2561 page = class_2561.class_2562.method_10877(serializedPage);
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
