/*
 * Client-side entry point for card inspection. register binds a key that is checked at the end of
 * every client tick and opens an inspect screen for the card the player holds. It also listens for
 * a server packet that opens the wax-seal placement screen. Cards are resolved from a stack by
 * findCard, and the screen's language comes from currentLanguage. The two submit methods send a
 * chosen seal placement back as four floats on one of two channels. inspectKey and the receiver
 * are only set up in register, so handleInspectKey relies on register having run first.
 */
package org.elneren.infinite_card.client.inspect;

import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_7923;

import org.elneren.infinite_card.ModItems;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.card.WarehouseSealPlacement;
import org.elneren.infinite_card.client.GuiTransitionCursor;
import org.elneren.infinite_card.client.InfiniteCardRunClient;
import org.elneren.infinite_card.debug.DebugContent;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.network.InfiniteCardNetworking;
import org.elneren.infinite_card.settings.RunDifficulty;

@Environment(EnvType.CLIENT)
public final class CardInspectClient {
    /**
     * Set once by register and read by handleInspectKey on every client tick.
     */
    private static class_304 inspectKey;

    private CardInspectClient() {
    }

    public static void register() {
        // Default binding: mouse button 2
        inspectKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.infinite_card.inspect_card",
                class_3675.class_307.field_1672,
                2,
                "category.infinite_card"
        ));
        ClientTickEvents.END_CLIENT_TICK.register(CardInspectClient::handleInspectKey);
        // The payload is read in the order the server writes it: card id, difficulty name, finish
        // id, then an optional debug flag.
        ClientPlayNetworking.registerGlobalReceiver(InfiniteCardNetworking.OPEN_WAX_SEAL_PLACEMENT, (client, handler, buf, responseSender) -> {
            String cardId = buf.method_10800(64);
            String difficultyName = buf.method_10800(32);
            String finishId = buf.method_10800(64);
            // The flag is only read when bytes remain, so a packet without it opens the normal
            // placement screen instead of failing.
            boolean debugMode = buf.readableBytes() > 0 && buf.readBoolean();
            // The screen is opened through client.execute so it runs on the client thread rather
            // than on the networking thread that calls this receiver.
            client.execute(() -> openWaxSealPlacement(client, cardId, difficultyName, finishId, debugMode));
        });
    }

    /**
     * Returns false without opening anything when findCard cannot resolve a card; otherwise the
     * stack's warehouse seal and finish are passed through to the screen.
     */
    public static boolean openStack(class_1799 stack) {
        Optional<CardDefinition> card = findCard(stack);
        if (card.isEmpty()) {
            return false;
        }
        class_310 client = class_310.method_1551();
        GuiTransitionCursor.openScreen(client, new CardInspectScreen(card.get(), currentLanguage(client), CardStackData.getWarehouseSeal(stack), CardStackData.getCardFinish(stack)));
        return true;
    }

    /**
     * Tries the stack from method_6047 first and falls back to method_6079 only when the first
     * holds no card, so a card in both places opens the first one.
     */
    public static boolean openHeldStack() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return false;
        }
        if (openStack(client.field_1724.method_6047())) {
            return true;
        }
        return openStack(client.field_1724.method_6079());
    }

    public static void submitWaxSealPlacement(WarehouseSealPlacement placement) {
        class_2540 buf = PacketByteBufs.create();
        // Null becomes the default placement and anything else is clamped before sending; the
        // server must read x, y, scale and rotation in this same order.
        WarehouseSealPlacement value = placement == null ? WarehouseSealPlacement.defaultPlacement() : placement.clamped();
        buf.writeFloat(value.x());
        buf.writeFloat(value.y());
        buf.writeFloat(value.scale());
        buf.writeFloat(value.rotation());
        ClientPlayNetworking.send(InfiniteCardNetworking.WAX_SEAL_PLACE, buf);
    }

    /**
     * Same payload as submitWaxSealPlacement, sent on the debug channel instead.
     */
    public static void submitDebugWaxSealPlacement(WarehouseSealPlacement placement) {
        class_2540 buf = PacketByteBufs.create();
        WarehouseSealPlacement value = placement == null ? WarehouseSealPlacement.defaultPlacement() : placement.clamped();
        buf.writeFloat(value.x());
        buf.writeFloat(value.y());
        buf.writeFloat(value.scale());
        buf.writeFloat(value.rotation());
        ClientPlayNetworking.send(InfiniteCardNetworking.WAX_SEAL_DEBUG_PLACE, buf);
    }

    /**
     * Resolves in order: card data bound to the stack, then a match against
     * ModItems.TEST_CARD_ITEMS by item, then the item's registry id. For example,
     * infinite_card:test_card_ember resolves via BuiltinCards.find("ember"). Null and empty stacks
     * resolve to nothing.
     */
    public static Optional<CardDefinition> findCard(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }
        Optional<CardDefinition> bound = CardStackData.getCard(stack);
        if (bound.isPresent()) {
            return bound;
        }
        for (Map.Entry<String, class_1792> entry : ModItems.TEST_CARD_ITEMS.entrySet()) {
            if (stack.method_31574(entry.getValue())) {
                return BuiltinCards.find(entry.getKey());
            }
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if ("infinite_card".equals(id.method_12836()) && id.method_12832().startsWith("test_card_")) {
            return BuiltinCards.find(id.method_12832().substring("test_card_".length()));
        }
        return Optional.empty();
    }

    private static void handleInspectKey(class_310 client) {
        // Drains every press queued since the last tick; presses made while field_1724 is null or
        // field_1755 is set are consumed and dropped rather than replayed later.
        while (inspectKey.method_1436()) {
            if (client.field_1724 == null || client.field_1755 != null) {
                continue;
            }
            openHeldStack();
        }
    }

    /**
     * Returns silently when field_1724 is null or BuiltinCards does not know the card id.
     */
    private static void openWaxSealPlacement(class_310 client, String cardId, String difficultyName, String finishId, boolean debugMode) {
        if (client.field_1724 == null) {
            return;
        }
        Optional<CardDefinition> card = BuiltinCards.find(cardId);
        if (card.isEmpty()) {
            return;
        }
        RunDifficulty difficulty = parseDifficulty(difficultyName);
        // The finish gets debug treatment only when the packet asked for it and DebugContent is
        // enabled, while the screen variant below follows the packet flag alone.
        CardFinish finish = CardFinish.forCard(finishId, cardId, debugMode && DebugContent.enabled());
        GuiTransitionCursor.openScreen(client, debugMode
                ? CardInspectScreen.debugWaxSealPlacement(card.get(), currentLanguage(client), difficulty, finish)
                : CardInspectScreen.waxSealPlacement(card.get(), currentLanguage(client), difficulty, finish));
    }

    /**
     * valueOf needs the exact constant name, so an unknown or differently cased name falls back to
     * INTERN.
     */
    private static RunDifficulty parseDifficulty(String difficultyName) {
        try {
            return RunDifficulty.valueOf(difficultyName);
        } catch (IllegalArgumentException ignored) {
            return RunDifficulty.INTERN;
        }
    }

    /**
     * Prefers the language synced in the latest run state, except while its status is LOADING or
     * when its code is unrecognised. It then tries the client's own language code in
     * field_1690.field_1883, and finally InfiniteCardLanguage.DEFAULT.
     */
    private static InfiniteCardLanguage currentLanguage(class_310 client) {
        InfiniteCardRunClient.RunUiState state = InfiniteCardRunClient.latestState();
        if (!"LOADING".equals(state.status())) {
            Optional<InfiniteCardLanguage> synced = InfiniteCardLanguage.byCode(state.languageCode());
            if (synced.isPresent()) {
                return synced.get();
            }
        }
        String clientLanguage = client.field_1690.field_1883;
        return InfiniteCardLanguage.byCode(clientLanguage).orElse(InfiniteCardLanguage.DEFAULT);
    }
}
