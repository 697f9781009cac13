/*
 * Builds Gson instances with custom handling for dates, booleans and byte arrays, and reads or
 * writes whole JSON files. On the instance side, renameField collects old-to-new field names and
 * createGson turns them into a naming strategy on the shared builder, so renames must be
 * registered before createGson is called. getGsonUTC and getGsonDefaultTimeZone both go through
 * getGson, which plugs in BooleanAdapter and DateAdapter. getGsonISO8601 instead writes dates as
 * ISO 8601 text and byte arrays as Base64, and the two file helpers always use that variant.
 */
package Gson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import json.BooleanAdapter;
import json.DateAdapter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;

public class GsonFct {
    /**
     * One builder per instance, reused by every createGson call on it, so naming settings carry
     * over between calls.
     */
    GsonBuilder gsonBuilder= new GsonBuilder();

    HashMap<String, String> hashMapFieldRename;
    /**
     * The map is created on the first call, and a repeated oldName overwrites its earlier target;
     * for example renameField("id","identifiant") makes field id appear as "identifiant" in the
     * JSON. Returning this allows calls to be chained.
     */
    public GsonFct renameField(String oldName, String newName)
    {
        if (hashMapFieldRename==null)
        {
            hashMapFieldRename = new HashMap<>();
        }
        hashMapFieldRename.put(oldName, newName);
        return this;
    }

    /**
     * A appeler pour creer le gson avec les paramètre qui on été défini préaliablement
     */
    public Gson createGson()
    {
        // If no rename was registered yet, no strategy is installed, so renames added after this
        // call are not seen by the returned Gson.
        if (hashMapFieldRename!=null)
        {
            gsonBuilder.setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    // Fields without an entry keep their Java name.
                    return hashMapFieldRename.getOrDefault(f.getName(), f.getName());
                }
            });
        }

        return gsonBuilder.create();

    }

    public static Gson getGsonUTC() {
        // Fixed pattern, with the zone ID "UTC" handed to DateAdapter.
        return getGson("yyyy-MM-dd HH:mm:ss","UTC" );
    }

    public static Gson getGsonISO8601() {
        GsonBuilder gsonBuilder= new GsonBuilder();
        // registerTypeAdapter matches Date exactly, while the hierarchy registration covers byte[]
        // wherever it appears.
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializeISO8601());
        gsonBuilder.registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter());

        Gson ret = gsonBuilder.create();
        return ret;
    }

    public static Gson getGsonDefaultTimeZone(String dateFormat) {
        // Same format handling as getGsonUTC, but no zone ID is passed to DateAdapter.
        return getGson(dateFormat,null );
    }

    private static Gson getGson(String dateFormat, String timeZoneID) {
        BooleanAdapter serializer2 =  new BooleanAdapter( );
        //createur et parser de Date
        DateAdapter    serializer =  new DateAdapter( dateFormat,timeZoneID);

        // Create a Gson builder

        GsonBuilder gsonBuilder= new GsonBuilder();
        // The same adapter is registered for the wrapper and the primitive, so both kinds of
        // boolean fields go through BooleanAdapter.
        gsonBuilder.registerTypeAdapter(Boolean  .class, serializer2);
        gsonBuilder.registerTypeAdapter(boolean  .class, serializer2);
        gsonBuilder.registerTypeAdapter(Date     .class, serializer);

        Gson ret = gsonBuilder.create();
        return ret;
    }

    /**
     * Uses the ISO 8601 Gson, so dates in the file must be ISO text with an offset and byte arrays
     * Base64 text; try-with-resources closes the reader even when parsing fails.
     */
    public static <T> T readFromFile(String cheminFichierJson,Class<T> dataClass ) throws FileNotFoundException, IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(cheminFichierJson))) {
            return getGsonISO8601().fromJson(br, dataClass);
        }
    }

    public static void saveToFile(String cheminFichierParamsSmtp, Object datas) throws IOException {
        // FileWriter replaces any existing file; the JSON is written without pretty printing.
        try (FileWriter fileWriter = new FileWriter(cheminFichierParamsSmtp)) {
            getGsonISO8601().toJson(datas, fileWriter);
        }
    }
    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            // Standard Base64 with padding; for example bytes {1, 2, 3} become "AQID".
            return new JsonPrimitive(Base64.getEncoder().encodeToString(src));
        }

        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Text that is not valid Base64 raises IllegalArgumentException from the decoder
            // rather than a JsonParseException.
            return Base64.getDecoder().decode(json.getAsString());
        }
    }
    // Dates as ISO 8601 text in UTC ("2024-03-31T10:00:00Z"); an offset is read as well.
    private static class DateSerializeISO8601 implements JsonSerializer<Date>, JsonDeserializer<Date> {
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // Instant.toString always ends with Z and shows a fraction only when it is non-zero,
            // e.g. "2024-03-31T10:00:00.500Z".
            return new JsonPrimitive(src.toInstant().toString());
        }

        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // An offset is required: text such as "2024-03-31T10:00:00" fails to parse and is
                // rethrown as JsonParseException.
                return Date.from(OffsetDateTime.parse(json.getAsString()).toInstant());
            } catch (java.time.format.DateTimeParseException ex) {
                throw new JsonParseException(ex);
            }
        }
    }
}
