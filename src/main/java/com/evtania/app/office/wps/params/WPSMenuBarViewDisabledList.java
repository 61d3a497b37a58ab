/*
 * Holds one boolean per menu entry and moves the whole set through an Android Parcel. Every bulk
 * operation walks NamedMenuItem.values() and reaches the matching public field by reflection on
 * the constant's name, so the parcel layout is one byte per enum constant in declaration order, 1
 * for true and 0 for false. The reading constructor and writeToParcel therefore depend on the same
 * enum order, and adding, removing or reordering a constant changes the byte layout. A constant
 * without a same-named public boolean field still costs a byte, written as 0, and its read value
 * is dropped with only a logged stack trace.
 */
package com.evtania.app.office.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 禁用（置灰）的菜单项开关，与 {@link WPSMenuBarViewHiddenList} 相同的一组开关。
 * 字段名与 {@link NamedMenuItem} 的常量名一一对应，mapEntries 与 update 按名称反射访问字段，
 * 序列化也按 NamedMenuItem 的声明顺序逐个写入一个字节。
 */
public class WPSMenuBarViewDisabledList implements Parcelable {

    /**
     * A new instance has every switch false; each field name must equal a NamedMenuItem constant
     * exactly, or the reflective lookups in update, valueOf and mapEntries cannot find it.
     */
    public boolean VT_MENU_FILE;//文件
    public boolean VT_MENU_VIEW;//视图
    public boolean VT_MENU_EDIT;//编辑
    public boolean VT_MENU_INSERT;//插入
    public boolean VT_MENU_REVIEW;//审阅
    public boolean VT_MENU_PEN;//画笔
    public boolean VT_MENU_FONT;//字体
    public boolean VT_MENU_PARAGRAPH;//段落
    public boolean VT_MENU_STYLE;//样式
    public boolean VT_MENU_TABLE;//表格
    public boolean VT_MENU_SHAPE;//形状
    public boolean VT_FILE_SAVE;//文件->保存
    public boolean VT_FILE_SAVEAS;//文件->另存为
    public boolean VT_FILE_SHARE;//文件->分享
    public boolean VT_FILE_ENCRYPT;//文件->漫游授权
    public boolean VT_FILE_PRINT;//文件->打印（）
    public boolean VT_FILE_FILEINFO;//文件->文件信息
    public boolean VT_VIEW_READER;//视图->阅读版式
    public boolean VT_VIEW_PAGELAYOUT;//视图->页面版式
    public boolean VT_VIEW_WEBLAYOUT;//视图->论文版式
    public boolean VT_VIEW_FIND;//视图->搜索
    public boolean VT_VIEW_ALLBOOKBARKS;//视图->书签
    public boolean VT_WORDCOUNT;//视图->文档字数
    public boolean VT_VIEW_READINGSETTINGS;//视图->阅读样式
    public boolean VT_EDIT_COPY;//编辑->复制
    public boolean VT_EDIT_CUT;//编辑->剪切
    public boolean VT_EDIT_PASTE;//编辑->黏贴
    public boolean VT_EDIT_FONT;//编辑->字体
    public boolean VT_EDIT_PARAGRAPH;//编辑->段落
    public boolean VT_EDIT_BULLETS;//编辑->项目符号和编号
    public boolean VT_EDIT_STYLE;//编辑->样式
    public boolean VT_EDIT_PAGEBACKGROUND;//编辑->背景
    public boolean VT_EDIT_PAGESETUP;//编辑->页面设置
    public boolean VT_INSERT_PICTURE;//插入->图片
    public boolean VT_INSERT_TABLE;//插入->表格
    public boolean VT_INSERT_SHAPE;//插入->形状
    public boolean VT_COMMENT;//插入->批注
    public boolean VT_INSERT_PAGEBREAK;//插入->分页符
    public boolean VT_INSERT_HEADERFOOTER;//插入->页眉页脚
    public boolean VT_INSERT_FIELD;//插入->域
    public boolean VT_INSERT_PAGENUMBER;//插入->页码
    public boolean VT_INSERT_HYPERLINK;//插入->超链接
    public boolean VT_INSERT_BOOKMARK;//插入->书签
    public boolean VT_INSERT_TEXTBOX;//插入->文本框
    public boolean VT_INSERT_DATETIME;//插入->日期和时间
    public boolean VT_INSERT_EVERNOTE;//插入->印象笔记
    public boolean VT_REVIEW_SPELLCHECK;//审阅->拼写检查
    public boolean VT_REVIEW_COMMENTREVISE;//审阅-> 修订与批注
    public boolean VT_REVIEW_SHOW;//审阅->显示用户(审阅)
    public boolean VT_REVIEW_ENTERREVISEMODE;//审阅->进入修订模式
    public boolean VT_REVIEW_EXITREVISEMODE;//审阅->结束修订
    public boolean VT_REVIEW_ACCEPTALLREVISIONS;//审阅->全部接受修订
    public boolean VT_REVIEW_REJECTALLREVISIONS;//审阅->全部拒绝修订
    public boolean VT_REVIEW_MODIFY_USERNAME;//审阅->修改用户信息(审阅)
    public boolean VT_PEN_BYFINGER;//画笔 -> 手指滑动
    public boolean VT_PEN_PEN;//画笔 -> 钢笔
    public boolean VT_PEN_HIGHLIGHTER;//画笔 -> 荧光笔
    public boolean VT_PEN_ERASER;//画笔 -> 橡皮擦
    public boolean VT_PEN_COLOR;//画笔 -> 颜色
    public boolean VT_PEN_THICKNESS;//画笔 -> 笔粗

