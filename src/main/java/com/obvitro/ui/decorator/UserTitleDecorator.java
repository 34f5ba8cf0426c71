/*
 * Keeps the screen title set to a user's full name. Taking the view subscribes to the
 * ObservableUser for the userId argument, and each update passes fullname to the decorators'
 * onNewTitle. Dropping the view unsubscribes, so a later take subscribes afresh.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.sdk.User;

public class UserTitleDecorator extends Deco implements AbstractObservableData.ObservableDataListener<User> {

	private ObservableUser observableUser;

	@Override
	public void onTakeView(View view, Bundle savedInstanceState) {
		Bundle extras = getDecorated().getArguments();
		String userId = extras.getString("NavIntent.key.userId");
		observableUser = ObservableUser.get(userId);
		observableUser.addListener(this);
	}

	@Override
	public void onDropView(View view) {
		if(observableUser != null) {
			observableUser.removeListener(this);
			observableUser = null;
		}
	}

	@Override
	public void onDataUpdate(User currentValue) {
		getDecorators().onNewTitle(currentValue.fullname);
	}
}
