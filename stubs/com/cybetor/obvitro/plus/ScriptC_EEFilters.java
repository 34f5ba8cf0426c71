// Stand-in for the RenderScript compiler's output: the script's .rs source is not in the tree, so
// no bitcode can be built. It keeps the setters and the root kernel that the filters call, with an
// empty bitcode. The renderer itself is not rebuilt here.
package com.cybetor.obvitro.plus;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_EEFilters extends ScriptC {
    private static final String __rs_resource_name = "eefilters";

    public ScriptC_EEFilters(RenderScript rs) {
        super(rs, __rs_resource_name, new byte[0], new byte[0]);
    }

    private final static int mExportVarIdx_intensity = 0;
    public synchronized void set_intensity(float v) {
        setVar(mExportVarIdx_intensity, v);
    }

    private final static int mExportVarIdx_filter_index = 1;
    public synchronized void set_filter_index(int v) {
        setVar(mExportVarIdx_filter_index, v);
    }

    private final static int mExportForEachIdx_root = 0;
    /**
     * Unlike generated code, element types and sizes go unchecked.
     */
    public void forEach_root(Allocation ain, Allocation aout) {
        forEach(mExportForEachIdx_root, ain, aout, null);
    }
}
