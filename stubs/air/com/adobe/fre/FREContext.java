package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the AIR runtime's FREContext. getActivity() returns the activity that the runtime's
 * side hands in with attach(), and dispatchStatusEventAsync() delivers each event, in order, to
 * the runtime's side, which the AIR runtime queues as a StatusEvent for ActionScript.
 */
public abstract class FREContext
{

            /**
             * The runtime's side of status events.
             */
            public interface StatusEventListener
            {
                        void onStatusEvent(String code, String level);
            }

            private Activity activity;

            private StatusEventListener listener;

            public abstract Map<String, FREFunction> getFunctions();

            public abstract void dispose();

            /**
             * Called by the runtime's side: the AIR app's activity and where status events go.
             */
            public void attach(Activity activity, StatusEventListener listener)
            {
                        this.activity = activity;
                        this.listener = listener;
            }

            public Activity getActivity()
            {
                        return activity;
            }

            public synchronized void dispatchStatusEventAsync(String code, String level)
            {
                        // Unlike AIR, which queues the event for ActionScript and returns, this
                        // stub calls the listener synchronously on the caller's thread.
                        if (listener != null)
                        {
                                    listener.onStatusEvent(code, level);
                        }
            }
}
