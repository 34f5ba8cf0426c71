// Stand-in for spectrum-default's DefaultPlugins, which no registry serves here: hands on to the
// plugins that are served, i.e. only the JPEG one (spectrum-jpeg); the PNG and WebP plugins are
// not served either.
package com.facebook.spectrum;

import com.facebook.spectrum.plugins.SpectrumPlugin;
import com.facebook.spectrum.plugins.SpectrumPluginJpeg;

public class DefaultPlugins {
    private DefaultPlugins() {
    }

    public static SpectrumPlugin[] get() {
        return new SpectrumPlugin[] {SpectrumPluginJpeg.get()};
    }
}
