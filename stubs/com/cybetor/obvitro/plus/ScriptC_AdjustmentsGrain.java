// Stand-in for the RenderScript compiler's output: the script's .rs source is not in the tree, so
// no bitcode can be built. It keeps the setters and the root kernel that the filters call, with an
// empty bitcode. The renderer itself is not rebuilt here.
package com.cybetor.obvitro.plus;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_AdjustmentsGrain extends ScriptC {
    private static final String __rs_resource_name = "adjustmentsgrain";

    public ScriptC_AdjustmentsGrain(RenderScript rs) {
        super(rs, __rs_resource_name, new byte[0], new byte[0]);
    }

    private final static int mExportVarIdx_gOverlayImage = 0;
    public synchronized void set_gOverlayImage(Allocation v) {
        setVar(mExportVarIdx_gOverlayImage, v);
    }

    private final static int mExportVarIdx_overlayWidth = 1;
    public synchronized void set_overlayWidth(int v) {
        setVar(mExportVarIdx_overlayWidth, v);
    }

    private final static int mExportVarIdx_overlayHeight = 2;
    public synchronized void set_overlayHeight(int v) {
        setVar(mExportVarIdx_overlayHeight, v);
    }

    private final static int mExportVarIdx_grainValue = 3;
    public synchronized void set_grainValue(float v) {
        setVar(mExportVarIdx_grainValue, v);
    }

    private final static int mExportVarIdx_grainEnabled = 4;
    public synchronized void set_grainEnabled(boolean v) {
        setVar(mExportVarIdx_grainEnabled, v);
    }

    private final static int mExportForEachIdx_root = 0;
    /**
     * Unlike generated code, no check of element types or matching ain and aout sizes.
     */
    public void forEach_root(Allocation ain, Allocation aout) {
        forEach(mExportForEachIdx_root, ain, aout, null);
    }
}
