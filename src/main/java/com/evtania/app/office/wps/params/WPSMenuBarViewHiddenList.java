/*
 * Holds one public boolean flag for each menu, menu entry and pen option named in its fields, with
 * every flag false after default construction. The object can be passed between Android components
 * as a Parcelable, with one byte written per flag. The byte stream carries no names or count, so
 * writeToParcel and the Parcel constructor must visit the flags in exactly the same order. The
 * Names enum repeats the field names so that mapEntries can read a flag by name and update can
 * write one, both through reflection. A name with no matching field is only logged.
 */
package com.evtania.app.office.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mutable bag of public flags with no synchronization, so callers that share one instance across
 * threads must coordinate writes themselves. Each flag appears in five places that must stay in
 * step: the field list, both constructors, writeToParcel and the Names enum.
 */
public class WPSMenuBarViewHiddenList implements Parcelable {


    /**
     * The flags are public and non-final because mapEntries and update reach them through
     * Class.getField, which finds only public fields. Field.setBoolean also throws
     * IllegalAccessException on a final field. Renaming a field without renaming its Names
     * constant makes reflection miss it.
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
    /**
     * The file-menu entries follow the top-level menu flags in parcel order.
     */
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
    public boolean VT_WORDCOUNT; //视图->文档字数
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

    /**
     * The review-menu entries start at the 47th parcel byte, after 11 menu, 6 file, 7 view, 9 edit
     * and 13 insert flags (11+6+7+9+13 = 46).
     */
    public boolean VT_REVIEW_SPELLCHECK;//审阅->拼写检查
    public boolean VT_REVIEW_COMMENTREVISE;//审阅-> 修订与批注
    public boolean VT_REVIEW_SHOW;//审阅->显示用户(审阅)
    public boolean VT_REVIEW_ENTERREVISEMODE;//审阅->进入修订模式
    public boolean VT_REVIEW_EXITREVISEMODE;//审阅->结束修订
    public boolean VT_REVIEW_ACCEPTALLREVISIONS;//审阅->全部接受修订
    public boolean VT_REVIEW_REJECTALLREVISIONS;//审阅->全部拒绝修订
    public boolean VT_REVIEW_MODIFY_USERNAME;//审阅->修改用户信息(审阅)

    /**
     * The pen-tool flags are the last six bytes of the parcel (bytes 55 to 60).
     */
    public boolean VT_PEN_BYFINGER; //画笔 -> 手指滑动
    public boolean VT_PEN_PEN; //画笔 -> 钢笔
    public boolean VT_PEN_HIGHLIGHTER; //画笔 -> 荧光笔
    public boolean VT_PEN_ERASER; //画笔 -> 橡皮擦
    public boolean VT_PEN_COLOR; //画笔 -> 颜色
    public boolean VT_PEN_THICKNESS; //画笔 -> 笔粗



