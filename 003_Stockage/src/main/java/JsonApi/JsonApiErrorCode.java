package JsonApi;

/**
 * Json api error codes
 */
public class JsonApiErrorCode {
  /**
   * Passed as the code of a JsonApiError, where it becomes "100".
   */
  public static final int InvalidParameter = 100;
}
