/*
 * Immutable transform options assembled through the nested Builder, which requires an output pixel
 * specification up front. The static Builder factories create it; the no-argument form defaults to
 * ARGB_8888. build() passes the builder to the Options superclass constructor, which reads the
 * values collected on it.
 */
package com.facebook.spectrum.options;

import android.graphics.Bitmap;

import com.facebook.jni.annotations.DoNotStrip;
import com.facebook.spectrum.image.ImagePixelSpecification;
import com.facebook.spectrum.utils.Preconditions;

import javax.annotation.concurrent.Immutable;

@DoNotStrip
@Immutable
public class TransformOptions extends Options {

  private TransformOptions(Builder builder) {
    super(builder);
  }

  @Override
  public String toString() {
    return toString("TransformOptions");
  }

  public static class Builder extends Options.Builder<Builder> {
    private Builder(ImagePixelSpecification imagePixelSpecification) {
      this.outputPixelSpecification(imagePixelSpecification);
    }

    public Builder outputPixelSpecification(ImagePixelSpecification outputPixelSpecification) {
      // A null specification is rejected here, so both the constructor and later setter calls keep
      // the field non-null.
      this.outputPixelSpecification = Preconditions.checkNotNull(outputPixelSpecification);
      return this;
    }

    @Override
    public TransformOptions build() {
      return new TransformOptions(this);
    }
  }

  public static Builder Builder() {
    // The no-argument factory uses ARGB_8888, so output is 32-bit RGBA unless the specification is
    // changed.
    return Builder(ImagePixelSpecification.from(Bitmap.Config.ARGB_8888));
  }

  public static Builder Builder(ImagePixelSpecification imagePixelSpecification) {
    return new Builder(imagePixelSpecification);
  }
}
