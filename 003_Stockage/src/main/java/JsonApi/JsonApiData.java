package JsonApi;

/**
 * Json api data tag. 
 * Type is mandatory. Id and attributes are optional.
 * id is a string, attributes is an object
 * Related objects are not implemented.
 *
 * Use the fluent API as in <code>new JsonApiData().type("user").attributes(new User()).id("34")</code>
 * 
 */
public class JsonApiData
{
  /**
   * Setters return this so calls chain; the getters reuse the field names without a get prefix.
   */
  private String type;
  private String id;
  private Object attributes;
  
  public JsonApiData type(String type)
  {
    this.type = type;
    return this;
  }

  public JsonApiData id(String id)
  {
    this.id = id;
    return this;
  }
  
  public JsonApiData attributes(Object attributes)
  {
    this.attributes = attributes;
    return this;
  }
  
  public String type()
  {
     return type;
  }
  
  public String id()
  {
     return id;
  }
  
  public Object attributes()
  {
     return attributes;
  }
}
