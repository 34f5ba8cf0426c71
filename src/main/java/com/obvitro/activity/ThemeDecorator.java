/*
 * Applies the style resource ids listed in the launching intent to the activity theme, in list
 * order.
 */
package com.obvitro.activity;

import android.content.res.Resources;

import java.util.ArrayList;

public class ThemeDecorator extends ActivityDeco
{
	/**
	 * The key is the canonical class name with "styleIds" appended directly, without a separator.
	 */
	public static final String KEY_STYLE_IDS = ThemeDecorator.class.getCanonicalName()+"styleIds";
	
	@Override
    public void applyTheme(Resources.Theme theme)
    {
		if(getDecorated().getIntent() == null)
			return;
    	
    	ArrayList<Integer> styleIds = getDecorated().getIntent().getIntegerArrayListExtra(KEY_STYLE_IDS);
    	
    	if(styleIds != null && styleIds.size() > 0)
    	{
    		int styleId;
    		for (int i = 0, stylesNumber = styleIds.size(); i < stylesNumber; i++)
    		{
    			styleId = styleIds.get(i);
    			// Force is true, so each style overrides attributes already set by the base theme
    			// and by earlier styles in the list.
    			theme.applyStyle(styleId, true);
    		}
    	}
    }
}
