// Stand-in for Minecraft 1.20.1 net.minecraft.text.Text (class_2561): content, style and siblings; Serializer turns texts
// into Minecraft's JSON text form and back (gson).
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.util.List;

public interface class_2561 extends class_5348, com.mojang.brigadier.Message {
    /** getStyle (not in the tsv). */
    class_2583 method_10866();

    /** getSiblings (not in the tsv). */
    List<class_2561> method_10855();

    public static class_5250 method_43470(String string) { // literal
        return new class_5250(string, null);
    }

    public static class_5250 method_43471(String key) { // translatable
        return new class_5250(null, key);
    }

    public static class_5250 method_43473() { // empty
        return new class_5250("", null);
    }

    /** Text.Serializer: JSON text in Minecraft's layout ("text"/"translate", style keys, "extra" siblings). */
    public static class class_2562 {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        public static String method_10867(class_2561 text) { // toJson
            return GSON.toJson(serialize(text));
        }

        /** fromJson: null for JSON null; malformed text throws JsonParseException. */
        public static class_5250 method_10877(String jsonString) {
            JsonElement json;
            try {
                json = JsonParser.parseString(jsonString);
            } catch (RuntimeException e) {
                throw new JsonParseException(e.getMessage(), e);
            }
            return json.isJsonNull() ? null : deserialize(json);
        }

        private static JsonObject serialize(class_2561 text) {
            JsonObject json = new JsonObject();
            class_2583 style = text.method_10866();
            if (style.bold != null) json.addProperty("bold", style.bold);
            if (style.italic != null) json.addProperty("italic", style.italic);
            if (style.underlined != null) json.addProperty("underlined", style.underlined);
            if (style.color != null) json.addProperty("color", style.color.jsonName);
            if (style.clickEvent != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", style.clickEvent.action.jsonName);
                click.addProperty("value", style.clickEvent.value);
                json.add("clickEvent", click);
            }
            if (style.hoverEvent != null) {
                JsonObject hover = new JsonObject();
                hover.addProperty("action", style.hoverEvent.action.jsonName);
                hover.add("contents", serialize((class_2561) style.hoverEvent.contents));
                json.add("hoverEvent", hover);
            }
            if (style.font != null) json.addProperty("font", style.font.toString());
            if (!text.method_10855().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (class_2561 sibling : text.method_10855()) extra.add(serialize(sibling));
                json.add("extra", extra);
            }
            if (text instanceof class_5250 mutable && mutable.key != null) {
                json.addProperty("translate", mutable.key);
            } else {
                json.addProperty("text", text instanceof class_5250 mutable ? mutable.literal : text.getString());
            }
            return json;
        }

        private static class_5250 deserialize(JsonElement json) {
            if (json.isJsonPrimitive()) return method_43470(json.getAsString());
            if (json.isJsonArray()) {
                class_5250 text = null;
                for (JsonElement element : json.getAsJsonArray()) {
                    if (text == null) text = deserialize(element);
                    else text.method_10852(deserialize(element));
                }
                if (text == null) throw new JsonParseException("Unexpected empty array of components");
                return text;
            }
            if (!json.isJsonObject()) throw new JsonParseException("Don't know how to turn " + json + " into a Component");
            JsonObject object = json.getAsJsonObject();
            class_5250 text;
            // Only "text" and "translate" are read here, and a translation's "with" arguments are
            // ignored; Minecraft also builds score, selector, keybind and nbt texts, which throw
            // in this stub.
            if (object.has("text")) text = method_43470(object.get("text").getAsString());
            else if (object.has("translate")) text = method_43471(object.get("translate").getAsString());
            else throw new JsonParseException("Don't know how to turn " + json + " into a Component");
            if (object.has("extra")) {
                JsonArray extra = object.getAsJsonArray("extra");
                if (extra.isEmpty()) throw new JsonParseException("Unexpected empty array of components");
                for (JsonElement element : extra) text.method_10852(deserialize(element));
            }
            class_2583 style = class_2583.field_24360;
            if (object.has("bold")) style = style.withBold(object.get("bold").getAsBoolean());
            if (object.has("italic")) style = style.method_10978(object.get("italic").getAsBoolean());
            if (object.has("underlined")) style = style.method_30938(object.get("underlined").getAsBoolean());
            if (object.has("color")) {
                // Only named formatting colours are accepted here; Minecraft also accepts
                // "#RRGGBB" hex colours, which this stub rejects with a JsonParseException.
                class_124 color = class_124.byName(object.get("color").getAsString());
                if (color == null || color.modifier) throw new JsonParseException("Invalid color name: " + object.get("color"));
                style = style.method_10977(color);
            }
            if (object.has("clickEvent")) {
                JsonObject click = object.getAsJsonObject("clickEvent");
                String action = click.get("action").getAsString();
                // Only change_page and run_command match, so open_url, suggest_command,
                // copy_to_clipboard and open_file are silently dropped here; Minecraft keeps them.
                for (class_2558.class_2559 candidate : class_2558.class_2559.values()) {
                    if (candidate.jsonName.equals(action)) style = style.method_10958(new class_2558(candidate, click.get("value").getAsString()));
                }
            }
            if (object.has("hoverEvent")) {
                JsonObject hover = object.getAsJsonObject("hoverEvent");
                JsonElement contents = hover.has("contents") ? hover.get("contents") : hover.get("value");
                // Only show_text is kept; Minecraft also reads show_item and show_entity, which
                // this stub drops.
                if (class_2568.class_5247.field_24342.jsonName.equals(hover.get("action").getAsString()) && contents != null) {
                    style = style.method_10949(new class_2568(class_2568.class_5247.field_24342, deserialize(contents)));
                }
            }
            if (object.has("font")) style = style.method_27704(new class_2960(object.get("font").getAsString()));
            return text.method_10862(style);
        }
    }
}
