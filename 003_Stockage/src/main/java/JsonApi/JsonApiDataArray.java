package JsonApi;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Json api helper holding the type used to deserialize a "data" json array to a list of JsonApiAttributes.
 * 
 */
public class JsonApiDataArray
{
  /**
   * The anonymous TypeToken subclass keeps the ArrayList element type that erasure would otherwise
   * drop.
   */
  Type listType = new TypeToken<ArrayList<JsonApiAttributes>>(){}.getType();
}
