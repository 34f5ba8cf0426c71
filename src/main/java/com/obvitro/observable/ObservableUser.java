package com.obvitro.observable;

import android.text.TextUtils;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.storage.UserStorage;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;

import org.json.JSONObject;

public class ObservableUser extends AbstractObservableData<User> {

    public static ObservableUser get(String id) {
        return (ObservableUser) AbstractObservableData.get(ObservableUser.class, id);
    }

    ObservableUser(String id) {
        // With an account, the id "me" is replaced by the account's id for storage lookups, but
        // the request still uses the given id.
        super(UserStorage.getInstance(),
                "me".equals(id) && com.cybetor.obvitro.plus.App.the().hasAccount() ? com.cybetor.obvitro.plus.App.the().account().id : id,
                com.cybetor.obvitro.plus.App.isSelf(id) ? (ObviTro) ObviTro.user(id).marketTotals().param("sellerData", "1").declutter(new AccountDeclutter()) : ObviTro.user(id));
    }

    /**
     * Tells whether the stored user object is missing required info.
     * @param curData user object already in storage, checked when the first listener is added
     * @return true if the user should be fetched again
     */
    @Override
    protected boolean needsRefresh(User curData) {
        // this is the info we need in ObservableUser
        return TextUtils.isEmpty(curData.nickname) || curData.coverPhoto == null || curData.totalPhotos < 0
                || (com.cybetor.obvitro.plus.App.isSelf(curData.id) && curData.marketTotals == null);
    }

    /**
     * Copies the user json into the saved account before the normal unwrapping of the "user" path.
     */
    public static class AccountDeclutter extends PathDeclutter {
        public AccountDeclutter() {
            super("user");
        }

        @Override
        public JSONObject jsonObject(JSONObject json) {
            try{
                Account account = AccountUtils.account();
                // Debounced for 2500 ms, since saving the account can lead back to this path and
                // recurse.
                if(account != null && !Debounce.d("AVOID_STACK_OVERFLOW_DEBOUNCE_ME_USER", 2500L))
                    Account.fromAPI(json, account).save();
            }catch (Exception e) {
                // Errors are only printed, so the response is still parsed.
                e.printStackTrace();
            }

            return super.jsonObject(json);
        }
    }
}
