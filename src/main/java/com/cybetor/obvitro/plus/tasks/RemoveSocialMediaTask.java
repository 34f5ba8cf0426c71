/*
 * Unlinks one social service by sending DELETE to the socialMedia path named by type. The service
 * is deactivated on the local account in onStart, before any server reply. This class adds no
 * success handling, so the local change is neither redone nor reverted here.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.util.Powder;

public class RemoveSocialMediaTask extends ObviTroTask {
    @Powder
    public int type;

    public RemoveSocialMediaTask() {
        // empty for powder
    }

    public RemoveSocialMediaTask(int type) {
        this.type = type;
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.path("/v2/users/me/socialMedia/"+ Tools.serviceName(type))
                .with(AccountUtils.compactAccount())
                .delete();
    }

    @Override
    public void onStart() {
        super.onStart();
        AccountUtils.account().deactivateService(type);
    }
}
