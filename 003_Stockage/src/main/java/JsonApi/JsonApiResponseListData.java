package JsonApi;

import java.util.ArrayList;
import java.util.List;

/**
 * JsonApiData list to label as data, instead of the List interface
 *
 */
public class JsonApiResponseListData
{
  public List<JsonApiDataResponse> datas;
  
  public JsonApiResponseListData()
  {
    // Starts empty, so datas.add works without a null check.
    datas = new ArrayList<>();
  }
}
