package JsonApi;

import java.util.HashMap;

/**
 * Wrapper class for the field "attributes" when used with JsonApiDataArray
 *
 */
public class JsonApiAttributes extends HashMap<String, Object> {
}
