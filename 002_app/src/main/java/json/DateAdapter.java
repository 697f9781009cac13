/*
 * Writes dates as strings in one SimpleDateFormat pattern and parses them back with the same
 * format, optionally in a named time zone. The serializer and deserializer interfaces both
 * delegate to toJson and fromJson, which share the single format instance.
 */
package json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
    
    private final DateFormat format;
    
    public DateAdapter(String pattern, String timezoneName) {
        format = new SimpleDateFormat(pattern);
        // With a null name the format keeps the JVM default time zone; TimeZone.getTimeZone maps
        // unknown names to GMT.
        if(timezoneName != null) {
            format.setTimeZone(TimeZone.getTimeZone(timezoneName));
        }
    }
    
    public JsonElement toJson(Date data, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(format.format(data));
    }

    public Date fromJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            return format.parse(json.getAsString());
        } catch (ParseException ex) {
            // Unparseable text surfaces as Gson's JsonParseException with the ParseException as
            // its cause.
            throw new JsonParseException(ex);
        }
    }

    @Override
    public JsonElement serialize(Date data, Type type, JsonSerializationContext context) {
        return toJson(data, type, context);
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return fromJson(json, typeOfT, context);
    }
    
}
