/*
 * Holds nineteen public boolean flags, one per document action, all false by default, and exposes
 * them both to Parcel transport and to name-driven access. The NamedMenuItem enum lists the flag
 * names. mapEntries and update turn each enum constant's name into a public field lookup by
 * reflection, so an enum constant and its field must keep identical names. Parcel transport
 * instead writes one byte per flag in a fixed order that the Parcel constructor reads back the
 * same way.
 */
package com.evtania.app.office.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

public class WPSDisallowedActionList implements Parcelable {

    /**
     * Receives the list itself, the field name and that field's current value, once for each enum
     * constant visited.
     */
    public interface Itr {
        void callback(WPSDisallowedActionList self, String name, boolean val);
    }

    /**
     * 名称与本类的公开字段一一对应，通过反射按名称读写字段
     */
    public enum NamedMenuItem {
        /**
         * Declaration order sets the order in which mapEntries visits the flags. For all nineteen
         * names it matches the order of the parcel bytes.
         */
        AT_SAVE,
        AT_SAVEAS,
        AT_COPY,
        AT_CUT,
        AT_PASTE,
        AT_EDIT_TEXT,
        AT_EDIT_PICTURE,
        AT_EDIT_SHAPE,
        AT_EDIT_CHART,
        AT_SHARE,
        AT_PRINT,
        AT_SPELLCHECK,
        AT_MULTIDOCCHANGE,
        AT_QUICK_CLOSE_REVISEMODE,
        AT_EDIT_REVISION,
        AT_CHANGE_COMMENT_USER,
        AT_SHARE_PLAY,
        AT_GRID_BACKBOARD,
        AT_EXPORT_AS_PDF
    }

    /**
     * 禁用/启用保存
     */
    public boolean AT_SAVE = false;

    /**
     * 禁用或启用另存为
     */
    public boolean AT_SAVEAS = false;
    /**
     * 禁用/启用复制
     */
    public boolean AT_COPY = false;
    /**
     * 禁用/启用剪切
     */
    public boolean AT_CUT = false;
    /**
     * 禁用/启用粘贴
     */
    public boolean AT_PASTE = false;
    /**
     * 禁用/启用文字编辑
     */
    public boolean AT_EDIT_TEXT = false;
    /**
     * 禁用/启用图片编辑
     */
    public boolean AT_EDIT_PICTURE = false;
    /**
     * 禁用/启用形状编辑，形状的插入，删除，移动，大小调整，旋转，等效果的编辑
     */
    public boolean AT_EDIT_SHAPE = false;
    /**
     * 禁用/启用对图表区域的编辑：a已有图表的编辑；b插入图表；
     */
    public boolean AT_EDIT_CHART = false;
    /**
     * 禁用/启用调用系统的分享功能
     */
    public boolean AT_SHARE = false;
    /**
     * 禁用/启用打印机打印功能
     */
    public boolean AT_PRINT = false;
    /**
     * 禁用/启用拼写检查等功能
     */
    public boolean AT_SPELLCHECK = false;
    /**
     * 禁用/启用多文档切换功能
     */
    public boolean AT_MULTIDOCCHANGE = false;
    /**
     * 禁用/启用智能修订
     */
    @Deprecated
    public boolean AT_QUICK_CLOSE_REVISEMODE = false;
    /**
     * 禁用/启用修订状态的切换
     */
    public boolean AT_EDIT_REVISION = false;
    /**
     * 是否允许改变修订数据中的作者信息
     */
    public boolean AT_CHANGE_COMMENT_USER = false;
    /**
     * 禁用共享协同
     */
    public boolean AT_SHARE_PLAY = false;
    /**
     * 禁用切换视图
     */
    public boolean AT_GRID_BACKBOARD = false;
    /**
     * 导出pdf
     */
    public boolean AT_EXPORT_AS_PDF = false;

    public WPSDisallowedActionList() {
    }

