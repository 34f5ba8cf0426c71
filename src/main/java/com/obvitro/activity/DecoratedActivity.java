/*
 * Activity whose behaviour comes from a set of ActivityDecorators built from a Builder. bind
 * builds the set and attaches it to this activity. Each lifecycle and result callback then runs
 * the BaseActivity logic through super first and forwards to the decorators afterwards. As a
 * result, bus events such as OnPause are posted before any decorator sees the same callback.
 */
package com.obvitro.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.obvitro.decorator.base_classes.AbstractDecorators;

import java.io.Serializable;

public class DecoratedActivity extends BaseActivity
{
	private
	ActivityDecorators decorators;

	final
	public ActivityDecorators getDecorators()
	{
		return decorators;
	}

	/**
	 * A failure in build or bind is printed and swallowed, and decorators keeps its previous
	 * value, which is null if bind had not succeeded before.
	 */
	final
	public void bind(AbstractDecorators.Builder decoratorsBuilder)
	{
		try {
			decorators = (ActivityDecorators) decoratorsBuilder.build();
			decorators.bind(this);
		} catch (Exception e) {e.printStackTrace();}
	}

	final
	public void unbind()
	{
		decorators.unbind();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// decorators is used here without a null check, so bind must have completed before
		// onCreate runs.
		super.onCreate(savedInstanceState);
		decorators.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		decorators.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		decorators.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		decorators.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		decorators.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		decorators.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		decorators.onDestroy();
	}

	public boolean showPopup() {
		return decorators.showPopup();
	}

	public boolean backPressed()
	{
		return decorators.backPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		decorators.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		decorators.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityReenter(int resultCode, Intent data) {
		super.onActivityReenter(resultCode, data);
		decorators.onActivityReenter(resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		decorators.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void beforeFinishAfterTransition()
	{
		decorators.beforeFinishAfterTransition();
	}

	public void applyTheme(Resources.Theme theme)
	{
		decorators.applyTheme(theme);
	}

	/**
	 * Recovers a builder that was stored as a Serializable, for example an intent extra, by
	 * casting it; null passes through as null, and any other type throws ClassCastException.
	 */
	public static
	AbstractDecorators.Builder<BaseActivity, ActivityDeco> getBuilder(Serializable bundleMember)
	{
		return (AbstractDecorators.Builder)bundleMember;
	}

	public static class Builder extends AbstractDecorators.Builder<BaseActivity, ActivityDeco>
	{
		public Builder()
		{
			// Passes ActivityDecorators.class, the type that bind casts the result of build() to.
			super(ActivityDecorators.class);
		}

        @Override
        final public Builder copy() {
            Builder copy = new Builder();
            copyTo(copy);
            return copy;
        }
	}
}
