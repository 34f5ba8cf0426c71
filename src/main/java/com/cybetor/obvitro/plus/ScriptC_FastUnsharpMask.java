/*
 * Loads the RenderScript script resource "fastunsharpmask" from its 32- and 64-bit bitcode and
 * exposes its globals and its one kernel to Java. Each setter writes a value into the script's
 * global slot by index and keeps a Java-side copy, which the getter returns. Callers set
 * gBlurredInput, intensity and extraintensity, then call forEach_root to run kernel slot 0 from an
 * input allocation into an output allocation. The cached copies start at 1.0 for intensity and 0.0
 * for extraintensity, and they only show what was last set from Java.
 */
package com.cybetor.obvitro.plus;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public class ScriptC_FastUnsharpMask extends ScriptC {
    private static final String __rs_resource_name = "fastunsharpmask";
    // Constructor
    public  ScriptC_FastUnsharpMask(RenderScript rs) {
        // Both bitcode blobs are passed so the RenderScript runtime can load the one that matches
        // the device's pointer width.
        super(rs,
              __rs_resource_name,
              FastUnsharpMaskBitCode.getBitCode32(),
              FastUnsharpMaskBitCode.getBitCode64());
        __ALLOCATION = Element.ALLOCATION(rs);
        mExportVar_intensity = 1.f;
        __F32 = Element.F32(rs);
        mExportVar_extraintensity = 0.f;
        // U8_4, four unsigned bytes per cell, is the element that forEach_root checks both
        // allocations against.
        __U8_4 = Element.U8_4(rs);
    }

    /**
     * Export indices are the slot numbers that setVar and createFieldID use to address the
     * script's globals, so each constant must match the slot the loaded script exposes.
     */
    private final static int mExportVarIdx_gBlurredInput = 0;
    private Allocation mExportVar_gBlurredInput;
    /**
     * The value goes to the script first and is cached only after that; get_gBlurredInput returns
     * this cache and never reads back from the script.
     */
    public synchronized void set_gBlurredInput(Allocation v) {
        setVar(mExportVarIdx_gBlurredInput, v);
        mExportVar_gBlurredInput = v;
    }

    public Allocation get_gBlurredInput() {
        return mExportVar_gBlurredInput;
    }

    /**
     * Returns a handle to this global rather than its value.
     */
    public Script.FieldID getFieldID_gBlurredInput() {
        return createFieldID(mExportVarIdx_gBlurredInput, null);
    }

    private final static int mExportVarIdx_intensity = 1;
    private float mExportVar_intensity;
    public synchronized void set_intensity(float v) {
        setVar(mExportVarIdx_intensity, v);
        mExportVar_intensity = v;
    }

    public float get_intensity() {
        return mExportVar_intensity;
    }

    public Script.FieldID getFieldID_intensity() {
        return createFieldID(mExportVarIdx_intensity, null);
    }

    private final static int mExportVarIdx_extraintensity = 2;
    private float mExportVar_extraintensity;
    public synchronized void set_extraintensity(float v) {
        setVar(mExportVarIdx_extraintensity, v);
        mExportVar_extraintensity = v;
    }

    public float get_extraintensity() {
        return mExportVar_extraintensity;
    }

    public Script.FieldID getFieldID_extraintensity() {
        return createFieldID(mExportVarIdx_extraintensity, null);
    }

    private final static int mExportForEachIdx_root = 0;
    /**
     * Kernel handle for export slot 0, the same slot that forEach_root launches.
     */
    public Script.KernelID getKernelID_root() {
        return createKernelID(mExportForEachIdx_root, 31, null, null);
    }

    /**
     * With null launch options the kernel covers the whole allocation.
     */
    public void forEach_root(Allocation ain, Allocation aout) {
        forEach_root(ain, aout, null);
    }

    public void forEach_root(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // The shapes must match exactly: the same cell count, the same X, Y and Z sizes, and the
        // same faces and mipmaps flags. For example, a 640x480 input with a 640x479 output fails
        // here.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // The checks above have passed by this point, so the input and output allocations are
        // handed to kernel slot 0 together.
        forEach(mExportForEachIdx_root, ain, aout, null, sc);
    }

    private Element __ALLOCATION;
    private Element __F32;
    private Element __U8_4;
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_F32;
}
