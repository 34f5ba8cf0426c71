/*
 * Applies one of a fixed set of named colour filters, with an intensity, as a RenderScript effect
 * in a single pass from allocIn to allocOut. A name maps to an index by its position in
 * orderedIDs, and the script receives that index; index -1 means no filter and disables the
 * effect.
 */
package com.obvitro.filters;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.cybetor.obvitro.plus.ScriptC_EEFilters;
import com.obvitro.sdk.Transformation;

import java.util.ArrayList;

public class RS_EEFilter extends AbstractRsEffect {

	/**
	 * A name's position here is the filter index sent to the script, so reordering changes which
	 * filter each name selects.
	 */
	private static final ArrayList<String>	orderedIDs	= new ArrayList<String>();
	static {
		orderedIDs.add("steph");
		orderedIDs.add("ailine");
		orderedIDs.add("boost");
		orderedIDs.add("food p");
		orderedIDs.add("sting");
		orderedIDs.add("earlgrey");
		orderedIDs.add("vanilla");
		orderedIDs.add("gee09");
		orderedIDs.add("dani");
		orderedIDs.add("kross");
		orderedIDs.add("wintage");
		orderedIDs.add("clara");
		orderedIDs.add("film");
		orderedIDs.add("eva");
		orderedIDs.add("capa");
		orderedIDs.add("don");
		orderedIDs.add("ansel");
		orderedIDs.add("bright");
		orderedIDs.add("noir");
		orderedIDs.add("orange");
		orderedIDs.add("punch");
		orderedIDs.add("street");
		orderedIDs.add("wash");
		orderedIDs.add("yellow");
	}

	ScriptC_EEFilters	eeFilters;
	float				intensity		= 1f;
	int					filter_index	= -1;

	@Override
	void createScript(RenderScript rs) {
		eeFilters = new ScriptC_EEFilters(rs);
		// The effect starts disabled until a filter index is set.
		setEnabled(false);
	}

	@Override
	void execute(Allocation allocIn, Allocation allocTmp, Allocation allocOut) {
		eeFilters.forEach_root(allocIn, allocOut);
	}

	@Override
	void prepareParams(Context context) {
		eeFilters.set_intensity(intensity);
		eeFilters.set_filter_index(filter_index);
	}

	// public transformation API
	public void setIntensity(float intensity) {
		this.intensity = intensity;
		invalidateParameters();
	}

	// public transformation API
	public void setFilterIndex(int filter_index) {
		// Only -1 disables; any other value enables the effect, even one beyond the list.
		setEnabled(filter_index != -1);
		this.filter_index = filter_index;
		invalidateParameters();
	}

	// public transformation API
	public void setTransformation(Transformation t) {
		if (t == null) {
			setEnabled(false);
		} else {
			// An unknown name gives -1 from indexOf, which disables the filter.
			int index = methodIndexFromName(t.name);
			setFilterIndex(index);
			// Intensity stays unchanged when no parameter is given.
			if (t.params != null && t.params.size() > 0) {
				setIntensity(t.params.get(0).floatValue());
			}
		}
	}

	// public transformation API
	public Transformation getTransformation() {
		Transformation t = new Transformation();
		// Index -1 gives the name "original" and an empty parameter list.
		t.name = nameFromMethodIndex(filter_index);
		t.type = "filter";
		t.params = new ArrayList<Double>();
		if (filter_index >= 0) {
			t.params.add((double) intensity);
		}
		return t;
	}

	public static int methodIndexFromName(String name) {
		return orderedIDs.indexOf(name);
	}

	public static String nameFromMethodIndex(int index) {
		if (index >= 0 && index < orderedIDs.size()) {
			return orderedIDs.get(index);
		}
		return "original";
	}

	public static int methodCount() {
		return orderedIDs.size();
	}
}
