/*
 * Holds seventeen named on/off entries, one EditEntry per editing or sharing action, each created
 * enabled with an AT_-prefixed key. Callers switch entries through set() using the short public
 * constants, look them up through map() using the AT_ keys, or visit them all in a fixed order
 * through mapEntries(). The table crosses process boundaries as a Parcelable. writeToParcel writes
 * each entry in a fixed order and the private Parcel constructor reads them back in that same
 * order. Adding or removing an entry therefore means changing the fields, set(), map(),
 * mapEntries(), toString() and both parcel methods together.
 */
package com.evtania.app.office.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 不再使用本类做参数传编辑按钮
 *
 * @see com.evtania.app.office.wps.params.WPSDisallowedActionList
 */
@Deprecated
public class EditTable implements Parcelable, Serializable {
    /**
     * Keys accepted by set(). They differ from the AT_ keys given to each EditEntry and accepted
     * by map(): for example set("saveAs", false) but map("AT_SAVEAS").
     */
    public static final String SAVE = "save";
    public static final String SAVE_AS = "saveAs";
    public static final String COPY = "copy";
    public static final String CUT = "cut";
    public static final String PASTE = "paste";
    public static final String EDIT_TEXT = "editText";
    public static final String EDIT_PICTURE = "editPicture";
    public static final String EDIT_SHAPE = "editShape";
    public static final String EDIT_CHART = "editChart";
    public static final String SHARE = "share";
    public static final String PRINT = "print";
    public static final String SPELL_CHECK = "spellcheck";
    public static final String MULTI_DOC_CHANGE = "multiDocChange";
    /**
     * The value spells "quickCloseRevisemode" with a lower-case m, matching the field name rather
     * than the constant name, and set() compares it exactly.
     */
    public static final String QUICK_CLOSE_REVISION_MODE = "quickCloseRevisemode";
    public static final String EDIT_REVISION = "editRevision";
    public static final String CURSOR_MODEL = "cursorModel";
    public static final String CHANGE_COMMENT_USER = "changeCommentUser";

    /**
     * Rebuilds a table through the private Parcel constructor; newArray only allocates the array,
     * leaving every slot null.
     */
    public static final Creator<EditTable> CREATOR = new Creator<EditTable>() {
        @Override
        public EditTable createFromParcel(Parcel in) {
            return new EditTable(in);
        }

        @Override
        public EditTable[] newArray(int size) {
            return new EditTable[size];
        }
    };

    /**
     * Each entry starts with its flag true, so a table made with the no-argument constructor has
     * all seventeen actions enabled until set() changes one.
     */
    private EditEntry save = new EditEntry("AT_SAVE", true);
    private EditEntry saveAs = new EditEntry("AT_SAVEAS", true);
    private EditEntry copy = new EditEntry("AT_COPY", true);
    private EditEntry cut = new EditEntry("AT_CUT", true);
    private EditEntry paste = new EditEntry("AT_PASTE", true);
    private EditEntry editText = new EditEntry("AT_EDIT_TEXT", true);
    private EditEntry editPicture = new EditEntry("AT_EDIT_PICTURE", true);
    private EditEntry editShape = new EditEntry("AT_EDIT_SHAPE", true);
    private EditEntry editChart = new EditEntry("AT_EDIT_CHART", true);
    private EditEntry share = new EditEntry("AT_SHARE", true);
    private EditEntry print = new EditEntry("AT_PRINT", true);
    private EditEntry spellcheck = new EditEntry("AT_SPELLCHECK", true);
    private EditEntry multiDocChange = new EditEntry("AT_MULTIDOCCHANGE", true);
    private EditEntry quickCloseRevisemode = new EditEntry("AT_QUICK_CLOSE_REVISEMODE", true);
    private EditEntry editRevision = new EditEntry("AT_EDIT_REVISION", true);
    private EditEntry cursorModel = new EditEntry("AT_CURSOR_MODEL", true);
    private EditEntry changeCommentUser = new EditEntry("AT_CHANGE_COMMENT_USER", true);

    /**
     * Relies entirely on the field initializers above, giving seventeen freshly created, enabled
     * entries.
     */
    public EditTable() {
    }