    /**
     * Explicitly starts every flag at false, which matches Java's default for boolean fields. A
     * new flag should be listed here as well as in the parceling code.
     */
    public WPSMenuBarViewHiddenList() {
        VT_MENU_FILE = false;//文件
        VT_MENU_VIEW = false;//视图
        VT_MENU_EDIT = false;//编辑
        VT_MENU_INSERT = false;//插入
        VT_MENU_REVIEW = false;//审阅
        VT_MENU_PEN = false;//画笔
        VT_MENU_FONT = false;//字体
        VT_MENU_PARAGRAPH = false;//段落
        VT_MENU_STYLE = false;//样式
        VT_MENU_TABLE = false;//表格
        VT_MENU_SHAPE = false;//形状

        VT_FILE_SAVE = false;                //保存
        VT_FILE_SAVEAS = false;              //另存为
        VT_FILE_SHARE = false;
        VT_FILE_ENCRYPT = false;             //漫游授权
        VT_FILE_PRINT = false;
        VT_FILE_FILEINFO = false;

        VT_VIEW_READER = false;             //阅读模式
        VT_VIEW_PAGELAYOUT = false;         //页面版式
        VT_VIEW_WEBLAYOUT = false;          //论文板式
        VT_VIEW_FIND = false;               //搜索
        VT_VIEW_ALLBOOKBARKS =false;        //文档标签
        VT_WORDCOUNT = false;               //文档字数
        VT_VIEW_READINGSETTINGS = false;    //阅读样式

        VT_EDIT_COPY = false;               //复制
        VT_EDIT_CUT = false;                //剪切
        VT_EDIT_PASTE = false;              //粘贴
        VT_EDIT_FONT = false;               //字体
        VT_EDIT_PARAGRAPH = false;          //段落
        VT_EDIT_BULLETS = false;            //项目符号和编号
        VT_EDIT_STYLE = false;              //样式
        VT_EDIT_PAGEBACKGROUND = false;     //背景
        VT_EDIT_PAGESETUP = false;          //页面设置

        VT_INSERT_PICTURE = false;          //图片
        VT_INSERT_TABLE = false;            //表格
        VT_INSERT_SHAPE = false;            //形状
        VT_COMMENT = false;                 //批注
        VT_INSERT_PAGEBREAK = false;        //分页符
        VT_INSERT_HEADERFOOTER = false;     //页眉页脚
        VT_INSERT_FIELD = false;            //域
        VT_INSERT_PAGENUMBER = false;       //页码
        VT_INSERT_HYPERLINK = false;        //超链接
        VT_INSERT_BOOKMARK = false;         //书签
        VT_INSERT_TEXTBOX = false;          //文本框
        VT_INSERT_DATETIME = false;         //日期和时间
        VT_INSERT_EVERNOTE = false;         //印象笔记

        VT_REVIEW_SPELLCHECK = false;            //拼写检查
        VT_REVIEW_COMMENTREVISE = false;         //修订和批注
        VT_REVIEW_SHOW = false;                  //显示用户(审阅)
        VT_REVIEW_ENTERREVISEMODE = false;       //进入修订模式
        VT_REVIEW_EXITREVISEMODE = false;        //结束修订
        VT_REVIEW_ACCEPTALLREVISIONS = false;    //全部接受修订
        VT_REVIEW_REJECTALLREVISIONS = false;    //全部拒绝修订
        VT_REVIEW_MODIFY_USERNAME = false;       //修改用户信息(审阅)

        VT_PEN_BYFINGER = false;                 //手指滑动
        VT_PEN_PEN = false;                      //钢笔
        VT_PEN_HIGHLIGHTER = false;              //荧光笔
        VT_PEN_ERASER = false;                   //橡皮擦
        VT_PEN_COLOR = false;                    //颜色
        VT_PEN_THICKNESS = false;                //笔粗
    }

    //#region Parcel

