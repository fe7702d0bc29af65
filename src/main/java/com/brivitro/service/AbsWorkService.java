package com.brivitro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A sticky service whose work is started once and stopped on request; subclasses say when to stop,
 * how to start and stop the work, and whether it already runs.
 */
public abstract class AbsWorkService extends Service {

    private boolean mEnded;

    /**
     * Boolean results are unboxed below, so a null from a subclass throws NullPointerException.
     */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (shouldStopService(intent, flags, startId)) {
            stopWork(intent, flags, startId);
        } else if (!isWorkRunning(intent, flags, startId)) {
            startWork(intent, flags, startId);
        }
        // START_STICKY lets the system recreate the service after a kill, which can call this with
        // a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd(rootIntent);
    }

    @Override
    public void onDestroy() {
        onEnd(null);
        super.onDestroy();
    }

    /** The task's removal and the service's destruction can both come: the work is ended once. */
    private void onEnd(Intent rootIntent) {
        if (!mEnded) {
            // Never reset, so onServiceKilled runs at most once per service instance.
            mEnded = true;
            onServiceKilled(rootIntent);
        }
    }
}
