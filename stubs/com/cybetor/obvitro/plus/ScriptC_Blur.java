// Stand-in for the RenderScript compiler's output: the script's .rs source is not in the tree, so
// no bitcode can be built. It keeps the setters and the root kernel that the filters call, with an
// empty bitcode. The renderer itself is not rebuilt here.
package com.cybetor.obvitro.plus;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_Blur extends ScriptC {
    private static final String __rs_resource_name = "blur";

    public ScriptC_Blur(RenderScript rs) {
        super(rs, __rs_resource_name, new byte[0], new byte[0]);
    }

    private final static int mExportVarIdx_gIn = 0;
    public synchronized void set_gIn(Allocation v) {
        setVar(mExportVarIdx_gIn, v);
    }

    private final static int mExportVarIdx_width = 1;
    public synchronized void set_width(int v) {
        setVar(mExportVarIdx_width, v);
    }

    private final static int mExportVarIdx_height = 2;
    public synchronized void set_height(int v) {
        setVar(mExportVarIdx_height, v);
    }

    private final static int mExportForEachIdx_root = 0;
    /**
     * Unlike generated code, element types and sizes go unchecked.
     */
    public void forEach_root(Allocation ain, Allocation aout) {
        forEach(mExportForEachIdx_root, ain, aout, null);
    }
}