    /**
     * Reads the entries in exactly the order writeToParcel writes them; swapping two lines in
     * either method would load one action's entry into another action's field. The EditEntry class
     * loader is passed so the class name recorded by writeParcelable can be resolved, and a field
     * written as null comes back as null.
     */
    private EditTable(Parcel in) {
        save = in.readParcelable(EditEntry.class.getClassLoader());
        saveAs = in.readParcelable(EditEntry.class.getClassLoader());
        copy = in.readParcelable(EditEntry.class.getClassLoader());
        cut = in.readParcelable(EditEntry.class.getClassLoader());
        paste = in.readParcelable(EditEntry.class.getClassLoader());
        editText = in.readParcelable(EditEntry.class.getClassLoader());
        editPicture = in.readParcelable(EditEntry.class.getClassLoader());
        editShape = in.readParcelable(EditEntry.class.getClassLoader());
        editChart = in.readParcelable(EditEntry.class.getClassLoader());
        share = in.readParcelable(EditEntry.class.getClassLoader());
        print = in.readParcelable(EditEntry.class.getClassLoader());
        spellcheck = in.readParcelable(EditEntry.class.getClassLoader());
        multiDocChange = in.readParcelable(EditEntry.class.getClassLoader());
        quickCloseRevisemode = in.readParcelable(EditEntry.class.getClassLoader());
        editRevision = in.readParcelable(EditEntry.class.getClassLoader());
        cursorModel = in.readParcelable(EditEntry.class.getClassLoader());
        changeCommentUser = in.readParcelable(EditEntry.class.getClassLoader());
    }

    /**
     * Dispatches on the short constant name through a chain of equals checks and calls setEnable
     * on the matching entry. A name that matches none, including an AT_ key such as "AT_SAVE",
     * throws IllegalArgumentException, and a null name throws NullPointerException from
     * name.equals.
     */
    public void set(String name, boolean enable) {
        if (name.equals(SAVE)) {
            save.setEnable(enable);
        } else if (name.equals(SAVE_AS)) {
            saveAs.setEnable(enable);
        } else if (name.equals(COPY)) {
            copy.setEnable(enable);
        } else if (name.equals(CUT)) {
            cut.setEnable(enable);
        } else if (name.equals(PASTE)) {
            paste.setEnable(enable);
        } else if (name.equals(EDIT_TEXT)) {
            editText.setEnable(enable);
        } else if (name.equals(EDIT_PICTURE)) {
            editPicture.setEnable(enable);
        } else if (name.equals(EDIT_SHAPE)) {
            editShape.setEnable(enable);
        } else if (name.equals(EDIT_CHART)) {
            editChart.setEnable(enable);
        } else if (name.equals(SHARE)) {
            share.setEnable(enable);
        } else if (name.equals(PRINT)) {
            print.setEnable(enable);
        } else if (name.equals(SPELL_CHECK)) {
            spellcheck.setEnable(enable);
        } else if (name.equals(MULTI_DOC_CHANGE)) {
            multiDocChange.setEnable(enable);
        } else if (name.equals(QUICK_CLOSE_REVISION_MODE)) {
            quickCloseRevisemode.setEnable(enable);
        } else if (name.equals(EDIT_REVISION)) {
            editRevision.setEnable(enable);
        } else if (name.equals(CURSOR_MODEL)) {
            cursorModel.setEnable(enable);
        } else if (name.equals(CHANGE_COMMENT_USER)) {
            changeCommentUser.setEnable(enable);
        } else {
            throw new IllegalArgumentException("invalid name:" + name);
        }
    }

    /**
     * Returns the stored entry object itself, not a copy, as do all the getters below.
     */
    public EditEntry getSave() {
        return save;
    }

    public EditEntry getSaveAs() {
        return saveAs;
    }

    public EditEntry getCopy() {
        return copy;
    }

    public EditEntry getCut() {
        return cut;
    }

    public EditEntry getPaste() {
        return paste;
    }

    public EditEntry getEditText() {
        return editText;
    }

    public EditEntry getEditPicture() {
        return editPicture;
    }

    public EditEntry getEditShape() {
        return editShape;
    }

    public EditEntry getEditChart() {
        return editChart;
    }

    public EditEntry getShare() {
        return share;
    }

    public EditEntry getPrint() {
        return print;
    }

    public EditEntry getSpellcheck() {
        return spellcheck;
    }

    public EditEntry getMultiDocChange() {
        return multiDocChange;
    }

    public EditEntry getQuickCloseRevisemode() {
        return quickCloseRevisemode;
    }

    public EditEntry getEditRevision() {
        return editRevision;
    }

    public EditEntry getCursorModel() {
        return cursorModel;
    }

    public EditEntry getChangeCommentUser() {
        return changeCommentUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passing 0 instead of the incoming flags writes each entry with no write flags. This
        // sequence is the wire format that the private constructor reads back entry by entry.
        dest.writeParcelable(save, 0);
        dest.writeParcelable(saveAs, 0);
        dest.writeParcelable(copy, 0);
        dest.writeParcelable(cut, 0);
        dest.writeParcelable(paste, 0);
        dest.writeParcelable(editText, 0);
        dest.writeParcelable(editPicture, 0);
        dest.writeParcelable(editShape, 0);
        dest.writeParcelable(editChart, 0);
        dest.writeParcelable(share, 0);
        dest.writeParcelable(print, 0);
        dest.writeParcelable(spellcheck, 0);
        dest.writeParcelable(multiDocChange, 0);
        dest.writeParcelable(quickCloseRevisemode, 0);
        dest.writeParcelable(editRevision, 0);
        dest.writeParcelable(cursorModel, 0);
        dest.writeParcelable(changeCommentUser, 0);
    }

