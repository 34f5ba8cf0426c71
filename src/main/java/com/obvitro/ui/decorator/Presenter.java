/*
 * Presenter that passes its lifecycle and screen callbacks on to a Decorators instance built from
 * a serializable AbstractDecorators.Builder. decorators is null until bind succeeds, so bind must
 * come before any other callback. Each lifecycle override calls the superclass first and then the
 * decorators; the other methods delegate and return the decorators' result.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.decorator.base_classes.AbstractDecorators;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;

import java.io.Serializable;

import mortar.MortarScope;

public class Presenter extends BasePresenter {

    private Decorators decorators;

    public Presenter(Bundle bundle) {
        super(bundle);
    }

    public final Decorators getDecorators() {
        return decorators;
    }

    public final void bind(AbstractDecorators.Builder builder) {
        try {
            // The cast holds because Builder passes Decorators.class as the type to build;
            // bind(this) links the decorators back to this presenter.
            decorators = (Decorators)builder.build();
            decorators.bind(this);
        }
        catch (Exception e) {
            // A failure is only printed; if build succeeded but bind threw, decorators is still
            // set.
            e.printStackTrace();
        }
    }

    public final void unbind() {
        // Calling this before a successful bind throws because decorators is null.
        decorators.unbind();
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        decorators.onEnterScope(scope);
    }

    @Override
    protected void onExitScope() {
        super.onExitScope();
        decorators.onExitScope();
    }

    @Override
    protected void onLoad(Bundle bundle) {
        super.onLoad(bundle);
        decorators.onLoad(bundle);
    }

    @Override
    protected void onSave(Bundle bundle) {
        super.onSave(bundle);
        decorators.onSave(bundle);
    }

    @Override
    public void onTakeView(View rootView, Bundle savedInstanceState) {
        super.onTakeView(rootView, savedInstanceState);
        decorators.onTakeView(rootView, savedInstanceState);
    }

    @Override
    public void onDropView(View rootView) {
        super.onDropView(rootView);
        decorators.onDropView(rootView);
    }

    public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter adapter) {
        decorators.setupRecycler(recyclerView, wrapAdapter, adapter);
    }

    public void onDropRecycler() {
        decorators.onDropRecycler();
    }

    public void onNewTitle(CharSequence newTitle) {
        decorators.onNewTitle(newTitle);
    }

    public int getLayoutId() {
        return decorators.getLayoutId();
    }

    public void onViewInflated(View rootView) {
        decorators.onViewInflated(rootView);
    }

    public void onPageSelected(int pos, int total) {
        decorators.onPageSelected(pos, total);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        decorators.onActivityResult(requestCode, resultCode, data);
    }

    public String getTrackPageName() {
        String ret = decorators.getTrackPageName();
        return ret != null? ret : null;
    }

    int getThemeRes() {
        return decorators.getThemeRes();
    }

    public Object getFABData() {
        Object ret = decorators.getFABData();
        return ret != null? ret : null;
    }

    public boolean onBackPressed() {
        return decorators.onBackPressed();
    }

    public void onVisibilityChanged(int visibility) {
        decorators.onVisibilityChanged(visibility);
    }

    public RecyclerView.Adapter getAdapter(Context context) {
        RecyclerView.Adapter ret = decorators.getAdapter(context);
        return ret != null? ret : null;
    }

    public GenericContextFactory getContextFactory() {
        GenericContextFactory ret = decorators.getContextFactory();
        return ret != null? ret : null;
    }

    public RecyclerView.LayoutManager getLayoutManager(RecyclerView recyclerView) {
        RecyclerView.LayoutManager ret = decorators.getLayoutManager(recyclerView);
        return ret != null? ret : null;
    }

    public static AbstractDecorators.Builder<BasePresenter, Deco> getBuilder(Serializable bundle) {
        // Unchecked cast: the Serializable passed in must be such a builder, otherwise a
        // ClassCastException is thrown.
        return (AbstractDecorators.Builder<BasePresenter, Deco>)bundle;
    }

    /**
     * Fixes Decorators as the type to build; copy fills a new Builder through copyTo so the copy
     * builds the same type.
     */
    public static class Builder extends AbstractDecorators.Builder<BasePresenter, Deco> {
        public Builder() {super(Decorators.class);}
        @Override
        public final Builder copy() {
            Builder builder = new Builder();
            copyTo(builder);
            return builder;
        }
    }
}
