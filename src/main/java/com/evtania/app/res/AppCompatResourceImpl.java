/*
 * Resolves resource names to ids for one package. Ordinary types go through
 * Resources.getIdentifier, while styleable entries are read by reflection from the package's
 * generated R$styleable class. The static of factories take the Resources and package name from a
 * view, context or activity and use the two-argument constructor, which skips the null-context
 * check of the base class. Each typed method passes its name and the matching type string to find.
 */
package com.evtania.app.res;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

public class AppCompatResourceImpl extends AppCompatResource {

    public AppCompatResourceImpl(Context context) {
        super(context);
    }

    public AppCompatResourceImpl(Resources res, String pkg) {
        mRes = res;
        mPackage = pkg;
    }

    /**
     * All three factories build the same kind of object; this variant takes the package name from
     * the view's context.
     */
    public static AppCompatResource of(View view) {
        Resources resources = view.getResources();
        String pkgName = view.getContext().getPackageName();
        return new AppCompatResourceImpl(resources, pkgName);
    }

    public static AppCompatResource of(Context context) {
        Resources resources = context.getResources();
        String pkgName = context.getPackageName();
        return new AppCompatResourceImpl(resources, pkgName);
    }

    public static AppCompatResource of(Activity activity) {
        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();
        return new AppCompatResourceImpl(resources, pkgName);
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so every typed lookup
     * reports a miss as 0 instead of throwing.
     */
    private int find(String resId, String resType) {
        return mRes.getIdentifier(resId, resType, mPackage);
    }

    /**
     * Reads the static field of that name on the class <package>.R$styleable. A missing class or
     * field, or any other reflective failure, gives null, and the two callers decide how to report
     * the miss.
     */
    private Object findStyleable(String name) {
        try {
            return Class.forName(mPackage + ".R$styleable").getField(name).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int anim(String resId) {
        return find(resId, "anim");
    }

    @Override
    public int animator(String resId) {
        return find(resId, "animator");
    }

    @Override
    public int array(String anArray) {
        return find(anArray, "array");
    }

    @Override
    public int attr(String anAttr) {
        return find(anAttr, "attr");
    }

    @Override
    public int bool(String aBool) {
        return find(aBool, "bool");
    }

    @Override
    public int color(String aColor) {
        return find(aColor, "color");
    }

    @Override
    public int dimen(String aDimen) {
        return find(aDimen, "dimen");
    }

    @Override
    public int id(String anId) {
        return find(anId, "id");
    }

    @Override
    public int integer(String anInteger) {
        return find(anInteger, "integer");
    }

    @Override
    public int drawable(String aDrawable) {
        return find(aDrawable, "drawable");
    }

    @Override
    public int layout(String aLayout) {
        return find(aLayout, "layout");
    }

    @Override
    public int menu(String aMenu) {
        return find(aMenu, "menu");
    }

    @Override
    public int style(String aStyle) {
        return find(aStyle, "style");
    }

    @Override
    public int string(String aString) {
        return find(aString, "string");
    }

    @Override
    public int xml(String aXml) {
        return find(aXml, "xml");
    }

    @Override
    public int styleable(String aStyleable) {
        // An entry that is an int array, or that is missing, is not an Integer and gives 0.
        Object value = findStyleable(aStyleable);
        return value instanceof Integer ? (Integer) value : 0;
    }

    @Override
    public int[] styleables(String name) {
        // When the name is unknown, Resources.NotFoundException is thrown
        // instead of returning an empty array.
        Object value = findStyleable(name);
        if (value instanceof int[]) {
            return (int[]) value;
        }
        throw new Resources.NotFoundException("styleable " + name);
    }
}
