/*
 * Routes the window's scene transitions through pluggable AbstractTransition objects. onCreate
 * installs a DefaultTransition for each of exit, enter, reenter and return, and each one calls
 * back into onTransition. onTransition hands exit and reenter to transitionA, the transition this
 * activity chose on its last animated navigation, and hands enter and return to transitionB, the
 * transition it was launched with. transitionB comes from saved state or the intent extra.
 * onNavigation is received from the bus between onStart and onStop; it builds the target intent,
 * records transitionA and passes the transition class along so the next activity can set its own
 * transitionB. Debounce.d markers set in lifecycle callbacks are peeked by the shared element
 * callbacks to pick the mapping method.
 */
package com.obvitro.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.cybetor.obvitro.plus.callback.PostponeTransition;
import com.cybetor.obvitro.plus.navi.Navigate;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.obvitro.base.App;
import com.obvitro.base.AppDelegate;
import com.obvitro.bus.BusService;
import com.obvitro.extensions.XBundleKt;
import com.obvitro.features.base.R;
import com.obvitro.transition.AbstractTransition;
import com.obvitro.transition.DefaultTransition;
import com.obvitro.transition.TranslucentTransition;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class TransitionDecorator extends ActivityDeco implements DefaultTransition.Listener {

	/**
	 * Type codes given to each DefaultTransition and passed back to onTransition to tell which
	 * window transition is asking for an animator.
	 */
	private static final int EXIT = 1;
	private static final int ENTER = 2;
	private static final int RETURN = 3;
	private static final int REENTER = 4;

	/**
	 * Name suffixes for the saved-state keys: A is the transition used when leaving this activity,
	 * B the one used when entering it.
	 */
	private static final String NAME_TRANSITION_A = "transitionA";
	private static final String NAME_TRANSITION_B = "transitionB";
    private static final String TAG = TransitionDecorator.class.getSimpleName()+".key.";
	/**
	 * Intent extra that carries the transition class to the started activity, where onCreate reads
	 * it into transitionB.
	 */
	private static final String KEY_TRANSITION = TAG+"transition";
	/**
	 * Debounce keys that mark which phase is running; the shared element callbacks peek them.
	 */
	private static final String STATE_POST_CREATE = TAG+"onPostCreate";
	private static final String STATE_BEFORE_FINISH = TAG+"beforeFinishAfterTransition";
	private static final String STATE_REENTER = TAG+"onActivityReenter";
	private static final String STATE_NAVIGATE = TAG+"onNavigate";

	/**
	 * Fallback ids tried as shared elements when transitionA is null or returns no ids; views
	 * absent from the layout or without a transition name are skipped.
	 */
	private static final int[] STATIC_SHARED_VIEWS = new int[]{
		android.R.id.statusBarBackground,
		android.R.id.navigationBarBackground,
		R.id.camera_fab,
		R.id.toolbar
	};

	/**
	 * Keeps only the transition class across saved state and creates the instance lazily on the
	 * first get.
	 */
	private static class TransitionHolder {
		private final Class<? extends AbstractTransition> transitionClass;
		private final String key;
		private AbstractTransition transition;

		private TransitionHolder(Class<? extends AbstractTransition> transitionClass, String name) {
			this.transitionClass = transitionClass;
			this.key = TAG+name;
		}

		/**
		 * Reuses the cached instance, creating it through the no-argument constructor the first
		 * time, and rebinds it to the given activity on every call.
		 */
		AbstractTransition get(BaseActivity baseActivity) {
			if(transition == null) {
				try {
					transition = transitionClass.newInstance();
				} catch (Exception e) { e.printStackTrace(); }
			}
			transition.setActivity(baseActivity);

			return transition;
		}

		/**
		 * A null holder writes nothing, so load later returns null for that name.
		 */
		static void save(Bundle state, TransitionHolder transitionHolder) {
			if(transitionHolder != null) {
				state.putSerializable(transitionHolder.key, transitionHolder.transitionClass);
			}
		}

		/**
		 * Returns null on first creation, when state is null, or when the key was never saved.
		 */
		static TransitionHolder load(Bundle state, String name) {
			String key = TAG+name;
			if(state != null && state.containsKey(key)) {
				Class<? extends AbstractTransition> transitionClass = (Class<? extends AbstractTransition>) state.getSerializable(key);
				return new TransitionHolder(transitionClass, name);
			} else {
				return null;
			}
		}
	}

    private TransitionHolder transitionA;
	private TransitionHolder transitionB;
    private Bus bus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getDecorated().getWindow().setExitTransition(new DefaultTransition(EXIT, this));
		getDecorated().getWindow().setEnterTransition(new DefaultTransition(ENTER, this));
		getDecorated().getWindow().setReenterTransition(new DefaultTransition(REENTER, this));
		getDecorated().getWindow().setReturnTransition(new DefaultTransition(RETURN, this));

		// Restored state wins; the intent extra is read for transitionB only when nothing was
		// saved for it.
		transitionA = TransitionHolder.load(savedInstanceState, NAME_TRANSITION_A);
		transitionB = TransitionHolder.load(savedInstanceState, NAME_TRANSITION_B);

		if(transitionB == null && getDecorated().getIntent() != null) {
			Class<? extends AbstractTransition> transitionClass = (Class<? extends AbstractTransition>) getDecorated().getIntent().getSerializableExtra(KEY_TRANSITION);
			if(transitionClass != null) {
				transitionB = new TransitionHolder(transitionClass, NAME_TRANSITION_B);
			}
		}

		// The enter callback maps elements for transitionB and the exit callback for transitionA.
		getDecorated().setEnterSharedElementCallback(enterSharedElementCallback);
		getDecorated().setExitSharedElementCallback(exitSharedElementCallback);

		if(savedInstanceState == null) {
			PostponeTransition.onPreDraw(getDecorated());
		}
		if(transitionB != null) transitionB.get(getDecorated()).onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Marks the enter phase so enterSharedElementCallback routes to onMapEnterSharedElements.
		Debounce.d(STATE_POST_CREATE, 333L);
		if(transitionB != null) transitionB.get(getDecorated()).onPostCreate(savedInstanceState);
	}

	@Override
	public void beforeFinishAfterTransition() {
		// Marks the finishing phase so enterSharedElementCallback routes to
		// onMapReturnSharedElements.
		Debounce.d(STATE_BEFORE_FINISH, 333L);
		if(transitionB != null) transitionB.get(getDecorated()).beforeFinishAfterTransition();
	}


	@Override
	public void onActivityReenter(int resultCode, Intent data) {
		// On coming back, transitionA, set when this activity navigated away, handles reentry;
		// STATE_REENTER steers exitSharedElementCallback to onMapReenterSharedElements.
		PostponeTransition.onPreDraw(getDecorated());
		Debounce.d(STATE_REENTER, 333L);
		if(transitionA != null) transitionA.get(getDecorated()).onActivityReenter(resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the classes are saved; the instances are rebuilt lazily by get after restore.
		TransitionHolder.save(outState, transitionA);
		TransitionHolder.save(outState, transitionB);
	}

	/**
	 * Detaches this decorator from the four DefaultTransition objects installed in onCreate; the
	 * casts depend on those still being the window's transitions.
	 */
	@Override
	protected void onDestroy() {
		((DefaultTransition)getDecorated().getWindow().getExitTransition()).clearListener();
		((DefaultTransition)getDecorated().getWindow().getEnterTransition()).clearListener();
		((DefaultTransition)getDecorated().getWindow().getReturnTransition()).clearListener();
		((DefaultTransition)getDecorated().getWindow().getReenterTransition()).clearListener();
	}

	/**
	 * Routes that NavigationDecorator runs itself return early. Other routes pick a dialog,
	 * translucent or main intent and then launch with or without a scene transition.
	 */
	@Subscribe
	public void onNavigation(Navigate navigate) {
		final Bundle route = navigate.route();
		AppDelegate app = App.delegate();

		if (NavigationDecorator.shouldFlutter(route, getDecorated())) {
			NavigationDecorator.runFlutter(route, getDecorated());
			return;
		} else if(NavigationDecorator.shouldCTA(route, getDecorated())) {
			NavigationDecorator.runCTA(route, getDecorated());
			return;
		}

		BaseActivity activity = getDecorated();
		// Translucent when the requested class is TranslucentTransition or a subclass of it; a
		// null class counts as opaque.
		boolean translucent = navigate.transitionClass == null ? false : TranslucentTransition.class.isAssignableFrom(navigate.transitionClass);
		Intent intent;
		// Dialog routes take precedence over translucency when the host intent is chosen.
		if (XBundleKt.isDialog(route))
			intent = app.intentDialog(activity);
		else if (translucent)
			intent = app.intentMainTranslucent(activity);
		else
			intent = app.intentMain(activity);

		NavigationDecorator.injectRouterClass(activity, intent, route);
		intent.addFlags(navigate.flags);
		intent.putExtras(route);

		if (XBundleKt.isDialog(route)) {
			// dialogs are launched without a scene transition
			launchNoTransition(intent, navigate.requestCode);
		} else {
			// noTransition or the reveal decorator key skips the scene transition and returns
			// before transitionA is touched, so it keeps its value from the previous navigation.
			if (navigate.noTransition || route.getSerializable("navigate.key.revealDecorator") != null) {
				launchNoTransition(intent, navigate.requestCode);
				return;
			}

			// transitionA is replaced on every animated navigation; a null class clears it, and
			// onTransition then returns null for exit and reenter.
			if(navigate.transitionClass != null) {
				transitionA = new TransitionHolder(navigate.transitionClass, NAME_TRANSITION_A);
				intent.putExtra(KEY_TRANSITION, navigate.transitionClass);
			} else {
				transitionA = null;
			}

			Bundle options;

			// Translucent targets get a scene transition with no shared elements.
			if (translucent) {
				options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();

			} else {
				// Caller-supplied pairs come first, and the elements found below are appended to
				// this same list, which may be navigate.transitions itself.
				ArrayList<Pair<View, String>> elements = (ArrayList<Pair<View, String>>) navigate.transitions;
				if (elements == null) {
					elements = new ArrayList<>();
				}

				// Example: a transitionA returning only the toolbar id makes just the toolbar
				// shared; a null result falls back to STATIC_SHARED_VIEWS.
				int[] transitionIds = transitionA != null ? transitionA.get(getDecorated()).getSharedElementTransitionViewIds() : null;
				if(transitionIds == null) {
					transitionIds = STATIC_SHARED_VIEWS;
				}

				// add shared elements found in the view
				for(int id : transitionIds) {
					final View v = activity.findViewById(id);
					if (v != null && v.getTransitionName() != null) {
						elements.add(Pair.create(v, v.getTransitionName()));
					}
				}

				// add showcase view animation
				final View showCaseView = activity.findViewById(R.id.extras_stub);
				// The extras view counts only once it is no longer a ViewStub and has a non-empty
				// transition name.
				if (showCaseView != null && !(showCaseView instanceof ViewStub) && !TextUtils.isEmpty(showCaseView.getTransitionName())) {
					elements.add(Pair.create(showCaseView, showCaseView.getTransitionName()));
				}

				// Marks navigation so exitSharedElementCallback routes to onMapExitSharedElements
				// when the framework maps the exit elements.
				Debounce.d(STATE_NAVIGATE, 333L);
				options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, elements.toArray(new Pair[elements.size()])).toBundle();
			}

			try {
				// A positive request code starts the activity for a result, while zero or a
				// negative code does a plain start; any launch failure is swallowed.
				if (navigate.requestCode > 0) {
					activity.startActivityForResult(intent, navigate.requestCode, options);
				} else {
					activity.startActivity(intent, options);
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Starts the activity with no scene transition, and overridePendingTransition(0, 0) also
	 * suppresses the window animation.
	 */
	private void launchNoTransition(Intent intent, int requestCode) {
		BaseActivity activity = getDecorated();
		if (requestCode > 0) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
		activity.overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		// Navigation events are handled only while the activity is started; if BusService returns
		// null, nothing registers.
		bus = BusService.get(getDecorated());
		if (bus != null) {
			bus.register(TransitionDecorator.this);
		}
	}

	@Override
	protected void onStop() {
		if (bus != null) {
			bus.unregister(TransitionDecorator.this);
		}
		bus = null;
	}

	@Override
	public Animator onTransition(Transition transition, int transitionType, ViewGroup sceneRoot, View mainView, TransitionValues startState, TransitionValues endState) {

		// transitionA answers EXIT and REENTER, and transitionB answers ENTER and RETURN. Null is
		// returned when the matching holder is absent or the type is not handled.
		if(transitionA != null) {
			if (transitionType == EXIT) {
				return transitionA.get(getDecorated()).onExit(transition, sceneRoot, mainView, startState, endState);
			}
			if (transitionType == REENTER) {
				return transitionA.get(getDecorated()).onReenter(transition, sceneRoot, mainView, startState, endState);
			}
		}

		if(transitionB != null) {
			switch (transitionType) {
				case ENTER:
					return transitionB.get(getDecorated()).onEnter(transition, sceneRoot, mainView, startState, endState);
				case RETURN:
					return transitionB.get(getDecorated()).onReturn(transition, sceneRoot, mainView, startState, endState);
			}
		}

        return null;
	}

	private SharedElementCallback enterSharedElementCallback = new SharedElementCallback() {
		public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
			if(transitionB == null) return;

			// The post-create marker means entering and the finish marker means returning; with
			// neither marker active, the mapping is left unchanged.
			if(Debounce.peek(STATE_POST_CREATE)) {
				transitionB.get(getDecorated()).onMapEnterSharedElements(names, sharedElements);
			} else if(Debounce.peek(STATE_BEFORE_FINISH)) {
				transitionB.get(getDecorated()).onMapReturnSharedElements(names, sharedElements);
			}
		}
	};

	private SharedElementCallback exitSharedElementCallback = new SharedElementCallback() {
		@Override
		public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
			if(transitionA == null) return;

			// The navigate marker means exiting and the reenter marker means coming back; with
			// neither marker active, the mapping is left unchanged.
			if(Debounce.peek(STATE_NAVIGATE)) {
				transitionA.get(getDecorated()).onMapExitSharedElements(names, sharedElements);
			} else if(Debounce.peek(STATE_REENTER)) {
				transitionA.get(getDecorated()).onMapReenterSharedElements(names, sharedElements);
			}
		}
	};
}