    protected WPSMenuBarViewHiddenList(Parcel in) {
        // Every value set to false here is overwritten by the parcel reads that follow.
        VT_MENU_FILE = false;//文件
        VT_MENU_VIEW = false;//视图
        VT_MENU_EDIT = false;//编辑
        VT_MENU_INSERT = false;//插入
        VT_MENU_REVIEW = false;//审阅
        VT_MENU_PEN = false;//画笔
        VT_MENU_FONT = false;//字体
        VT_MENU_PARAGRAPH = false;//段落
        VT_MENU_STYLE = false;//样式
        VT_MENU_TABLE = false;//表格
        VT_MENU_SHAPE = false;//形状

        VT_FILE_SAVE = false;                //保存
        VT_FILE_SAVEAS = false;              //另存为
        VT_FILE_SHARE = false;
        VT_FILE_ENCRYPT = false;             //漫游授权
        VT_FILE_PRINT = false;
        VT_FILE_FILEINFO = false;

        VT_VIEW_READER = false;             //阅读模式
        VT_VIEW_PAGELAYOUT = false;         //页面版式
        VT_VIEW_WEBLAYOUT = false;          //论文板式
        VT_VIEW_FIND = false;               //搜索
        VT_VIEW_ALLBOOKBARKS =false;        //文档标签
        VT_WORDCOUNT = false;               //文档字数
        VT_VIEW_READINGSETTINGS = false;    //阅读样式

        VT_EDIT_COPY = false;               //复制
        VT_EDIT_CUT = false;                //剪切
        VT_EDIT_PASTE = false;              //粘贴
        VT_EDIT_FONT = false;               //字体
        VT_EDIT_PARAGRAPH = false;          //段落
        VT_EDIT_BULLETS = false;            //项目符号和编号
        VT_EDIT_STYLE = false;              //样式
        VT_EDIT_PAGEBACKGROUND = false;     //背景
        VT_EDIT_PAGESETUP = false;          //页面设置

        VT_INSERT_PICTURE = false;          //图片
        VT_INSERT_TABLE = false;            //表格
        VT_INSERT_SHAPE = false;            //形状
        VT_COMMENT = false;                 //批注
        VT_INSERT_PAGEBREAK = false;        //分页符
        VT_INSERT_HEADERFOOTER = false;     //页眉页脚
        VT_INSERT_FIELD = false;            //域
        VT_INSERT_PAGENUMBER = false;       //页码
        VT_INSERT_HYPERLINK = false;        //超链接
        VT_INSERT_BOOKMARK = false;         //书签
        VT_INSERT_TEXTBOX = false;          //文本框
        VT_INSERT_DATETIME = false;         //日期和时间
        VT_INSERT_EVERNOTE = false;         //印象笔记

        VT_REVIEW_SPELLCHECK = false;            //拼写检查
        VT_REVIEW_COMMENTREVISE = false;        //修订和批注
        VT_REVIEW_SHOW = false;                  //显示用户(审阅)
        VT_REVIEW_ENTERREVISEMODE = false;      //进入修订模式
        VT_REVIEW_EXITREVISEMODE = false;       //结束修订
        VT_REVIEW_ACCEPTALLREVISIONS = false;   //全部接受修订
        VT_REVIEW_REJECTALLREVISIONS = false;   //全部拒绝修订
        VT_REVIEW_MODIFY_USERNAME = false;      //修改用户信息(审阅)

        VT_PEN_BYFINGER = false;                 //手指滑动
        VT_PEN_PEN = false;                      //钢笔
        VT_PEN_HIGHLIGHTER = false;              //荧光笔
        VT_PEN_ERASER = false;                   //橡皮擦
        VT_PEN_COLOR = false;                    //颜色
        VT_PEN_THICKNESS = false;               //笔粗

        // Reads one byte per flag in the same order writeToParcel wrote them, and any nonzero byte
        // becomes true. For example, if only VT_MENU_FILE was true when written, the first byte is
        // 1 and the rest are 0, so only VT_MENU_FILE comes back true. Reordering a line here, or
        // in writeToParcel without the matching change, shifts every later flag onto the wrong
        // field.
        VT_MENU_FILE = in.readByte() != 0;
        VT_MENU_VIEW = in.readByte() != 0;
        VT_MENU_EDIT = in.readByte() != 0;
        VT_MENU_INSERT = in.readByte() != 0;
        VT_MENU_REVIEW = in.readByte() != 0;
        VT_MENU_PEN = in.readByte() != 0;
        VT_MENU_FONT = in.readByte() != 0;
        VT_MENU_PARAGRAPH = in.readByte() != 0;
        VT_MENU_STYLE = in.readByte() != 0;
        VT_MENU_TABLE = in.readByte() != 0;
        VT_MENU_SHAPE = in.readByte() != 0;

        // The first byte of this group is the 12th in the stream, because the 11 top-level menu
        // flags come before it.
        VT_FILE_SAVE = in.readByte() != 0;
        VT_FILE_SAVEAS = in.readByte() != 0;
        VT_FILE_SHARE = in.readByte() != 0;
        VT_FILE_ENCRYPT = in.readByte() != 0;
        VT_FILE_PRINT = in.readByte() != 0;
        VT_FILE_FILEINFO = in.readByte() != 0;

        // The view group starts at byte 18, after the 11 menu flags and 6 file flags.
        VT_VIEW_READER = in.readByte() != 0;
        VT_VIEW_PAGELAYOUT = in.readByte() != 0;
        VT_VIEW_WEBLAYOUT = in.readByte() != 0;
        VT_VIEW_FIND = in.readByte() != 0;
        VT_VIEW_ALLBOOKBARKS = in.readByte() != 0;
        VT_WORDCOUNT = in.readByte() != 0;
        VT_VIEW_READINGSETTINGS = in.readByte() != 0;

        // The edit group starts at byte 25 (11 + 6 + 7 = 24 bytes before it).
        VT_EDIT_COPY = in.readByte() != 0;
        VT_EDIT_CUT = in.readByte() != 0;
        VT_EDIT_PASTE = in.readByte() != 0;
        VT_EDIT_FONT = in.readByte() != 0;
        VT_EDIT_PARAGRAPH = in.readByte() != 0;
        VT_EDIT_BULLETS = in.readByte() != 0;
        VT_EDIT_STYLE = in.readByte() != 0;
        VT_EDIT_PAGEBACKGROUND = in.readByte() != 0;
        VT_EDIT_PAGESETUP = in.readByte() != 0;

        // The insert group starts at byte 34, after 33 earlier flags.
        VT_INSERT_PICTURE = in.readByte() != 0;
        VT_INSERT_TABLE = in.readByte() != 0;
        VT_INSERT_SHAPE = in.readByte() != 0;
        VT_COMMENT = in.readByte() != 0;
        VT_INSERT_PAGEBREAK = in.readByte() != 0;
        VT_INSERT_HEADERFOOTER = in.readByte() != 0;
        VT_INSERT_FIELD = in.readByte() != 0;
        VT_INSERT_PAGENUMBER = in.readByte() != 0;
        VT_INSERT_HYPERLINK = in.readByte() != 0;
        VT_INSERT_BOOKMARK = in.readByte() != 0;
        VT_INSERT_TEXTBOX = in.readByte() != 0;
        VT_INSERT_DATETIME = in.readByte() != 0;
        VT_INSERT_EVERNOTE = in.readByte() != 0;

        // The review group follows the 13 insert flags, starting at byte 47.
        VT_REVIEW_SPELLCHECK = in.readByte() != 0;
        VT_REVIEW_COMMENTREVISE = in.readByte() != 0;
        VT_REVIEW_SHOW = in.readByte() != 0;
        VT_REVIEW_ENTERREVISEMODE = in.readByte() != 0;
        VT_REVIEW_EXITREVISEMODE = in.readByte() != 0;
        VT_REVIEW_ACCEPTALLREVISIONS = in.readByte() != 0;
        VT_REVIEW_REJECTALLREVISIONS = in.readByte() != 0;
        VT_REVIEW_MODIFY_USERNAME = in.readByte() != 0;

        // These are the final six reads, so a well-formed stream holds 60 flag bytes in total.
        VT_PEN_BYFINGER = in.readByte() != 0;
        VT_PEN_PEN = in.readByte() != 0;
        VT_PEN_HIGHLIGHTER = in.readByte() != 0;
        VT_PEN_ERASER = in.readByte() != 0;
        VT_PEN_COLOR = in.readByte() != 0;
        VT_PEN_THICKNESS = in.readByte() != 0;
    }

