/*
 * Base WrapAdapter view factory that inflates a fixed layout, binds the subclass's Butter Knife
 * fields to it, then hands the view to onCreated. The factory holds one binding at a time, so its
 * bound fields always refer to the most recently created view.
 */
package com.obvitro.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

public abstract class ResourceViewFactory extends WrapAdapter.ViewFactory {

    final @LayoutRes int resourceId;
    Unbinder unbinder;

    public ResourceViewFactory(@LayoutRes int id) {
        resourceId = id;
    }

    @Override
    protected @NonNull
    View create(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);

        if(unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        unbinder = ButterKnife.bind(this, v);

        onCreated(v);
        return v;
    }

    protected abstract void onCreated(View view);

    public void unbind() {
        if(unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
