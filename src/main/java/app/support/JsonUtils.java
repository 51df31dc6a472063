/*
 * Gson helpers: a shared instance that picks the Section subclass for each element, and parsers
 * that return null instead of throwing.
 */
package app.support;

import com.drasatro.moji.model.ImageSection;
import com.drasatro.moji.model.Section;
import com.drasatro.moji.model.TextSection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public final class JsonUtils {

    /**
     * Reads a diary's section list: each element becomes a TextSection or, when T is 1, an
     * ImageSection.
     */
    public static final Gson sectionAdapter = new GsonBuilder()
            .registerTypeAdapter(Section.class, (JsonDeserializer<Section>) (json, type, context) -> {
                // Each section must be a JSON object; anything else makes getAsJsonObject throw.
                JsonObject object = json.getAsJsonObject();
                JsonElement kind = object.get("T");
                // A missing or JSON-null T, or any other number, yields a TextSection.
                boolean image = kind != null && !kind.isJsonNull() && kind.getAsInt() == Section.TYPE_IMAGE;
                // Deserializing the concrete class doesn't come back into this adapter, which is
                // registered for Section only.
                return context.deserialize(json, image ? ImageSection.class : TextSection.class);
            })
            .create();

    /**
     * Plain Gson, without the Section adapter.
     */
    public static Gson newGson() {
        return new Gson();
    }

    /**
     * Null when the text is not valid JSON for the class.
     */
    public static <T> T fromJsonClass(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For generic targets such as lists, which a Class can't describe; errors give null here too.
     */
    public static <T> T fromJsonType(String json, Type type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
