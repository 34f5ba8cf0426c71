package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.util.Powder;

/**
 * POST /v2/users/me/friends
 *
 * Follows the given users.
 *
 * Parameters
 *   friend_id (string) - user id of the user to follow, or a comma-separated list of ids (id1,id2)
 */
public class FollowMultiple extends ObviTroTask {

  /**
   * One id or several comma-separated ids, sent as a single friend_id parameter.
   */
  @Powder public String friends;

  public FollowMultiple() {}

  /**
   * @param friends comma-separated user ids, e.g. "friend_id1,friend_id2"
   */
  public FollowMultiple(String friends) {
    this.friends = friends;
  }

  @Override
  protected RequestBuilder request() {
    return ObviTro.path("/v2/users/me/friends").param("friend_id", friends).with(AccountUtils.compactAccount()).post();
  }
}
