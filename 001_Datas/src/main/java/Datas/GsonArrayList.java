/*
 * Holds a Gson TypeToken type for a list of string-to-string maps.
 */
package Datas;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class GsonArrayList {

    Type listType = new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType();
}