    /**
     * For each enum constant in declaration order, reads the public field of that name with
     * getField, which also finds public fields a subclass inherits, and hands its value to itr. A
     * missing or inaccessible field only prints a stack trace and that name is skipped, so itr may
     * receive fewer than nineteen calls.
     */
    public void mapEntries(Itr itr) {
        for (NamedMenuItem item : NamedMenuItem.values()) {
            final String fieldName = item.name();
            try {
                boolean val = this.getClass().getField(fieldName).getBoolean(this);
                itr.callback(this, fieldName, val);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the field named by item through reflection. On failure the stack trace is printed and
     * the list is left unchanged, and a null item throws NullPointerException from item.name().
     */
    public void update(NamedMenuItem item, boolean val){
        try {
            final Field field = getClass().getField(item.name());
            field.setBoolean(this, val);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one byte per flag in the order writeToParcel writes them, with any nonzero byte
     * counting as true. A new flag needs a matching line here, in writeToParcel and in
     * NamedMenuItem.
     */
    protected WPSDisallowedActionList(Parcel in) {
        AT_SAVE = in.readByte() != 0;
        AT_SAVEAS = in.readByte() != 0;
        AT_COPY = in.readByte() != 0;
        AT_CUT = in.readByte() != 0;
        AT_PASTE = in.readByte() != 0;
        AT_EDIT_TEXT = in.readByte() != 0;
        AT_EDIT_PICTURE = in.readByte() != 0;
        AT_EDIT_SHAPE = in.readByte() != 0;
        AT_EDIT_CHART = in.readByte() != 0;
        AT_SHARE = in.readByte() != 0;
        AT_PRINT = in.readByte() != 0;
        AT_SPELLCHECK = in.readByte() != 0;
        AT_MULTIDOCCHANGE = in.readByte() != 0;
        AT_QUICK_CLOSE_REVISEMODE = in.readByte() != 0;
        AT_EDIT_REVISION = in.readByte() != 0;
        AT_CHANGE_COMMENT_USER = in.readByte() != 0;
        AT_SHARE_PLAY = in.readByte() != 0;
        AT_GRID_BACKBOARD = in.readByte() != 0;
        AT_EXPORT_AS_PDF = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes a single byte: 1 for true, 0 for false.
        dest.writeByte((byte) (AT_SAVE ? 1 : 0));
        dest.writeByte((byte) (AT_SAVEAS ? 1 : 0));
        dest.writeByte((byte) (AT_COPY ? 1 : 0));
        dest.writeByte((byte) (AT_CUT ? 1 : 0));
        dest.writeByte((byte) (AT_PASTE ? 1 : 0));
        dest.writeByte((byte) (AT_EDIT_TEXT ? 1 : 0));
        dest.writeByte((byte) (AT_EDIT_PICTURE ? 1 : 0));
        dest.writeByte((byte) (AT_EDIT_SHAPE ? 1 : 0));
        dest.writeByte((byte) (AT_EDIT_CHART ? 1 : 0));
        dest.writeByte((byte) (AT_SHARE ? 1 : 0));
        dest.writeByte((byte) (AT_PRINT ? 1 : 0));
        dest.writeByte((byte) (AT_SPELLCHECK ? 1 : 0));
        dest.writeByte((byte) (AT_MULTIDOCCHANGE ? 1 : 0));
        dest.writeByte((byte) (AT_QUICK_CLOSE_REVISEMODE ? 1 : 0));
        dest.writeByte((byte) (AT_EDIT_REVISION ? 1 : 0));
        dest.writeByte((byte) (AT_CHANGE_COMMENT_USER ? 1 : 0));
        dest.writeByte((byte) (AT_SHARE_PLAY ? 1 : 0));
        dest.writeByte((byte) (AT_GRID_BACKBOARD ? 1 : 0));
        dest.writeByte((byte) (AT_EXPORT_AS_PDF ? 1 : 0));
    }

    /**
     * Rebuilds a list from the bytes written by writeToParcel; newArray leaves every slot null.
     */
    public static final Parcelable.Creator<WPSDisallowedActionList> CREATOR = new Parcelable.Creator<WPSDisallowedActionList>() {
        @Override
        public WPSDisallowedActionList createFromParcel(Parcel in) {
            return new WPSDisallowedActionList(in);
        }

        @Override
        public WPSDisallowedActionList[] newArray(int size) {
            return new WPSDisallowedActionList[size];
        }
    };
}
