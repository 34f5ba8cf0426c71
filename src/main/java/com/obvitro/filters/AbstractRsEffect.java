package com.obvitro.filters;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Base class of the RS effects.
 */
abstract public class AbstractRsEffect {
    /**
     * Starts true so a new effect is processed on the first run; setEnabled only flips isDirty
     * when the value really changes.
     */
    boolean isEnabled = true;
    /**
     * Starts true so prepareParams runs once before the first execute; the group clears it after
     * preparing.
     */
    boolean parametersChanged = true;
    boolean isDirty = true;
    protected AbstractRsEffect parent;

    public final void setEnabled(boolean enabled) {
        if (this.isEnabled != enabled) {
            this.isDirty = true;
        }
        this.isEnabled = enabled;
    }

    boolean isPrepareParamsNeeded() {
        return parametersChanged;
    }

    /**
     * Invalidates the current configuration, alerting the effect
     * that new parameters should be sent to the shader.
     */
    void invalidateParameters() {
        // Setting isDirty too makes the owning group report a re-run through isDirty().
        this.parametersChanged = true;
        this.isDirty = true;
    }

    public void setParent(AbstractRsEffect parent) {
        this.parent = parent;
    }

    public AbstractRsEffect getParent() {
        return parent;
    }

    abstract void createScript(RenderScript rs);
    /**
     * Should set all the shader parameters. Body of this method is called only if {@link #isPrepareParamsNeeded()} returns true;
     */
    abstract void prepareParams(Context ctx);

    /**
     * Executes the current effect.
     */
    abstract void execute(Allocation input, Allocation output, Allocation scratch);
}
