/*
 * Holds the JsonApiError entries of an error response, starting empty.
 */
package JsonApi;

import java.util.ArrayList;
import java.util.List;

/**
 * JsonApiError list (container)
 *
 */
public class JsonApiResponseErrors
{
  public List<JsonApiError> errors;
  
  public JsonApiResponseErrors()
  {
    errors = new ArrayList<>();
  }
}