    /**
     * Returns 0 because the content holds only primitive bytes and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, since every field is a plain boolean with no special write
     * behavior.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes true as 1 and false as 0. The order below defines the wire layout that the
        // Parcel constructor reads back, so any added flag must go at the same position in both
        // methods.
        dest.writeByte((byte) (VT_MENU_FILE ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_VIEW ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_EDIT ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_INSERT ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_REVIEW ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_PEN ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_FONT ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_PARAGRAPH ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_STYLE ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_TABLE ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_SHAPE ? 1 : 0));

        dest.writeByte((byte) (VT_FILE_SAVE ? 1 : 0));
        dest.writeByte((byte) (VT_FILE_SAVEAS ? 1 : 0));
        dest.writeByte((byte) (VT_FILE_SHARE ? 1 : 0));
        dest.writeByte((byte) (VT_FILE_ENCRYPT ? 1 : 0));
        dest.writeByte((byte) (VT_FILE_PRINT ? 1 : 0));
        dest.writeByte((byte) (VT_FILE_FILEINFO ? 1 : 0));

        dest.writeByte((byte) (VT_VIEW_READER ? 1 : 0));
        dest.writeByte((byte) (VT_VIEW_PAGELAYOUT ? 1 : 0));
        dest.writeByte((byte) (VT_VIEW_WEBLAYOUT ? 1 : 0));
        dest.writeByte((byte) (VT_VIEW_FIND ? 1 : 0));
        dest.writeByte((byte) (VT_VIEW_ALLBOOKBARKS ? 1 : 0));
        dest.writeByte((byte) (VT_WORDCOUNT ? 1 : 0));
        dest.writeByte((byte) (VT_VIEW_READINGSETTINGS ? 1 : 0));

        dest.writeByte((byte) (VT_EDIT_COPY ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_CUT ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_PASTE ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_FONT ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_PARAGRAPH ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_BULLETS ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_STYLE ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_PAGEBACKGROUND ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_PAGESETUP ? 1 : 0));

        dest.writeByte((byte) (VT_INSERT_PICTURE ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_TABLE ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_SHAPE ? 1 : 0));
        dest.writeByte((byte) (VT_COMMENT ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_PAGEBREAK ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_HEADERFOOTER ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_FIELD ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_PAGENUMBER ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_HYPERLINK ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_BOOKMARK ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_TEXTBOX ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_DATETIME ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_EVERNOTE ? 1 : 0));

        dest.writeByte((byte) (VT_REVIEW_SPELLCHECK ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_COMMENTREVISE ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_SHOW ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_ENTERREVISEMODE ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_EXITREVISEMODE ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_ACCEPTALLREVISIONS ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_REJECTALLREVISIONS ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_MODIFY_USERNAME ? 1 : 0));

        dest.writeByte((byte) (VT_PEN_BYFINGER ? 1 : 0));
        dest.writeByte((byte) (VT_PEN_PEN ? 1 : 0));
        dest.writeByte((byte) (VT_PEN_HIGHLIGHTER ? 1 : 0));
        dest.writeByte((byte) (VT_PEN_ERASER ? 1 : 0));
        dest.writeByte((byte) (VT_PEN_COLOR ? 1 : 0));
        dest.writeByte((byte) (VT_PEN_THICKNESS ? 1 : 0));
    }

    /**
     * Android looks up a Parcelable's creator through a public static field named CREATOR, so this
     * field name cannot change.
     */
    public static final Creator<WPSMenuBarViewHiddenList> CREATOR = new Creator<WPSMenuBarViewHiddenList>() {
        // Rebuilds the object from the Parcel constructor, which consumes the flag bytes in write
        // order.
        @Override
        public WPSMenuBarViewHiddenList createFromParcel(Parcel in) {
            return new WPSMenuBarViewHiddenList(in);
        }

        // Returns an array of the requested size with every element null. The framework fills the
        // slots afterwards.
        @Override
        public WPSMenuBarViewHiddenList[] newArray(int size) {
            return new WPSMenuBarViewHiddenList[size];
        }
    };

