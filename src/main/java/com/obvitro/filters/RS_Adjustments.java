/*
 * Applies a chain of photo adjustments as one RenderScript effect: optional histogram-based auto
 * enhance, unsharp-mask sharpening, a combined colour pass (contrast, exposure, saturation,
 * temperature, shadows/highlights, fade), film grain and a vignette. Callers turn steps on and set
 * values by string key through setEnabled and setValue, or pass a list of "adjustment"
 * Transformation objects, and each change calls invalidateParameters. prepareParams copies the
 * fields into the scripts, and execute then moves the image from allocIn to allocOut, using
 * allocTmp for the blurred copy. createScript must run first because it builds every script the
 * other methods use, and the histogram and grain overlay are built lazily on first use and then
 * kept.
 */
package com.obvitro.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Float2;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.ScriptC_Adjustments;
import com.cybetor.obvitro.plus.ScriptC_AdjustmentsGrain;
import com.cybetor.obvitro.plus.ScriptC_Autoenhance;
import com.cybetor.obvitro.plus.ScriptC_Blur;
import com.cybetor.obvitro.plus.ScriptC_FastUnsharpMask;
import com.cybetor.obvitro.plus.ScriptC_Histogram;
import com.cybetor.obvitro.plus.ScriptC_JensVignette;
import com.obvitro.sdk.Transformation;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class RS_Adjustments extends AbstractRsEffect {

	// keys for all af the adjustments we support
	public static final String	CONTRAST			= "contrast";
	public static final String	EXPOSURE			= "exposure";
	public static final String	HIGHLIGHTS			= "highlights";
	public static final String	SHADOWS				= "shadows";
	public static final String	SATURATION			= "saturation";
	public static final String	TEMPERATURE			= "temperature";
	public static final String	VIGNETTE			= "vignette";
	public static final String	SHARPEN				= "sharpen";
	public static final String	FADE				= "fade";
	public static final String	GRAIN				= "grain";
	public static final String	AUTO_ENHANCE		= "auto-enhance";

	/**
	 * The order of this list is the order in which getTransformations reports enabled steps; every
	 * key except AUTO_ENHANCE also has a value accepted by setValue.
	 */
	public static ArrayList<String>		SUPPORTED_ADJUSTMENTS = new ArrayList<String>();

	static {
		SUPPORTED_ADJUSTMENTS.addAll(Arrays.asList(new String[]{
				CONTRAST,
				EXPOSURE,
				SATURATION,
				TEMPERATURE,
				HIGHLIGHTS,
				SHADOWS,
				SHARPEN,
				VIGNETTE,
				FADE,
				GRAIN,
				AUTO_ENHANCE
		}));
	}

	// fields for the clarification related adjustment steps
	ScriptC_Adjustments adjustments;
	/**
	 * Each enabled flag pairs with a value. The value is kept while its step is disabled, and
	 * prepareParams sends both to the scripts.
	 */
	boolean		contrastEnabled		 = false;
	float		contrastValue;
	boolean		exposureEnabled		 = false;
	float		exposureValue;
	boolean		saturationEnabled	 = false;
	float		saturationValue;
	boolean		temperatureEnabled	 = false;
	float		temperatureValue;
	boolean		shadowsEnabled		 = false;
	float		shadowsValue		 = 0f;
	boolean		highlightsEnabled	 = false;
	float		highlightsValue;
	boolean		fadeEnabled			 = false;
	float		fadeValue			 = 0f;

	//for grain
	boolean		grainEnabled 		 = false;
	float		grainValue	 		 = 0;
	ScriptC_AdjustmentsGrain		grain;
	Allocation		grainOverlay;
	Context app;

	public static final String GRAIN_ASSET = "grain_1024x768.jpg";
	public static final int GRAIN_W = 1024;
	public static final int GRAIN_H = 768;
	
	// fields for blur and other sharpening stuff
	// use the intrinsic blur when we can. Otherwise fall back to workaround code
	public static final float	EXTRA_USM			= 0.15f;// extra USM boost applied when autoenhance is on
	/**
	 * createScript builds only one of blur and sysBlur, chosen by BLUR_WORKAROUND; the other stays
	 * null.
	 */
	ScriptC_Blur 				blur;
	ScriptIntrinsicBlur 		sysBlur;
	ScriptC_FastUnsharpMask			usm;
	boolean						usmEnabled			= false;
	float						usmValue;

	// fields for the vignette
	ScriptC_JensVignette vignette;
	boolean vignetteEnabled 	= false;
	float vignetteValue 		= 0;

	// ----------------------------------------- autoenhance
	ScriptC_Histogram 	histogram;
	Allocation 			histogramSums;
	Allocation 			histogramSum;
	int 				histogramSteps	    = 2;// how many times we partition the image vertically
	/**
	 * Per-intensity pixel counts, filled once from histogramSum; only the first and last non-zero
	 * bins are used.
	 */
	int[] 				histogramData 		= new int[256];
	/**
	 * Restricts pass1 to x = 0, so it runs once per row of histogramSums, with one row per band.
	 */
	Script.LaunchOptions histogramPass1Options;
	/**
	 * These defaults survive when the histogram has no non-zero bin.
	 */
	int 				histMinIntensity 	= 0;
	int 				histMaxIntensity	= 255;
	ScriptC_Autoenhance autoenhance;
	boolean 			autoenhanceEnabled	= false;

	// context
	RenderScript rs;

	/**
	 * True only on API 18 with an ARM ABI; in that case the ScriptC_Blur script replaces the
	 * intrinsic blur.
	 */
	private static final boolean BLUR_WORKAROUND =
			Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2
					&& Build.CPU_ABI.contains("arm");

	/**
	 * When true, execute skips the grain step.
	 */
	private boolean previewMode = false;

	public RS_Adjustments() {
		super();
	}

	/**
	 * Prepares the adjustments RenderScripts
	 */
	@Override
	void createScript(RenderScript rs) {
		// Kept so that lazyPrepareHistogram and lazyPrepareGrain can create allocations later.
		this.rs = rs;

		if (BLUR_WORKAROUND) {
			blur = new ScriptC_Blur(rs);
		}
		else {
			// The radius is fixed at 4 for the life of the effect; execute only changes the input.
			sysBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			sysBlur.setRadius(4);
		}
		usm = new ScriptC_FastUnsharpMask(rs);
		vignette = new ScriptC_JensVignette(rs);
		adjustments = new ScriptC_Adjustments(rs);
		grain = new ScriptC_AdjustmentsGrain(rs);
		histogram = new ScriptC_Histogram(rs);
		autoenhance = new ScriptC_Autoenhance(rs);
	}

	/**
	 * Executes the adjustments RenderScripts, with every enabled step
	 */
	@Override
	void execute(Allocation allocIn, Allocation allocTmp, Allocation allocOut) {
		// Auto enhance reads allocIn and writes allocOut, so every later step has to read
		// allocOut.
		if (autoenhanceEnabled) {
			lazyPrepareHistogram();
			autoenhance.forEach_root(allocIn, allocOut);
		}

		if (usmEnabled || autoenhanceEnabled) {
			// Sharpening reads the auto-enhanced image when that step ran, and the untouched input
			// otherwise; with auto enhance on, source and destination are both allocOut.
			Allocation tempIn = autoenhanceEnabled ? allocOut : allocIn;
			if (BLUR_WORKAROUND) {
				// The custom blur takes its source and size as globals, set before each launch
				// because tempIn depends on autoenhanceEnabled.
				blur.set_gIn(tempIn);
				blur.set_width(tempIn.getType().getX());
				blur.set_height(tempIn.getType().getY());
				blur.forEach_root(tempIn, allocTmp);
			} else {
				sysBlur.setInput(tempIn);
				sysBlur.forEach(allocTmp);
			}

			usm.set_gBlurredInput(allocTmp);
			// With sharpen off and auto enhance on, this pass runs at intensity 1 (set in
			// prepareParams) plus 0.15 extra.
			usm.set_extraintensity(autoenhanceEnabled? EXTRA_USM : 0);
			usm.forEach_root(tempIn, allocOut);
		}
		// The colour pass always runs. It reads allocIn only when no earlier step wrote allocOut,
		// so after this line allocOut holds the newest result.
		adjustments.forEach_root(!usmEnabled && !autoenhanceEnabled ? allocIn : allocOut, allocOut);
		if(grainEnabled && !previewMode){
			lazyPrepareGrain(allocIn);
			// A failed overlay load leaves grainOverlay null, so grain is skipped for this run and
			// the load is tried again on the next run.
			if(grainOverlay != null) grain.forEach_root(allocOut, allocOut);//do it in place
		}
		if(vignetteEnabled){
			// vignette is designed to be used as a last step
			// just pass on the original texture size. seems to be the easiest way
			// because texSize is just the height & width of the overlay
			vignette.set_texSize(new Float2(allocIn.getType().getX(), allocIn.getType().getY()));
			vignette.set_gInput(allocOut);
			vignette.forEach_vignette(allocOut);
		}
	}

	/**
	 * Finds, once per effect instance, the lowest and highest intensity present in the parent
	 * processor's original image, not in execute's input, so edits do not move the bounds. pass1
	 * fills one 256-bin row per band of image rows, pass2 writes the 256-bin result into
	 * histogramSum, and the two bounds go to the auto enhance script.
	 */
	private void lazyPrepareHistogram() {
		// A non-null histogramSums means the work is done, so the bounds are never recomputed.
		if(histogramSums != null) return;
		Allocation allocOriginal = ((RsEffectProcessor)getParent()).getAllocOriginal();
		histogram.set_gSteps(histogramSteps);
		// This is integer division: a height of 1001 with 2 steps gives a step of 500 rows.
		histogram.set_gStep(allocOriginal.getType().getY() / histogramSteps); // yes, this could be better if the image's y is a multiple of step
		Type.Builder builder = new Type.Builder(rs, Element.I32(rs));
		builder.setX(256).setY(histogramSteps);
		Type type = builder.create();
		histogramSums = Allocation.createTyped(rs, type);

		histogramSum = Allocation.createSized(rs, Element.I32(rs), 256);

		histogram.set_gSums(histogramSums);
		histogram.set_gSum(histogramSum);

		histogramPass1Options = new Script.LaunchOptions();
		histogramPass1Options.setX(0, 1);
		histogram.set_gWidth(allocOriginal.getType().getX());
		histogram.set_gHeight(allocOriginal.getType().getY());
		histogram.set_gSrc(allocOriginal);
		histogram.forEach_pass1(histogramSums, histogramPass1Options);
		histogram.forEach_pass2(histogramSum);

		histogram.get_gSum().copyTo(histogramData);
		// Scans from the dark end for the first non-zero bin. For example, zero counts for 0 to 11
		// and a count at 12 give a minimum of 12.
		for(int i=0; i<=255; i++) {
			if(histogramData[i] > 0) {
				histMinIntensity = i;
				break;
			}
		}
		// Same scan from the bright end. If every bin is zero, the bounds keep their defaults of 0
		// and 255.
		for(int i=255; i>=0; i--) {
			if(histogramData[i] > 0) {
				histMaxIntensity = i;
				break;
			}
		}

		autoenhance.set_maxIntensity(histMaxIntensity);
		autoenhance.set_minIntensity(histMinIntensity);
	}

	/**
	 * Loads the grain texture into grainOverlay once and gives the grain script the loaded
	 * allocation's own dimensions. Any exception is swallowed and leaves grainOverlay null for the
	 * next attempt.
	 */
	private void lazyPrepareGrain(Allocation input){
		if(grainOverlay != null) return;
		//TODO: apply one of the tricks to not load unnecessary data
		//GrainTranslate pattern should be set so the texture does not analize unnecessary data
		try {
			Bitmap bmp = loadGrainOverlayBitmap(Math.min(input.getType().getX(), GRAIN_W), Math.min(input.getType().getX(), GRAIN_H));
			grainOverlay = Allocation.createFromBitmap(rs, bmp);
			grain.set_gOverlayImage(grainOverlay);
			grain.set_overlayWidth(grainOverlay.getType().getX());
			grain.set_overlayHeight(grainOverlay.getType().getY());
		}
		catch (Exception e){}
	}

	/**
	 * Clamps the size to 1024 by 768, so 2000 by 500 becomes 1024 by 500, then loads the asset
	 * through Picasso's blocking get(). Returns null when loading throws IOException.
	 */
	public static Bitmap loadGrainOverlayBitmap(int w, int h){
		w = Math.min(w, GRAIN_W);
		h = Math.min(h, GRAIN_H);
		try {
			return Picasso.get().load("file:///android_asset/" + GRAIN_ASSET).resize(w, h).get();
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Setters only change fields and call invalidateParameters; the scripts see new values only
	 * once this method has run.
	 */
	@Override
	void prepareParams(Context context) {
		// prepare all the valid adjustments
		adjustments.set_contrastEnabled(contrastEnabled);
		adjustments.set_contrastValue(contrastValue);
		adjustments.set_exposureEnabled(exposureEnabled);
		adjustments.set_exposureValue(exposureValue);
		adjustments.set_saturationEnabled(saturationEnabled);
		adjustments.set_saturationValue(saturationValue);
		adjustments.set_temperatureEnabled(temperatureEnabled);
		adjustments.set_temperatureValue(temperatureValue);
		adjustments.set_shadowsHighlightsEnabled(highlightsEnabled || shadowsEnabled);
		// Shadows and highlights share one enable flag in the script, so a disabled side is sent
		// as 1 for highlights or 0 for shadows instead of its stored value.
		adjustments.set_highlightsValue(highlightsEnabled? highlightsValue : 1f);
		adjustments.set_shadowsValue(shadowsEnabled? shadowsValue : 0f);
		adjustments.set_fadeValue(fadeValue);
		adjustments.set_fadeEnabled(fadeEnabled);

		grain.set_grainValue(grainValue);
		grain.set_grainEnabled(grainEnabled);
		if(grainEnabled){
			app = context.getApplicationContext();
		}

		// The vignette value is sent even when the vignette is disabled; execute decides whether
		// that step runs.
		vignette.set_intensity(vignetteValue);

		// When sharpen is off, this 1 is still used by the auto enhance sharpening pass.
		usm.set_intensity(usmEnabled? usmValue : 1);
	}

	public void setPreviewMode(boolean mode){
		previewMode = mode;
	}

	/**
	 * Enables or disables an adjustment step.
	 * Adjustment keys are described above
	 */
	public void setEnabled(String key, boolean enabled) {
		// An unknown key changes no flag, but the group enable state is still recomputed and
		// parameters are invalidated.
		if(CONTRAST.equals(key)) {
			contrastEnabled = enabled;
		} else if(EXPOSURE.equals(key)) {
			exposureEnabled = enabled;
		} else if(SATURATION.equals(key)) {
			saturationEnabled = enabled;
		} else if(TEMPERATURE.equals(key)) {
			temperatureEnabled = enabled;
		} else if(SHADOWS.equals(key)) {
			shadowsEnabled = enabled;
		} else if(HIGHLIGHTS.equals(key)) {
			highlightsEnabled = enabled;
		} else if(VIGNETTE.equals(key)) {
			vignetteEnabled = enabled;
		} else if(SHARPEN.equals(key)) {
			usmEnabled = enabled;
		} else if(FADE.equals(key)) {
			fadeEnabled = enabled;
		} else if(GRAIN.equals(key)){
			grainEnabled = enabled;
		} else if(AUTO_ENHANCE.equals(key)) {
			autoenhanceEnabled = enabled;
		}

		// whenever something is enabled, we enable the parent script group as well, so the processor executes us
		// when all of our things are disabled, we disable the parent group as well, so the processor will not call execute
		setEnabled(autoenhanceEnabled || vignetteEnabled || usmEnabled
				|| grainEnabled || adjustmentsEnabled());

		invalidateParameters();
	}

	/**
	 * @return Whether an adjustment step is enabled or not.
	 * Adjustment keys are described above
	 */
	public boolean isEnabled(String key) {
		if(CONTRAST.equals(key)) {
			return contrastEnabled;
		} else if(EXPOSURE.equals(key)) {
			return exposureEnabled;
		} else if(SATURATION.equals(key)) {
			return saturationEnabled;
		} else if(TEMPERATURE.equals(key)) {
			return temperatureEnabled;
		} else if(SHADOWS.equals(key)) {
			return shadowsEnabled;
		} else if(HIGHLIGHTS.equals(key)) {
			return highlightsEnabled;
		} else if(VIGNETTE.equals(key)) {
			return vignetteEnabled;
		} else if(SHARPEN.equals(key)) {
			return usmEnabled;
		} else if(FADE.equals(key)) {
			return fadeEnabled;
		} else if(GRAIN.equals(key)){
			return grainEnabled;
		} else if(AUTO_ENHANCE.equals(key)) {
			return autoenhanceEnabled;
		}
		return false;
	}

	/**
	 * Sets the value for an adjustment key.
	 * Adjustment keys are described above
	 */
	public void setValue(String key, float value) {
		// AUTO_ENHANCE has no value, and unknown keys are ignored; parameters are invalidated
		// either way.
		if(CONTRAST.equals(key)) {
			contrastValue = value;
		} else if(EXPOSURE.equals(key)) {
			exposureValue = value;
		} else if(SATURATION.equals(key)) {
			saturationValue = value;
		} else if(TEMPERATURE.equals(key)) {
			temperatureValue = value;
		} else if(SHADOWS.equals(key)) {
			shadowsValue = value;
		} else if(HIGHLIGHTS.equals(key)) {
			highlightsValue = value;
		} else if(VIGNETTE.equals(key)) {
			vignetteValue = value;
		} else if(SHARPEN.equals(key)) {
			usmValue = value;
		} else if(FADE.equals(key)) {
			fadeValue = value;
		} else if(GRAIN.equals(key)){
			grainValue = value;
		}

		invalidateParameters();
	}

	/**
	 * @return A value of an adjustment key.
	 * Adjustment keys are described above
	 */
	public float getValue(String key) {
		if(CONTRAST.equals(key)) {
			return contrastValue;
		} else if(EXPOSURE.equals(key)) {
			return exposureValue;
		} else if(SATURATION.equals(key)) {
			return saturationValue;
		} else if(TEMPERATURE.equals(key)) {
			return temperatureValue;
		} else if(SHADOWS.equals(key)) {
			return shadowsValue;
		} else if(HIGHLIGHTS.equals(key)) {
			return highlightsValue;
		} else if(VIGNETTE.equals(key)) {
			return vignetteValue;
		} else if(SHARPEN.equals(key)) {
			return usmValue;
		} else if(FADE.equals(key)) {
			return fadeValue;
		} else if(GRAIN.equals(key)){
			return grainValue;
		} else if(AUTO_ENHANCE.equals(key)) {
			// Auto enhance stores no value, so its state is reported as 1 or 0.
			return autoenhanceEnabled ? 1 : 0;
		}
		// NaN marks an unknown key; setTransformations skips NaN values.
		return Float.NaN;
	}

	/**
	 * @return true if at least one color adjustment step is enabled
	 */
	public boolean adjustmentsEnabled() {
		// Before createScript, adjustments is null and this returns false, so at that point
		// setEnabled counts only the other steps.
		return adjustments != null && (contrastEnabled || exposureEnabled
				|| saturationEnabled || temperatureEnabled
				|| shadowsEnabled || highlightsEnabled || fadeEnabled);
	}

	// public transformation API
	public ArrayList<Transformation> getTransformations() {
		// Emits one "adjustment" with a single parameter for each enabled key, in
		// SUPPORTED_ADJUSTMENTS order; disabled steps are left out together with their values.
		ArrayList<Transformation> list = new ArrayList<Transformation>();
		for(String key : SUPPORTED_ADJUSTMENTS) {
			if(isEnabled(key)) {
				Transformation t = new Transformation();
				t.name = key;
				t.type = "adjustment";
				t.params = new ArrayList<Double>();
				t.params.add((double) getValue(key));
				list.add(t);
			}
		}
		return list;
	}

	// public transformation API
	public void setTransformations(ArrayList<Transformation> list) {
		// Applies each valid entry on top of the current state. Steps missing from the list keep
		// their flags, so this never turns anything off.
		if(list == null) return;

		for (Transformation t : list) {
			// An entry needs type "adjustment", exactly one parameter and a non-empty name; any
			// other entry is skipped without notice.
			if("adjustment".equals(t.type) && t.params != null
					&& t.params.size() == 1 && !TextUtils.isEmpty(t.name)) {
				float value = t.params.get(0).floatValue();
				if(!Float.isNaN(value)) {
					// The value is set before enabling. For auto-enhance the value is ignored, and
					// any non-NaN number, even 0, turns it on.
					setValue(t.name, value);
					setEnabled(t.name, true);
				}
			}
		}
	}
}