    /**
     * Leaves every switch at false.
     */
    public WPSMenuBarViewDisabledList() {
    }

    /**
     * Reads exactly NamedMenuItem.values().length bytes, one per constant in enum order, mirroring
     * writeToParcel; any non-zero byte counts as true.
     */
    protected WPSMenuBarViewDisabledList(Parcel in) {
        for (NamedMenuItem item : NamedMenuItem.values()) {
            update(item, in.readByte() != 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one byte per constant in enum order; the Parcel constructor consumes the same
        // count, so both sides must be built against the same enum.
        for (NamedMenuItem item : NamedMenuItem.values()) {
            dest.writeByte((byte) (valueOf(item) ? 1 : 0));
        }
    }

    /**
     * Delegates to the Parcel constructor, so unparcelling follows the same byte order as
     * writeToParcel.
     */
    public static final Creator<WPSMenuBarViewDisabledList> CREATOR = new Creator<WPSMenuBarViewDisabledList>() {
        @Override
        public WPSMenuBarViewDisabledList createFromParcel(Parcel in) {
            return new WPSMenuBarViewDisabledList(in);
        }

        @Override
        public WPSMenuBarViewDisabledList[] newArray(int size) {
            return new WPSMenuBarViewDisabledList[size];
        }
    };

    /**
     * Receives each switch as its constant name and current value, with the list itself passed as
     * caller so the callback can call update on it while iterating.
     */
    public interface Itr {
        void callback(WPSMenuBarViewDisabledList caller,
                      String key,
                      boolean value);
    }

    /**
     * 按 NamedMenuItem 的声明顺序，对每个开关回调一次
     */
    public void mapEntries(Itr itr) {
        // Visits constants in declaration order, and the key handed to the callback is exactly
        // NamedMenuItem.name().
        for (NamedMenuItem item : NamedMenuItem.values()) {
            try {
                // getField finds only public fields, including inherited ones; when a constant has
                // no such field the callback is skipped for it and iteration continues with the
                // next constant.
                itr.callback(this, item.name(), getClass().getField(item.name()).getBoolean(this));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Declaration order fixes both the parcel byte layout and the mapEntries visiting order, and
     * each constant name must equal a public boolean field name.
     */
    public enum NamedMenuItem {
        VT_MENU_FILE,//文件
        VT_MENU_VIEW,//视图
        VT_MENU_EDIT,//编辑
        VT_MENU_INSERT,//插入
        VT_MENU_REVIEW,//审阅
        VT_MENU_PEN,//画笔
        VT_MENU_FONT,//字体
        VT_MENU_PARAGRAPH,//段落
        VT_MENU_STYLE,//样式
        VT_MENU_TABLE,//表格
        VT_MENU_SHAPE,//形状
        VT_FILE_SAVE,//文件->保存
        VT_FILE_SAVEAS,//文件->另存为
        VT_FILE_SHARE,//文件->分享
        VT_FILE_ENCRYPT,//文件->漫游授权
        VT_FILE_PRINT,//文件->打印（）
        VT_FILE_FILEINFO,//文件->文件信息
        VT_VIEW_READER,//视图->阅读版式
        VT_VIEW_PAGELAYOUT,//视图->页面版式
        VT_VIEW_WEBLAYOUT,//视图->论文版式
        VT_VIEW_FIND,//视图->搜索
        VT_VIEW_ALLBOOKBARKS,//视图->书签
        VT_WORDCOUNT,//视图->文档字数
        VT_VIEW_READINGSETTINGS,//视图->阅读样式
        VT_EDIT_COPY,//编辑->复制
        VT_EDIT_CUT,//编辑->剪切
        VT_EDIT_PASTE,//编辑->黏贴
        VT_EDIT_FONT,//编辑->字体
        VT_EDIT_PARAGRAPH,//编辑->段落
        VT_EDIT_BULLETS,//编辑->项目符号和编号
        VT_EDIT_STYLE,//编辑->样式
        VT_EDIT_PAGEBACKGROUND,//编辑->背景
        VT_EDIT_PAGESETUP,//编辑->页面设置
        VT_INSERT_PICTURE,//插入->图片
        VT_INSERT_TABLE,//插入->表格
        VT_INSERT_SHAPE,//插入->形状
        VT_COMMENT,//插入->批注
        VT_INSERT_PAGEBREAK,//插入->分页符
        VT_INSERT_HEADERFOOTER,//插入->页眉页脚
        VT_INSERT_FIELD,//插入->域
        VT_INSERT_PAGENUMBER,//插入->页码
        VT_INSERT_HYPERLINK,//插入->超链接
        VT_INSERT_BOOKMARK,//插入->书签
        VT_INSERT_TEXTBOX,//插入->文本框
        VT_INSERT_DATETIME,//插入->日期和时间
        VT_INSERT_EVERNOTE,//插入->印象笔记
        VT_REVIEW_SPELLCHECK,//审阅->拼写检查
        VT_REVIEW_COMMENTREVISE,//审阅-> 修订与批注
        VT_REVIEW_SHOW,//审阅->显示用户(审阅)
        VT_REVIEW_ENTERREVISEMODE,//审阅->进入修订模式
        VT_REVIEW_EXITREVISEMODE,//审阅->结束修订
        VT_REVIEW_ACCEPTALLREVISIONS,//审阅->全部接受修订
        VT_REVIEW_REJECTALLREVISIONS,//审阅->全部拒绝修订
        VT_REVIEW_MODIFY_USERNAME,//审阅->修改用户信息(审阅)
        VT_PEN_BYFINGER,//画笔 -> 手指滑动
        VT_PEN_PEN,//画笔 -> 钢笔
        VT_PEN_HIGHLIGHTER,//画笔 -> 荧光笔
        VT_PEN_ERASER,//画笔 -> 橡皮擦
        VT_PEN_COLOR,//画笔 -> 颜色
        VT_PEN_THICKNESS,//画笔 -> 笔粗
    }

    /**
     * Sets the field named after the constant by reflection; if no such public field exists the
     * failure is only logged and the object is left unchanged.
     */
    public void update(NamedMenuItem name, boolean value) {
        try {
            getClass().getField(name.name()).setBoolean(this, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the field named after the constant; when the field cannot be found or read it falls
     * back to false, so writeToParcel then writes 0 for that constant.
     */
    private boolean valueOf(NamedMenuItem name) {
        try {
            return getClass().getField(name.name()).getBoolean(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return false;
    }
}
