package JsonApi;

/**
 * Json api single data tag. 
 * Type is mandatory. Id and attributes are optional.
 * id is a string, attributes is an object
 * Related objects are not implemented.
 *
 * Use the fluent API as in <code>new JsonApiDataResponse().type("user").attributes(attributes)</code>
 *
 */
public class JsonApiDataResponse
{
  public String type;
  public String id;
  public Object attributes;
  
  public JsonApiDataResponse type(String type)
  {
    this.type = type;
    return this;
  }

  /**
   * Only JsonApiAttributes is accepted although the field is Object; id has no setter and is
   * assigned directly.
   */
  public JsonApiDataResponse attributes(JsonApiAttributes attributes)
  {
    this.attributes = attributes;
    return this;
  }
}
