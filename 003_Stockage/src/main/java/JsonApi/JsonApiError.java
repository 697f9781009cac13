package JsonApi;

/**
 * Json api error tag.
 * Construct with <code>JsonApiError(101, "invalid password")</code>
 * 
 */
public class JsonApiError {
  /**
   * Fields names imposed by the json api error abstraction must be lower case
   */
  String code, detail;
  
  public JsonApiError(int code_, String message) {
    // The numeric code is stored as text, so 101 is output as "101".
    code = String.valueOf(code_);
    detail = message;
  }
  
  public String code()
  {
    return code;
  }
  
  public String detail()
  {
    return detail;
  }
}
