/*
 * Base for looking up resource ids by name within one package, holding the Resources and package
 * name that every lookup uses. The Context constructor fills both and rejects null. The
 * no-argument constructor leaves them null, so a subclass must assign them before any lookup. Each
 * abstract method maps a name to an id of one resource type, and styleables returns an id array.
 */
package com.evtania.app.res;

import android.content.Context;
import android.content.res.Resources;

public abstract class AppCompatResource {
    Resources mRes;
    String mPackage;
    public AppCompatResource() {}
    public AppCompatResource(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("invalid resource context");
        }
        mRes = context.getResources();
        mPackage = context.getPackageName();
    }
    public abstract int anim(String resId);
    public abstract int animator(String resId);
    public abstract int array(String resId);
    public abstract int attr(String resId);
    public abstract int bool(String resId);
    public abstract int color(String resId);
    public abstract int dimen(String resId);
    public abstract int drawable(String resId);
    public abstract int id(String resId);
    public abstract int integer(String resId);
    public abstract int layout(String resId);
    public abstract int menu(String resId);
    public abstract int style(String resId);
    public abstract int string(String resId);
    public abstract int xml(String resId);
    public abstract int styleable(String resId);
    public abstract int[] styleables(String resId);
}
