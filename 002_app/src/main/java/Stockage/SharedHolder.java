/*
 * Exposes a single FollowUpRecord instance shared through a public static field.
 */
package Stockage;

import Datas.FollowUpRecord;

public class SharedHolder {

  // Instance partagée
  public static final FollowUpRecord shared = new FollowUpRecord();

}
