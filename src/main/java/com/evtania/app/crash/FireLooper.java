/*
 * Replaces the main thread's message loop with one that survives exceptions. install posts a
 * FireLooper to the main looper, and its run pulls messages from the queue by reflection and
 * dispatches them itself. When dispatch throws, the throwable goes to the static
 * uncaught-exception handler and the runnable re-posts itself, so looping resumes. A thread-local
 * marks the thread while the loop runs, which isSafe reports.
 */
package com.evtania.app.crash;

import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 火炮炮手, 只管循环, 任劳任怨，不管Looper Crash
 */
public class FireLooper implements Runnable {

    /**
     * Sentinel obj: a message carrying it, or a null message from the queue, ends the loop.
     */
    private static Object EXIT = new Object();

    private static ThreadLocal<FireLooper> FIRE_LOOPER_THREAD_LOCAL = new ThreadLocal<>();

    private static Handler handler = new Handler (Looper.getMainLooper());

    private static Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    static void install() {
        // Drops pending what-0 messages holding the EXIT sentinel before posting a new loop.
        handler.removeMessages(0, EXIT);
        handler.post(new FireLooper());
    }

    static boolean isSafe() {
        return FIRE_LOOPER_THREAD_LOCAL.get() != null;
    }


    static void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler) {
        FireLooper.uncaughtExceptionHandler = exceptionHandler;
    }


    @Override
    public void run() {
        // Guards against nesting a second loop inside one already running on this thread.
        if (FIRE_LOOPER_THREAD_LOCAL.get() != null) {
            return;
        }
        // reflective access to the message queue so this loop can replace Looper.loop()
        Method getMessage;
        Field targetField;
        try {
            getMessage = MessageQueue.class.getDeclaredMethod("next");
            getMessage.setAccessible (true);
            targetField = Message.class.getDeclaredField("target");
            targetField.setAccessible (true);
        } catch (Exception ignore) {
            // If the hidden queue members are missing, it returns and the normal Looper keeps
            // running.
            return;
        }

        FIRE_LOOPER_THREAD_LOCAL.set (this);
        MessageQueue queue = Looper.myQueue ();
        // Resets the Binder calling identity as Looper.loop does, before and after each dispatch.
        Binder.clearCallingIdentity ();
        Message message;
        try {
            while (true) {
                message  = (Message) getMessage.invoke (queue);
                if (message != null && message.obj != EXIT) {
                    Handler target = (Handler) targetField.get (message);
                    target.dispatchMessage (message);
                    Binder.clearCallingIdentity ();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        message.recycle ();
                    }
                } else {
                    break;
                }
            }
        } catch (InvocationTargetException e) {
            Throwable throwable = e;
            Thread.UncaughtExceptionHandler ueh = FireLooper.uncaughtExceptionHandler;
            if (e.getCause () != null) {
                throwable = e.getCause ();
            }
            if (ueh != null) {
                ueh.uncaughtException (Thread.currentThread (), throwable);
            }
            // The re-posted run starts a new loop once the thread-local is cleared below and the
            // real Looper picks it up.
            new Handler().post (this);
        } catch (Exception e) {
            Thread.UncaughtExceptionHandler ueh = FireLooper.uncaughtExceptionHandler;
            if (ueh != null) {
                ueh.uncaughtException (Thread.currentThread (), e);
            }
            new Handler().post (this);
        }

        FIRE_LOOPER_THREAD_LOCAL.set (null);

    }
}
