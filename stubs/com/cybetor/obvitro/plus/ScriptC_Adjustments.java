// Stand-in for the RenderScript compiler's output: the script's .rs source is not in the tree, so
// no bitcode can be built. It keeps the setters and the root kernel that the filters call, with an
// empty bitcode. The renderer itself is not rebuilt here.
package com.cybetor.obvitro.plus;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_Adjustments extends ScriptC {
    private static final String __rs_resource_name = "adjustments";

    public ScriptC_Adjustments(RenderScript rs) {
        // Both bitcode arrays are empty here, while a generated script class passes the bitcode
        // from its BitCode class's getBitCode32 and getBitCode64.
        super(rs, __rs_resource_name, new byte[0], new byte[0]);
    }

    private final static int mExportVarIdx_contrastEnabled = 0;
    /**
     * Unlike generated setters, these only call setVar: they keep no Java-side copy of the value,
     * and no get_ methods exist.
     */
    public synchronized void set_contrastEnabled(boolean v) {
        setVar(mExportVarIdx_contrastEnabled, v);
    }

    private final static int mExportVarIdx_contrastValue = 1;
    public synchronized void set_contrastValue(float v) {
        setVar(mExportVarIdx_contrastValue, v);
    }

    private final static int mExportVarIdx_exposureEnabled = 2;
    public synchronized void set_exposureEnabled(boolean v) {
        setVar(mExportVarIdx_exposureEnabled, v);
    }

    private final static int mExportVarIdx_exposureValue = 3;
    public synchronized void set_exposureValue(float v) {
        setVar(mExportVarIdx_exposureValue, v);
    }

    private final static int mExportVarIdx_saturationEnabled = 4;
    public synchronized void set_saturationEnabled(boolean v) {
        setVar(mExportVarIdx_saturationEnabled, v);
    }

    private final static int mExportVarIdx_saturationValue = 5;
    public synchronized void set_saturationValue(float v) {
        setVar(mExportVarIdx_saturationValue, v);
    }

    private final static int mExportVarIdx_temperatureEnabled = 6;
    public synchronized void set_temperatureEnabled(boolean v) {
        setVar(mExportVarIdx_temperatureEnabled, v);
    }

    private final static int mExportVarIdx_temperatureValue = 7;
    public synchronized void set_temperatureValue(float v) {
        setVar(mExportVarIdx_temperatureValue, v);
    }

    private final static int mExportVarIdx_shadowsHighlightsEnabled = 8;
    public synchronized void set_shadowsHighlightsEnabled(boolean v) {
        setVar(mExportVarIdx_shadowsHighlightsEnabled, v);
    }

    private final static int mExportVarIdx_highlightsValue = 9;
    public synchronized void set_highlightsValue(float v) {
        setVar(mExportVarIdx_highlightsValue, v);
    }

    private final static int mExportVarIdx_shadowsValue = 10;
    public synchronized void set_shadowsValue(float v) {
        setVar(mExportVarIdx_shadowsValue, v);
    }

    private final static int mExportVarIdx_fadeValue = 11;
    public synchronized void set_fadeValue(float v) {
        setVar(mExportVarIdx_fadeValue, v);
    }

    private final static int mExportVarIdx_fadeEnabled = 12;
    public synchronized void set_fadeEnabled(boolean v) {
        setVar(mExportVarIdx_fadeEnabled, v);
    }

    private final static int mExportForEachIdx_root = 0;
    public void forEach_root(Allocation ain, Allocation aout) {
        forEach(mExportForEachIdx_root, ain, aout, null);
    }
}
