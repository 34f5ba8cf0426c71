/*
 * Waits until the image file of a draft's selected image can be used, then runs every registered
 * callback once completion is signalled. Completion comes either from check(), which finds the
 * file on disk and readable, or from an ACTION_RENDERED broadcast whose output path matches the
 * draft's file name. The host must call onResume and onPause, and the broadcast receiver is
 * registered only while resumed and not yet complete. Callbacks queued with addRunnable run
 * through runAll, wrapped in a UiRunnable.
 */
package com.cybetor.obvitro.plus.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.UiRunnable;
import com.obvitro.upload.model.UDraft;

import java.io.File;
import java.util.ArrayList;

public class DeferredFileWatcher extends BroadcastReceiver
{
    /**
     * Broadcast action that onReceive listens for; its string extra under KEY_OUTPUT_FILE_PATH is
     * compared with the draft's file name.
     */
    public final static String ACTION_RENDERED      = "com.obvitro.filters.ACTION_RENDERED";
    private final static String KEY_OUTPUT_FILE_PATH= "com.obvitro.filters.key.outputFilePath";

    private static final long TIMER_PERIOD          = 1500;

    UDraft draft;

    IntentFilter intentFilter;

    boolean isComplete;

    private boolean isRegistered;

    private boolean isResumed;

    /**
     * Runs callbacks in the order addRunnable added them; each one is caught on its own, so one
     * that throws does not stop the rest.
     */
    public Runnable runAll = new Runnable()
    {
        @Override
        public void run()
        {
            for(Runnable r : runnables)
            {
                try
                {
                    r.run();
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    private ArrayList<Runnable> runnables = new ArrayList<>();

    public DeferredFileWatcher(UDraft draft)
    {
        this.draft = draft;
        isRegistered = false;

        intentFilter = new IntentFilter(ACTION_RENDERED);
    }

    /**
     * Checks the disk before registering, so a file that already exists completes at once and no
     * receiver is ever registered.
     */
    public DeferredFileWatcher onResume()
    {
        isResumed = true;
        check();
        if( !isComplete )
        {
            register();
        }

        return this;
    }

    public void onPause()
    {
        isResumed = false;
        unregister();
    }

    /**
     * The isRegistered flag makes unregister and register safe to repeat; Android throws when a
     * receiver that is not registered is unregistered.
     */
    private void unregister()
    {
        if( isRegistered )
        {
            App.the().unregisterReceiver(this);
            isRegistered = false;
        }
    }

    private void register()
    {
        if( !isRegistered )
        {
            App.the().registerReceiver(this, intentFilter);
            isRegistered = true;
        }
    }


    public DeferredFileWatcher addRunnable(Runnable runnable)
    {
        runnables.add(runnable);
        return this;
    }

    /**
     * Does not unregister; the receiver stays registered until the next onPause.
     */
    public void allIsComplete()
    {
        isComplete = true;
        new UiRunnable(runAll).run();
    }

    private void check()
    {
        if (isComplete || draft == null)
        {
            return;
        }

        // A file that exists but cannot yet be read does not count, and the broadcast is left to
        // finish the job.
        File file = new File(draft.getSelectedImage().getFilename());
        if( file.exists() && file.canRead() )
        {
            Log.d(this, "check complete");
            allIsComplete();
        }
    }


    public void setDraft(UDraft d)
    {
        // Resets completion so the new draft is checked from scratch; it registers only while
        // resumed, otherwise onResume does it later.
        isComplete = false;
        draft = d;
        check();
        if( isResumed && !isComplete )
        {
            register();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            // With no draft set, draft.getSelectedImage() throws a NullPointerException, and the
            // catch below ignores it, as it does any other failure.
            String path = intent.getStringExtra(KEY_OUTPUT_FILE_PATH);
            if( draft.getSelectedImage().getFilename().equals(path) )
            {
                Log.d(this, "onEvent complete");
                allIsComplete();
            }
        }
        catch(Exception ignore)
        {
        }
    }
}
