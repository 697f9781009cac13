package JsonApi;

/**
 * JsonApi one data json object
 * 
 */
public class JsonApiResponseOneData
{
  public JsonApiDataResponse data;
  
  public JsonApiResponseOneData()
  {
    // Created empty, so callers can chain type and attributes on it directly.
    data = new JsonApiDataResponse();
  }
}
