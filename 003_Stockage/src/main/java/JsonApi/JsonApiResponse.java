package JsonApi;

/**
 * http response including response code and Json Api data or errors.
 * 
 * Error example: <code>codeRet = 550; responseErrors = new JsonApiResponseErrors(); responseErrors.errors.add(new JsonApiError(101, "invalid password"));</code>
 * Data example: <code>codeRet = 200; response.datas.add(new JsonApiDataResponse().type("registration").attributes(attributes));</code>
 *
 */
public class JsonApiResponse
{
  public int codeRet;          // http response code
  public String location;      // the http response Location for a redirect
  public JsonApiResponseListData response;     // result for a list or null
  public JsonApiResponseErrors responseErrors; // result when error occur or null
  
  public JsonApiResponse()
  {
    // The data list always starts empty and non-null; responseErrors stays null until set, so
    // create it before adding errors.
    response = new JsonApiResponseListData();
  }
  
}