    /**
     * Callback for mapEntries, invoked once per entry with the stored object.
     */
    public interface Itr {
        void callback(EditEntry entry);
    }

    /**
     * Looks up an entry by the AT_ key it was built with and returns the stored object through its
     * getter. Unlike set(), an unknown key does not throw. It returns a new enabled entry that
     * this table does not hold, so changes made to it are not kept. A null name throws
     * NullPointerException.
     */
    public EditEntry map(String name) {
        if (name.equals("AT_SAVE")) {
            return getSave();
        } else if (name.equals("AT_SAVEAS")) {
            return getSaveAs();
        } else if (name.equals("AT_COPY")) {
            return getCopy();
        } else if (name.equals("AT_CUT")) {
            return getCut();
        } else if (name.equals("AT_PASTE")) {
            return getPaste();
        } else if (name.equals("AT_EDIT_TEXT")) {
            return getEditText();
        } else if (name.equals("AT_EDIT_PICTURE")) {
            return getEditPicture();
        } else if (name.equals("AT_EDIT_SHAPE")) {
            return getEditShape();
        } else if (name.equals("AT_EDIT_CHART")) {
            return getEditChart();
        } else if (name.equals("AT_SHARE")) {
            return getShare();
        } else if (name.equals("AT_PRINT")) {
            return getPrint();
        } else if (name.equals("AT_SPELLCHECK")) {
            return getSpellcheck();
        } else if (name.equals("AT_MULTIDOCCHANGE")) {
            return getMultiDocChange();
        } else if (name.equals("AT_QUICK_CLOSE_REVISEMODE")) {
            return getQuickCloseRevisemode();
        } else if (name.equals("AT_EDIT_REVISION")) {
            return getEditRevision();
        } else if (name.equals("AT_CURSOR_MODEL")) {
            return getCursorModel();
        } else if (name.equals("AT_CHANGE_COMMENT_USER")) {
            return getChangeCommentUser();
        } else {
            return new EditEntry("通用开启", true);
        }
    }

    @Override
    public String toString() {
        // Lists all seventeen entries in field order through their own toString, without field
        // labels.
        return "EditTable{" +
                "" + save +
                ", " + saveAs +
                ", " + copy +
                ", " + cut +
                ", " + paste +
                ", " + editText +
                ", " + editPicture +
                ", " + editShape +
                ", " + editChart +
                ", " + share +
                ", " + print +
                ", " + spellcheck +
                ", " + multiDocChange +
                ", " + quickCloseRevisemode +
                ", " + editRevision +
                ", " + cursorModel +
                ", " + changeCommentUser +
                '}';
    }

    /**
     * Copies the references, not the entries, so afterwards both tables hold the very same
     * EditEntry objects. A null argument returns early and leaves this table unchanged.
     */
    public void cloneData(EditTable other) {
        if (other == null) {
            return;
        }

        this.save = other.save;
        this.saveAs = other.saveAs;
        this.copy = other.copy;
        this.cut = other.cut;
        this.paste = other.paste;
        this.editText = other.editText;
        this.editPicture = other.editPicture;
        this.editShape = other.editShape;
        this.editChart = other.editChart;
        this.share = other.share;
        this.print = other.print;
        this.spellcheck = other.spellcheck;
        this.multiDocChange = other.multiDocChange;
        this.quickCloseRevisemode = other.quickCloseRevisemode;
        this.editRevision = other.editRevision;
        this.cursorModel = other.cursorModel;
        this.changeCommentUser = other.changeCommentUser;
    }

    /**
     * Calls itr once for each of the seventeen entries, in the same order as the parcel layout. A
     * null itr throws NullPointerException at the first call.
     */
    public void mapEntries(Itr itr) {
        itr.callback(save);
        itr.callback(saveAs);
        itr.callback(copy);
        itr.callback(cut);
        itr.callback(paste);
        itr.callback(editText);
        itr.callback(editPicture);
        itr.callback(editShape);
        itr.callback(editChart);
        itr.callback(share);
        itr.callback(print);
        itr.callback(spellcheck);
        itr.callback(multiDocChange);
        itr.callback(quickCloseRevisemode);
        itr.callback(editRevision);
        itr.callback(cursorModel);
        itr.callback(changeCommentUser);
    }
}
