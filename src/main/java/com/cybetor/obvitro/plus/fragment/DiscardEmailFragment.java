/*
 * Shows a two-button dialog over the seller email screen and, on discard, closes that screen.
 * ButterKnife binds the click handler when the view is created and unbinds it when the view is
 * destroyed. To close the screen, discard first looks up the ChangeSellerEmailDecorator through
 * the activity's presenter service and lets it finish. It finishes the activity directly only when
 * that lookup gives nothing.
 */
package com.cybetor.obvitro.plus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.decorator.ChangeSellerEmailDecorator;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

/**
 * Asks whether to leave the seller email screen without saving the edited email. Discard leaves
 * the screen, cancel stays on it.
 */
public class DiscardEmailFragment extends DialogFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so a view that is rebuilt later gets a
     * fresh binding.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The title must be removed before any content is set, which is why this happens
            // before the layout is inflated.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_discard_email, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view being destroyed when the bind never ran.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @OnClick({R.id.btn_discard, R.id.btn_cancel})
    public void onClick(View view) {
        // Both buttons close the dialog. Allowing state loss keeps a tap that comes after the
        // state was saved from throwing.
        dismissAllowingStateLoss();
        // Cancel stops here and leaves the email screen open.
        if (view.getId() != R.id.btn_discard) return;

        ChangeSellerEmailDecorator decorator = findDecorator();
        // The decorator is given the chance to finish the screen its own way. The activity is
        // finished directly only when no decorator was found.
        if (decorator != null) {
            decorator.finish();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private ChangeSellerEmailDecorator findDecorator() {
        try {
            // Any failure here, such as a missing activity, a missing presenter service or an
            // unexpected type, is caught below and gives null.
            Presenter presenter = (Presenter) getActivity().getSystemService(BasePresenter.PRESENTER_SERVICE);
            return (ChangeSellerEmailDecorator) presenter.getDecorators().getFirstDecoratorOfType(ChangeSellerEmailDecorator.class);
        } catch (Throwable t) {
            com.obvitro.base.App.delegate().onSafeCalled(t);
            return null;
        }
    }
}
