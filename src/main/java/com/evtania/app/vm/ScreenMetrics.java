/*
 * Records a screen's density, its size class and its density bucket. The small, normal, large and
 * xlarge methods each set the size class and the density bucket in one call, while density is set
 * on its own. Until they are set, the two enum fields are null and density is 0.
 */
package com.evtania.app.vm;

public class ScreenMetrics {
    /**
     * 屏幕密度
     */
    private float density;

    /**
     * 屏幕大尺寸 small, normal, large, xlarge
     */
    private ScreenType screenType;

    /**
     * 屏幕尺寸
     */
    private ScreenSize screenSize;

    public enum ScreenType {
        SMALL,
        NORMAL,
        LARGE,
        XLARGE
    }

    public enum ScreenSize {
        LDPI,
        MDPI,
        HDPI,
        XHDPI,
        XXHDPI,
        XXXHDPI,
        TVDPI,
        UNKNOWN
    }

    /**
     * Replaces any earlier screenSize with the argument, even if it is null, since no check is
     * made.
     */
    public void small(ScreenSize screenSize) {
        this.screenType = ScreenType.SMALL;
        this.screenSize = screenSize;
    }

    public void normal(ScreenSize screenSize) {
        this.screenType = ScreenType.NORMAL;
        this.screenSize = screenSize;
    }

    public void large(ScreenSize screenSize) {
        this.screenType = ScreenType.LARGE;
        this.screenSize = screenSize;
    }

    public void xlarge(ScreenSize screenSize) {
        this.screenType = ScreenType.XLARGE;
        this.screenSize = screenSize;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public ScreenType getScreenType() {
        return screenType;
    }

    public void setScreenType(ScreenType screenType) {
        this.screenType = screenType;
    }

    public ScreenSize getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(ScreenSize screenSize) {
        this.screenSize = screenSize;
    }
}
