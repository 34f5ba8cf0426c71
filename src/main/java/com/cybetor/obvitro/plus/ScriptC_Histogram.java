/*
 * Loads the RenderScript script resource "histogram" and exposes its globals and two kernels to
 * Java by slot index. It has three allocation globals (gSrc, gSums, gSum), four int globals
 * (gWidth, gHeight, gStep, gSteps) and a float3 LumCoeff that can only be read. Each setter writes
 * its value to the script and caches it for its getter. forEach_pass1 takes only an I32 input
 * allocation and forEach_pass2 takes only an I32 output allocation. Neither pass checks
 * dimensions, because each has just one allocation to compare.
 */
package com.cybetor.obvitro.plus;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Float3;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ScriptC_Histogram extends ScriptC {
    private static final String __rs_resource_name = "histogram";
    // Constructor
    public  ScriptC_Histogram(RenderScript rs) {
        super(rs,
              __rs_resource_name,
              HistogramBitCode.getBitCode32(),
              HistogramBitCode.getBitCode64());
        __ALLOCATION = Element.ALLOCATION(rs);
        __I32 = Element.I32(rs);
        // The three weights add up to exactly 1.0 (0.2125 + 0.7154 + 0.0721), so weighting three
        // equal channel values v returns v. These values fill only the Java cache: the constructor
        // never sends them to the script, and there is no setter.
        mExportVar_LumCoeff = new android.renderscript.Float3();
        mExportVar_LumCoeff.x = 0.2125f;
        mExportVar_LumCoeff.y = 0.7154f;
        mExportVar_LumCoeff.z = 0.0721f;
        __F32_3 = Element.F32_3(rs);
    }

    /**
     * Slots 0 to 7 hold globals. Kernel slots are counted separately and start at 1 in this class.
     */
    private final static int mExportVarIdx_gSrc = 0;
    private Allocation mExportVar_gSrc;
    /**
     * The value is sent to the script first and cached after; the getter returns only this cached
     * reference.
     */
    public synchronized void set_gSrc(Allocation v) {
        setVar(mExportVarIdx_gSrc, v);
        mExportVar_gSrc = v;
    }

    public Allocation get_gSrc() {
        return mExportVar_gSrc;
    }

    public Script.FieldID getFieldID_gSrc() {
        return createFieldID(mExportVarIdx_gSrc, null);
    }

    private final static int mExportVarIdx_gSums = 1;
    private Allocation mExportVar_gSums;
    public synchronized void set_gSums(Allocation v) {
        setVar(mExportVarIdx_gSums, v);
        mExportVar_gSums = v;
    }

    public Allocation get_gSums() {
        return mExportVar_gSums;
    }

    public Script.FieldID getFieldID_gSums() {
        return createFieldID(mExportVarIdx_gSums, null);
    }

    private final static int mExportVarIdx_gSum = 2;
    private Allocation mExportVar_gSum;
    public synchronized void set_gSum(Allocation v) {
        setVar(mExportVarIdx_gSum, v);
        mExportVar_gSum = v;
    }

    public Allocation get_gSum() {
        return mExportVar_gSum;
    }

    public Script.FieldID getFieldID_gSum() {
        return createFieldID(mExportVarIdx_gSum, null);
    }

    /**
     * The int globals have no Java initializer, so their getters return 0 until a setter is
     * called, whatever value the script itself holds.
     */
    private final static int mExportVarIdx_gWidth = 3;
    private int mExportVar_gWidth;
    /**
     * The int is sent straight to slot 3 through setVar without a FieldPacker, the same way as the
     * other int setters.
     */
    public synchronized void set_gWidth(int v) {
        setVar(mExportVarIdx_gWidth, v);
        mExportVar_gWidth = v;
    }

    public int get_gWidth() {
        return mExportVar_gWidth;
    }

    public Script.FieldID getFieldID_gWidth() {
        return createFieldID(mExportVarIdx_gWidth, null);
    }

    private final static int mExportVarIdx_gHeight = 4;
    private int mExportVar_gHeight;
    public synchronized void set_gHeight(int v) {
        setVar(mExportVarIdx_gHeight, v);
        mExportVar_gHeight = v;
    }

    public int get_gHeight() {
        return mExportVar_gHeight;
    }

    public Script.FieldID getFieldID_gHeight() {
        return createFieldID(mExportVarIdx_gHeight, null);
    }

    private final static int mExportVarIdx_gStep = 5;
    private int mExportVar_gStep;
    public synchronized void set_gStep(int v) {
        setVar(mExportVarIdx_gStep, v);
        mExportVar_gStep = v;
    }

    public int get_gStep() {
        return mExportVar_gStep;
    }

    public Script.FieldID getFieldID_gStep() {
        return createFieldID(mExportVarIdx_gStep, null);
    }

    private final static int mExportVarIdx_gSteps = 6;
    private int mExportVar_gSteps;
    public synchronized void set_gSteps(int v) {
        setVar(mExportVarIdx_gSteps, v);
        mExportVar_gSteps = v;
    }

    public int get_gSteps() {
        return mExportVar_gSteps;
    }

    public Script.FieldID getFieldID_gSteps() {
        return createFieldID(mExportVarIdx_gSteps, null);
    }

    private final static int mExportVarIdx_LumCoeff = 7;
    private android.renderscript.Float3 mExportVar_LumCoeff;
    /**
     * Returns the mutable Float3 instance itself. Changing its fields changes this cache but not
     * the script's value.
     */
    public android.renderscript.Float3 get_LumCoeff() {
        return mExportVar_LumCoeff;
    }

    /**
     * A handle is available even though LumCoeff can only be read from Java.
     */
    public Script.FieldID getFieldID_LumCoeff() {
        return createFieldID(mExportVarIdx_LumCoeff, null);
    }

    private final static int mExportForEachIdx_pass1 = 1;
    /**
     * Kernel handle for export slot 1, the slot forEach_pass1 launches.
     */
    public Script.KernelID getKernelID_pass1() {
        return createKernelID(mExportForEachIdx_pass1, 57, null, null);
    }

    public void forEach_pass1(Allocation ain) {
        forEach_pass1(ain, null);
    }

    /**
     * Only the element is checked. With no output allocation, the launch covers the input's
     * dimensions.
     */
    public void forEach_pass1(Allocation ain, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        // The output argument is null, so pass1 gives back no allocation.
        forEach(mExportForEachIdx_pass1, ain, null, null, sc);
    }

    private final static int mExportForEachIdx_pass2 = 2;
    public Script.KernelID getKernelID_pass2() {
        // Kernel handle for export slot 2, the slot forEach_pass2 launches.
        return createKernelID(mExportForEachIdx_pass2, 42, null, null);
    }

    public void forEach_pass2(Allocation aout) {
        forEach_pass2(aout, null);
    }

    public void forEach_pass2(Allocation aout, Script.LaunchOptions sc) {
        // check aout
        if (!aout.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        // The cast picks the forEach overload that takes an Allocation input. Passing null there
        // means the kernel runs over aout's dimensions with no input.
        forEach(mExportForEachIdx_pass2, (Allocation) null, aout, null, sc);
    }

    private android.renderscript.Element __ALLOCATION;
    private android.renderscript.Element __I32;
    private android.renderscript.Element __F32_3;
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_I32;
    private FieldPacker __rs_fp_F32_3;
}
