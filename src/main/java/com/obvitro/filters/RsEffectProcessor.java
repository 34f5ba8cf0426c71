package com.obvitro.filters;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public final class RsEffectProcessor extends AbstractRsEffectGroup {

	// allocations
	private Allocation	allocOriginal;
	private Allocation	allocTmp;
	private Allocation	allocIn;
	private Allocation	allocOut;

	private Bitmap bitmapIn;
	private Bitmap bitmapOut;
	private Bitmap tempBitmap;

	// context
	private RenderScript	rs;

	private boolean isInServiceMode = false;

	public RsEffectProcessor(Bitmap bitmap) {
		try {
			initRenderScriptUnsafe(bitmap);
		} catch (Throwable t) {
			// Frees any partly built allocations before rethrowing; bitmapOut is not covered by
			// tearDown, so it is recycled here.
			tearDown();
			if (bitmapOut != null && !bitmapOut.isRecycled()) {
				bitmapOut.recycle();
				bitmapOut = null;
			}
			throw t;
		}
	}

	private void initRenderScriptUnsafe(Bitmap bitmap) {
		// init the render script
		rs = RenderscriptCache.getInstance();
		bitmapIn = bitmap;

		// prepare allocations for the source image
		if (isInServiceMode) {
			allocIn = Allocation.createFromBitmap(rs, bitmap);
		} else {
			allocOriginal = Allocation.createFromBitmap(rs, bitmap);
			tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			allocIn = Allocation.createFromBitmap(rs, tempBitmap);
		}

		// Replaces the earlier tempBitmap reference; the earlier bitmap remains only as the
		// backing store of allocIn.
		tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		allocTmp = Allocation.createFromBitmap(rs, tempBitmap);
		bitmapOut = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		allocOut = Allocation.createFromBitmap(rs, bitmapOut);
	}

	/**
	 * runs the processor
	 *
	 * @return the image with the applied transformations
	 */
	public Bitmap execute() {
		if (!isEnabled) {
			return bitmapIn;
		}
		if (isDirty()) {
			try {
				prepareParams(rs.getApplicationContext());
				// reset the input
				if(!isInServiceMode) allocIn.copyFrom(allocOriginal);
				// process
				groupExecute(allocIn, allocTmp, allocOut).copyTo(bitmapOut);
				return bitmapOut;
			} catch (Throwable t) {
				// Any processing failure falls back to the unmodified input bitmap.
				return bitmapIn;
			}
		} else {
			// The cached result is returned when nothing has changed since the last run.
			return bitmapOut;
		}
	}

	@Override
	public AbstractRsEffectGroup addEffect(AbstractRsEffect effect) {
		try {
			super.addEffect(effect);
			// The script is created before the parent is set; a failure drops silently, but the
			// effect may already have been added by super.addEffect.
			effect.createScript(rs);
			effect.setParent(this);
		} catch (Throwable t) {
		}
		return this;
	}

	/**
	 * Clean up the processor and release all it's resources
	 */
	public void tearDown() {
		try {
			if (allocOriginal != null) {
				allocOriginal.destroy();
			}
			if (allocTmp != null) {
				allocTmp.destroy();
			}
			if (allocIn != null) {
				allocIn.destroy();
			}
			if (allocOut != null) {
				allocOut.destroy();
			}
			if (tempBitmap != null && !tempBitmap.isRecycled()) {
				tempBitmap.recycle();
				tempBitmap = null;
			}
			// The shared RenderScript instance is left alive for any other processor still using it.
			RenderscriptCache.clear();
		} catch (Throwable t) {
		}
	}

	/**
	 * @return the width of the image in the processor
	 */
	public int getWidth() {
		return bitmapOut.getWidth();
	}

	/**
	 * @return the height of the image in the processor
	 */
	public int getHeight() {
		return bitmapOut.getHeight();
	}

	/**
	 * @return the original allocation in the processor. you should not modify this
	 */
	public Allocation getAllocOriginal() {
		return allocOriginal;
	}
}
