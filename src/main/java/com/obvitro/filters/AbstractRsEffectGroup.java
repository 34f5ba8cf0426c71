/*
 * Runs a list of child effects in order as a single effect, passing each enabled child's result on
 * to the next by rotating three allocations. Children get their script and parent when the group's
 * script is created, or at once if they are added after that. prepareParams and
 * isPrepareParamsNeeded only look at enabled children with pending parameters, and groupExecute
 * clears every child's dirty flag as it runs.
 */
package com.obvitro.filters;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import java.util.ArrayList;

/**
 * A shader effect that represents other shader effects, adding one to another<br/>
 */
public abstract class AbstractRsEffectGroup extends AbstractRsEffect {

    private ArrayList<AbstractRsEffect> effects;
    protected RenderScript rs;

    public AbstractRsEffectGroup() {
        this.effects = new ArrayList<AbstractRsEffect>();
    }

    /**
     * Duplicates are accepted. If no RenderScript is set yet, script creation and parenting wait
     * for createScript.
     */
    public AbstractRsEffectGroup addEffect(AbstractRsEffect effect) {
        if (this.effects == null) {
            this.effects = new ArrayList<AbstractRsEffect>();
        }
        this.effects.add(effect);
        if (this.rs != null) {
            effect.createScript(rs);
            effect.setParent(this);
        }

        return this;
    }

    @Override
    void createScript(RenderScript scriptc) {
        this.rs = scriptc;
        if (this.effects == null) return;
        for (AbstractRsEffect effect : this.effects) {
            effect.createScript(scriptc);
            effect.setParent(this);
        }
    }

    @Override
    final void execute(Allocation input, Allocation output, Allocation scratch) {
        // Groups run only through groupExecute, which also returns the allocation that holds the
        // result.
        throw new RuntimeException("Groups should call through groupExecute method");
    }

    Allocation groupExecute(Allocation input, Allocation output, Allocation scratch) {

        if (this.effects.size() == 0) {
            throw new IllegalArgumentException("AbstractRsEffectGroup need to have at least one effect added to it");
        }

        // Stays true only while every child seen so far is disabled, so it ends true only when all
        // children are disabled, and then the input is returned untouched.
        boolean noneEnabled = true;
        for (AbstractRsEffect effect : this.effects) {
            if (noneEnabled && !effect.isEnabled) noneEnabled = true;
            else noneEnabled = false;
            if (!noneEnabled) break;
        }
        if (noneEnabled) return input;

        Allocation in = input;
        Allocation oscratch = scratch;
        Allocation out = output;

        for (AbstractRsEffect effect : this.effects) {
            // Cleared for every child, enabled or not.
            effect.isDirty = false;
            if (effect.isEnabled) {

                if (effect instanceof AbstractRsEffectGroup) {
                    // A nested group hands back the allocation holding its result, which takes the
                    // place of scratch in the swap below.
                    // If that is the current input, nothing moved and no swap is needed.
                    Allocation result = ((AbstractRsEffectGroup) effect).groupExecute(in, out, oscratch);
                    if (result == in) continue;
                    oscratch = result;
                } else effect.execute(in, out, oscratch);

            } else continue;

            // the result becomes the input of the next effect
            Allocation store = oscratch;
            oscratch = in;
            in = store;
        }

        return in;
    }

    @Override
    void prepareParams(Context ctx) {
        for (AbstractRsEffect effect : this.effects) {
            if (effect.isPrepareParamsNeeded() && effect.isEnabled) {
                effect.prepareParams(ctx);
                // Cleared only after the child ran, so a disabled child keeps its pending change
                // until it is enabled.
                effect.parametersChanged = false;
            }
        }
    }

    /**
     * Reads each child's field rather than its method, so a nested group counts as dirty only
     * through its own flag.
     */
    boolean isDirty() {
        for (AbstractRsEffect effect : this.effects) {
            if (effect.isDirty) return true;
        }
        return false;
    }

    @Override
    boolean isPrepareParamsNeeded() {
        for (AbstractRsEffect effect : this.effects) {
            if (effect.isPrepareParamsNeeded() && effect.isEnabled) {
                return true;
            }
        }
        return false;
    }
}