    //#endregion

    public interface Itr {
        /**
         * Receives the object being walked, the field name taken from the Names constant, and that
         * field's current value. It is called once per Names constant whose field lookup succeeds.
         */
        void callback(WPSMenuBarViewHiddenList caller,
                      String key,
                      boolean value);
    }

    /**
     * Walks the Names constants in declaration order and reports each matching field's current
     * value to the callback. For example, on a freshly constructed object the callback sees
     * VT_MENU_FILE with false first and VT_PEN_THICKNESS with false last. The fields are read
     * while the loop runs, so any change made inside the callback is seen by later entries.
     */
    public void mapEntries(Itr itr) {
        for (Names e : Names.values()) {
            String fieldName = e.name();
            try {
                // getClass() is the runtime class, so a subclass instance still resolves these
                // public fields through getField, because that method also searches superclasses.
                itr.callback(this, fieldName, getClass().getField(fieldName).getBoolean(this));
            } catch (NoSuchFieldException e1) {
                // When a Names constant has no public field of that name, the stack trace is
                // printed and the loop moves on. That entry is skipped silently from the
                // callback's point of view.
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                // This is reached if the field cannot be read reflectively. Like the missing-field
                // case, it skips only this entry and continues with the next constant.
                e1.printStackTrace();
            }
        }
    }

    /**
     * The constant names must match the field names character for character, including the
     * existing spelling of VT_VIEW_ALLBOOKBARKS, because name() is passed to getField. The
     * declaration order here sets only the order in which mapEntries reports entries. It has no
     * effect on the parcel layout.
     */
    public enum Names {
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
        VT_FILE_PRINT,//文件->打印（
        VT_FILE_FILEINFO,//文件->文件信息
        VT_VIEW_READER,//视图->阅读版
        VT_VIEW_PAGELAYOUT,//视图->页面版
        VT_VIEW_WEBLAYOUT,//视图->论文版
        VT_VIEW_FIND,//视图->搜索
        VT_VIEW_ALLBOOKBARKS,//视图->书签
        VT_WORDCOUNT, //视图->文档字数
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
        VT_REVIEW_ENTERREVISEMODE,//审阅->进入修订模
        VT_REVIEW_EXITREVISEMODE,//审阅->结束修订
        VT_REVIEW_ACCEPTALLREVISIONS,//审阅->全部接受修
        VT_REVIEW_REJECTALLREVISIONS,//审阅->全部拒绝修
        VT_REVIEW_MODIFY_USERNAME,//审阅->修改用户信息(审阅
        VT_PEN_BYFINGER, //画笔 -> 手指滑动
        VT_PEN_PEN, //画笔 -> 钢笔
        VT_PEN_HIGHLIGHTER, //画笔 -> 荧光笔
        VT_PEN_ERASER, //画笔 -> 橡皮擦
        VT_PEN_COLOR, //画笔 -> 颜色
        VT_PEN_THICKNESS, //画笔 -> 笔粗
    }

    /**
     * Sets the field whose name equals the constant's name, so update(Names.VT_FILE_SAVE, true)
     * makes VT_FILE_SAVE true. It is equivalent to assigning the public field directly, but it
     * lets callers choose the flag at run time.
     */
    public void update(Names name, boolean value) {

        try {
            // setBoolean needs a public, non-final boolean field. Any other kind of field makes
            // the call throw instead of converting the value.
            getClass().getField(name.name()).setBoolean(this, value);
        } catch (IllegalAccessException e) {
            // On failure the stack trace is printed and the flag keeps its previous value. No
            // exception reaches the caller, so a failed update cannot be told apart from a
            // successful one.
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

    }

}
