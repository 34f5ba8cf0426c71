/*
 * Logs out a given account by POSTing to the logout path with the device and UUID parameters and
 * user_id. It uses the account the task was built with, not the current one.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.util.Powder;

public class LogoutTask extends ObviTroTask {

  @Powder public AccountUtils.CompactAccount account;
  @Powder public String userId;

  public LogoutTask() {}

  public LogoutTask(AccountUtils.CompactAccount account, String userId) {
    this.account = account;
    this.userId = userId;
  }

  @Override
  protected RequestBuilder request() {
    return ObviTro.path("/v2/auth/logout").params(ObvitroApiV2.deviceAndUUID()).with(account).param("user_id",userId).post();
  }


}
