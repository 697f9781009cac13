/*
 * Converts Booleans to and from JSON numbers: true is written as 1 and false as 0; when reading,
 * only the number 1 is true, so 2 and 0 both read as false.
 */
package json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanAdapter implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {
    
    public JsonElement toJson(Boolean data, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(data ? 1 : 0);
    }

    public Boolean fromJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A JSON true is read as the string "true" by getAsInt and fails with
        // NumberFormatException.
        return json.getAsInt() == 1;
    }

    @Override
    public JsonElement serialize(Boolean data, Type type, JsonSerializationContext context) {
        return toJson(data, type, context);
    }

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return fromJson(json, typeOfT, context);
    }
    
}
