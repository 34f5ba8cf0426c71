/*
 * Shows snackbars for task events from the global bus while the activity is resumed, registering
 * in onResume and unregistering in onPause. TaskFinished shows a message with an optional undo
 * action. TaskMaybeFinished runs its start runnable first, shows the message, and runs
 * finishRunnable once the snackbar is dismissed other than by its action. Both anchor on
 * R.id.coordinator when present, else on the content view, use a 5000 ms duration and swallow any
 * exception.
 */
package com.obvitro.activity;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.tasks.ObviTroTask;
import com.cybetor.obvitro.plus.tasks.TaskFinished;
import com.cybetor.obvitro.plus.tasks.TaskMaybeFinished;
import com.obvitro.holdem.R;
import com.obvitro.util.FontCache;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

public class UndoSnackDecorator extends ActivityDeco {

	@Override
	protected void onResume() {
		App.the().getGlobalBus().register(this);
	}

	@Override
	protected void onPause() {
		App.the().getGlobalBus().unregister(this);
	}

	@Subscribe
	public void onTaskFinished(TaskFinished taskFinished) {
		try {
			View v = ((BaseActivity)getDecorated()).findViewById(R.id.coordinator);
			Snackbar snackbar = Snackbar.make(v != null ? v : ((BaseActivity)getDecorated()).findViewById(android.R.id.content), taskFinished.message, 5000);

			if (taskFinished.undoTask != null) {
				snackbar.setAction(com.cybetor.obvitro.plus.R.string.undo, undoTask(taskFinished.undoTask));
			}

			styleSnackbar(snackbar);
			snackbar.show();
		} catch (Exception ignored) {

		}
	}

	@Subscribe
	public void onTaskWillFinish(final TaskMaybeFinished taskMaybeFinished) {
		try {
			if (taskMaybeFinished.startRunnable != null) {
				taskMaybeFinished.startRunnable.run();
			}
			View v = ((BaseActivity)getDecorated()).findViewById(R.id.coordinator);
			Snackbar snackbar = Snackbar.make(v != null ? v : ((BaseActivity)getDecorated()).findViewById(android.R.id.content), taskMaybeFinished.message, 5000);
			if (taskMaybeFinished.undoRunnable != null) {
				snackbar.setAction(com.cybetor.obvitro.plus.R.string.undo, undoTask(taskMaybeFinished.undoRunnable));
			}
			snackbar.setCallback(new Snackbar.Callback() {

				@Override
				public void onDismissed(Snackbar snackbar, int event) {
					// DISMISS_EVENT_ACTION is left out, so pressing undo skips finishRunnable,
					// while every other listed dismissal commits the task.
					switch (event) {
						case Snackbar.Callback.DISMISS_EVENT_SWIPE:
						case Snackbar.Callback.DISMISS_EVENT_TIMEOUT:
						case Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE:
						case Snackbar.Callback.DISMISS_EVENT_MANUAL:
							if (taskMaybeFinished.finishRunnable != null) {
								taskMaybeFinished.finishRunnable.run();
							}
							break;
					}
				}

			});
			styleSnackbar(snackbar);
			snackbar.show();
		} catch (Exception ignored) {

		}
	}

	/**
	 * Finds the stock snackbar text and action views by id and applies the app's colors and fonts
	 * to them.
	 */
	static void styleSnackbar(Snackbar snackbar) {
		TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);

		tv.setTextColor(ContextCompat.getColor(App.the(), com.cybetor.obvitro.plus.R.color.colorTextPrimary));
		tv.setTypeface(FontCache.Companion.getSailecLight());

		snackbar.setActionTextColor(ContextCompat.getColor(App.the(), com.cybetor.obvitro.plus.R.color.market_orange));
		tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
		tv.setTypeface(FontCache.Companion.getSailecBold());
	}

	/**
	 * The click starts the given task and ignores any exception from start.
	 */
	public static View.OnClickListener undoTask(final ObviTroTask task) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					task.start();
				} catch (Exception e) {
				}
			}
		};
	}

	/**
	 * The click runs the given runnable and ignores any exception it throws.
	 */
	public static View.OnClickListener undoTask(final Runnable undoRunnable) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					undoRunnable.run();
				} catch (Exception e) {
				}
			}
		};
	}

}
