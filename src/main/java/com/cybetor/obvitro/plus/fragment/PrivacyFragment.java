/*
 * Full-screen dialog that shows the privacy policy from an app asset in a scrolling TextView,
 * under a toolbar whose back arrow dismisses it. readTxt picks the asset from the default locale
 * and reads it whole on the UI thread during onCreateView.
 */
package com.cybetor.obvitro.plus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cybetor.obvitro.plus.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class PrivacyFragment extends DialogFragment implements View.OnClickListener
{
    public static final String TAG = "PrivacyFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.activity_generic_toolbar_content, container, false);

        // fillViewport stretches the text view to the full height even when the text is short.
        ScrollView sv = new ScrollView(getActivity());
        sv.setFillViewport(true);

        TextView tv = new TextView(getActivity());
        int pad = getResources().getDimensionPixelSize(R.dimen.margin_big);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextColor(getResources().getColor(R.color.colorTextPrimary));
        tv.setText(readTxt());
        sv.addView(tv);

        ((ViewGroup) v.findViewById(R.id.content)).addView(sv);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.obvitro_privacy_policy);
        Context ctx = toolbar.getContext();
        toolbar.setNavigationIcon(VectorDrawableCompat.create(ctx.getResources(), R.drawable.vc_back_arrow, ctx.getTheme()));
        toolbar.setNavigationOnClickListener(this);
        return v;
    }

    private String readTxt()
    {
        try
        {
            String lang = Locale.getDefault().toString().toLowerCase();
            String filename;
            // For example, "zh_CN" becomes "zh_cn" and gets the simplified file, "zh_TW" gets the
            // traditional file, and "en_US" gets the English one.
            if (lang.contains("zh"))
            {
                // lang = zh_tw, zh_cn, zh
                // cn = Mainland China
                if (lang.contains("cn")) filename = "privacy_cn_simp.txt";
                else filename = "privacy_cn_trad.txt";
            }
            else //  all other languages use the english version
                filename = "privacy_en.txt";


            InputStream is = getActivity().getAssets().open(filename);
            ByteArrayOutputStream byt = new ByteArrayOutputStream();
            int ch;
            // Copies the asset byte by byte into memory; toString then decodes it with the
            // platform default charset.
            for (ch = is.read(); ch != -1; ch = is.read())
                byt.write(ch);
            is.close();
            return byt.toString();
        }
        catch (IOException e)
        {
            // Any I/O error leaves an empty page instead of a crash.
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        // The only view that registers this listener is the toolbar's navigation button.
        dismiss();
    }
}
