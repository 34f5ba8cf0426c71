/*
 * Sends a DELETE to /v2/auth/deleteUser with device and UUID parameters and the user_id. It
 * authenticates with the account passed to the constructor rather than the current compact
 * account, so the account and the user id must be supplied together.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.util.Powder;

public class DeleteUserTask extends ObviTroTask {

    @Powder public AccountUtils.CompactAccount account;
    @Powder public String userId;

    public DeleteUserTask() {
        super();
    }

    public DeleteUserTask(AccountUtils.CompactAccount account, String id) {
        this.account = account;
        userId = id;
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.path("/v2/auth/deleteUser")
                .params(ObvitroApiV2.deviceAndUUID())
                .with(account)
                .param("user_id", userId)
                .delete();
    }
}
