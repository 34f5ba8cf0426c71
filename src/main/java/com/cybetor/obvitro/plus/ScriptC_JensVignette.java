/*
 * Loads the RenderScript script resource "jensvignette" and exposes its globals and one kernel to
 * Java. The kernel writes into a U8_4 output allocation with no input allocation, while gInput is
 * passed to the script as a global. Float scalars go to the script directly through setVar. Float2
 * and Float3 globals are first packed into a FieldPacker and sent with their element type. The
 * Java-side defaults are center (0.5, 0.5), color (0, 0, 0), start 0.3, end 0.75 and intensity
 * 1.0. texSize has no default, so get_texSize returns null until it is set.
 */
package com.cybetor.obvitro.plus;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Float2;
import android.renderscript.Float3;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ScriptC_JensVignette extends ScriptC {
    private static final String __rs_resource_name = "jensvignette";
    // Constructor
    public  ScriptC_JensVignette(RenderScript rs) {
        // The script is loaded before the Element fields are created, and those fields must exist
        // before any vector setter or launch is called.
        super(rs,
              __rs_resource_name,
              JensVignetteBitCode.getBitCode32(),
              JensVignetteBitCode.getBitCode64());
        __ALLOCATION = Element.ALLOCATION(rs);
        __F32_2 = Element.F32_2(rs);
        mExportVar_center = new android.renderscript.Float2();
        mExportVar_center.x = 0.5f;
        mExportVar_center.y = 0.5f;
        mExportVar_color = new android.renderscript.Float3();
        mExportVar_color.x = 0.0f;
        mExportVar_color.y = 0.0f;
        mExportVar_color.z = 0.0f;
        __F32_3 = Element.F32_3(rs);
        mExportVar_start = 0.3f;
        __F32 = Element.F32(rs);
        mExportVar_end = 0.75f;
        mExportVar_intensity = 1.f;
        __U8_4 = Element.U8_4(rs);
    }

    private final static int mExportVarIdx_gInput = 0;
    private Allocation mExportVar_gInput;
    /**
     * The value is sent to the script first and cached after; the getter returns only the cache.
     */
    public synchronized void set_gInput(Allocation v) {
        setVar(mExportVarIdx_gInput, v);
        mExportVar_gInput = v;
    }

    public Allocation get_gInput() {
        return mExportVar_gInput;
    }

    public Script.FieldID getFieldID_gInput() {
        return createFieldID(mExportVarIdx_gInput, null);
    }

    private final static int mExportVarIdx_texSize = 1;
    private android.renderscript.Float2 mExportVar_texSize;
    /**
     * Vector setters cache the value before sending it, and they store the caller's object itself,
     * so later edits to that object change what the getter returns without reaching the script.
     */
    public synchronized void set_texSize(android.renderscript.Float2 v) {
        mExportVar_texSize = v;
        // Two 4-byte floats take 8 bytes. The dims array {1} tells setVar that the value is a
        // single F32_2.
        FieldPacker fp = new FieldPacker(8);
        fp.addF32(v);
        setVar(mExportVarIdx_texSize, fp, __F32_2, new int[] {1});
    }

    public android.renderscript.Float2 get_texSize() {
        return mExportVar_texSize;
    }

    public Script.FieldID getFieldID_texSize() {
        return createFieldID(mExportVarIdx_texSize, null);
    }

    private final static int mExportVarIdx_center = 2;
    private android.renderscript.Float2 mExportVar_center;
    /**
     * Packed the same way as texSize: 8 bytes, sent as one F32_2 to slot 2.
     */
    public synchronized void set_center(android.renderscript.Float2 v) {
        mExportVar_center = v;
        FieldPacker fp = new FieldPacker(8);
        fp.addF32(v);
        setVar(mExportVarIdx_center, fp, __F32_2, new int[] {1});
    }

    public android.renderscript.Float2 get_center() {
        return mExportVar_center;
    }

    public Script.FieldID getFieldID_center() {
        return createFieldID(mExportVarIdx_center, null);
    }

    private final static int mExportVarIdx_color = 3;
    private android.renderscript.Float3 mExportVar_color;
    public synchronized void set_color(android.renderscript.Float3 v) {
        mExportVar_color = v;
        // Three 4-byte floats fill 12 of the 16 bytes reserved here, because a float3 takes 16
        // bytes of storage in RenderScript.
        FieldPacker fp = new FieldPacker(16);
        fp.addF32(v);
        setVar(mExportVarIdx_color, fp, __F32_3, new int[] {1});
    }

    public android.renderscript.Float3 get_color() {
        return mExportVar_color;
    }

    public Script.FieldID getFieldID_color() {
        return createFieldID(mExportVarIdx_color, null);
    }

    private final static int mExportVarIdx_start = 4;
    private float mExportVar_start;
    /**
     * Scalar floats need no packing, and the cache is updated only after setVar returns.
     */
    public synchronized void set_start(float v) {
        setVar(mExportVarIdx_start, v);
        mExportVar_start = v;
    }

    public float get_start() {
        return mExportVar_start;
    }

    public Script.FieldID getFieldID_start() {
        return createFieldID(mExportVarIdx_start, null);
    }

    private final static int mExportVarIdx_end = 5;
    private float mExportVar_end;
    public synchronized void set_end(float v) {
        setVar(mExportVarIdx_end, v);
        mExportVar_end = v;
    }

    public float get_end() {
        return mExportVar_end;
    }

    public Script.FieldID getFieldID_end() {
        return createFieldID(mExportVarIdx_end, null);
    }

    private final static int mExportVarIdx_intensity = 6;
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

    private final static int mExportForEachIdx_vignette = 1;
    /**
     * Kernel handle for export slot 1, the slot forEach_vignette launches.
     */
    public Script.KernelID getKernelID_vignette() {
        return createKernelID(mExportForEachIdx_vignette, 58, null, null);
    }

    public void forEach_vignette(Allocation aout) {
        forEach_vignette(aout, null);
    }

    /**
     * Only the element is checked. There is no input allocation to compare dimensions with, so
     * aout sets the launch size.
     */
    public void forEach_vignette(Allocation aout, Script.LaunchOptions sc) {
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // The cast selects the overload that takes an Allocation input; null means the kernel
        // reads no input allocation.
        forEach(mExportForEachIdx_vignette, (Allocation) null, aout, null, sc);
    }

    private android.renderscript.Element __ALLOCATION;
    private android.renderscript.Element __F32_2;
    private android.renderscript.Element __F32_3;
    private android.renderscript.Element __F32;
    private android.renderscript.Element __U8_4;
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_F32;
    private FieldPacker __rs_fp_F32_2;
    private FieldPacker __rs_fp_F32_3;
}
