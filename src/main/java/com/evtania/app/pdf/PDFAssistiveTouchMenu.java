/*
 * Builds a two-level menu: a titled list of top-level Menu items, each holding an array of child
 * Menu items, and sends the whole tree through Android Parcels. Items are found and compared by
 * integer id alone, so the add methods keep at most one entry per id in the outer list and in each
 * child array. Each child records its parent's id in pid, which is set when the child is added and
 * rebuilt after unparceling, because pid itself is not written. The outer class finds a parent by
 * id and passes child additions and removals on to that Menu.
 */
package com.evtania.app.pdf;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PDFAssistiveTouchMenu implements Parcelable {
    private String title;
    private List<Menu> menus = new ArrayList<>();

    /**
     * Reads the title and then the typed list, in writeToParcel's order; Menu.CREATOR rebuilds
     * each item together with its children.
     */
    protected PDFAssistiveTouchMenu(Parcel in) {
        this.title = in.readString();
        this.menus = in.createTypedArrayList(Menu.CREATOR);
    }

    public PDFAssistiveTouchMenu(String title) {
        this.title = title;
    }

    /**
     * contains relies on Menu.equals, which compares ids only, so an item whose id is already
     * present is rejected even if its title differs. Returns the argument when it was appended,
     * and null when it is null or a duplicate. Example: with id 3 present, adding another id-3
     * menu returns null and keeps the old one.
     */
    public Menu addMenu(Menu menu) {
        if (menu != null && !menus.contains(menu)) {
            menus.add(menu);
            return menu;
        }
        return null;
    }

    /**
     * Removes the first item with this id and does nothing when none matches.
     */
    public void removeMenu(int id) {
        for (Menu menu : menus) {
            if (menu.getId() == id) {
                menus.remove(menu);
                // The loop must stop right after removing, because advancing a for-each iterator
                // over an ArrayList after list.remove throws ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Linear scan over the top-level items only; returns null when no id matches.
     */
    public Menu getMenu(int menuId) {
        for (Menu menuItem : menus) {
            if (menuItem.getId() == menuId) {
                return menuItem;
            }
        }
        return null;
    }

    /**
     * Looks up by list position, not by id, and throws IndexOutOfBoundsException outside 0 to
     * size()-1.
     */
    public Menu indexOf(int index) {
        return menus.get(index);
    }

    /**
     * 添加新的子菜单项目。如果已经存在相同ID的子菜单，会先将其移除。
     *
     * @param parentId 父菜单项目的菜单ID。
     * @param id 新添加的子项的ID。
     * @param title 新添加的子项的标题。
     * @param icon 新添加的子项的图标。
     * @param description 新添加的子项的描述信息。
     * @return 返回新添加的菜单项，如果添加失败则会返回null。
     */
    public PDFAssistiveTouchMenu.Menu addSubMenu(
                    int parentId, int id, String title, int icon, String description) {
        PDFAssistiveTouchMenu.Menu menu = getMenu(parentId);
        PDFAssistiveTouchMenu.Menu subMenu = null;
        // When no parent has parentId, nothing is created and null is returned.
        if (menu != null) {
            // Removing the old child first lets the new one replace it, but at the end of the
            // array. Example: children [1, 2, 3] plus a new id 2 gives [1, 3, 2].
            if (menu.getSubMenu(id) != null) {
                menu.removeSubMenu(id);
            }
            subMenu = new PDFAssistiveTouchMenu.Menu(id, title, icon, description);
            menu.addSubMenu(subMenu);
        }
        return subMenu;
    }

    /**
     * False when the parent is missing or it has no child with subMenuId.
     */
    public boolean removeMenu(int menuId, int subMenuId) {
        PDFAssistiveTouchMenu.Menu menu = getMenu(menuId);
        return menu != null && menu.removeSubMenu(subMenuId);
    }

    public int size() {
        return menus.size();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeTypedList(this.menus);
    }

    public static final Creator<PDFAssistiveTouchMenu> CREATOR =
                    new Creator<PDFAssistiveTouchMenu>() {
                        @Override
                        public PDFAssistiveTouchMenu createFromParcel(Parcel source) {
                            return new PDFAssistiveTouchMenu(source);
                        }

                        @Override
                        public PDFAssistiveTouchMenu[] newArray(int size) {
                            return new PDFAssistiveTouchMenu[size];
                        }
                    };

    /**
     * One menu node with display fields, check state and a child array. Equality and hashing use
     * id alone.
     */
    public static class Menu implements Parcelable {
        private int id;
        /**
         * -1 means the item has not been attached as a child of another item.
         */
        private int pid = -1;
        private String title;
        private int icon;
        private String description;
        private boolean checkable;
        private boolean checked;
        private String checkMark;
        private boolean disabled;
        /**
         * Starts as an empty array rather than null, and each add or remove replaces it with a new
         * array.
         */
        private Menu[] items = new Menu[0];

        /**
         * 创建一个新的菜单选项。
         *
         * @param id 菜单项ID。
         * @param title 菜单标题。
         * @param iconResId 图标资源Id。
         * @param description 描述信息。
         */
        public Menu(int id, String title, int iconResId, String description) {
            this.id = id;
            this.title = title;
            this.icon = iconResId;
            this.description = description;
        }

        /**
         * The field initializer runs before this body, so the item keeps pid -1 unless a parent
         * sets it. The read order must match writeToParcel, including icon coming after checkMark.
         */
        protected Menu(Parcel in) {
            this.id = in.readInt();
            this.title = in.readString();
            this.description = in.readString();
            this.checkable = in.readByte() != 0;
            this.checked = in.readByte() != 0;
            this.disabled = in.readByte() != 0;
            this.checkMark = in.readString();
            this.icon = in.readInt();
            this.items = in.createTypedArray(Menu.CREATOR);
            // Restores the parent link, which is not part of the parcel data.
            for (Menu item : this.items) {
                item.pid = this.id;
            }
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }

        public String getDescription() {
            return description;
        }

        public boolean isCheckable() {
            return checkable;
        }

        public void setCheckable(boolean checkable) {
            this.checkable = checkable;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getCheckMark() {
            return checkMark;
        }

        public void setCheckMark(String checkMark) {
            this.checkMark = checkMark;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public Menu[] getItems() {
            return items;
        }

        public PDFAssistiveTouchMenu.Menu getSubMenu(int id) {
            for (PDFAssistiveTouchMenu.Menu item : items) {
                if (id == item.getId()) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Ignores null and ids already present, but returns the argument either way, so a non-null
         * result does not show that it was appended. Appending copies into an array one longer;
         * for example, 2 items give a new array of 3 with the new item at index 2.
         */
        public PDFAssistiveTouchMenu.Menu addSubMenu(PDFAssistiveTouchMenu.Menu menu) {
            if (menu != null && getSubMenu(menu.getId()) == null) {
                menu.pid = this.id;
                PDFAssistiveTouchMenu.Menu[] temp = new Menu[items.length + 1];
                System.arraycopy(items, 0, temp, 0, items.length);
                temp[items.length] = menu;
                items = temp;
            }
            return menu;
        }

        public Menu addSubMenu(int id, String title, int icon, String description) {
            Menu subItem = new Menu(id, title, icon, description);
            return addSubMenu(subItem);
        }

        /**
         * Removes only the first child with this id. Returns false when there are no children or
         * no child matches.
         */
        public boolean removeSubMenu(int id) {
            if (items != null && items.length > 0) {
                int matchIndex = -1;
                for (int index = 0; index < items.length; index++) {
                    if (items[index].getId() == id) {
                        matchIndex = index;
                        break;
                    }
                }
                if (matchIndex != -1) {
                    // Example: with 4 items and a match at index 1, items[0] goes to slot 0, then
                    // items[2..3] go to slots 1..2. That second copy is remaining.length -
                    // matchIndex = 3 - 1 = 2 elements.
                    PDFAssistiveTouchMenu.Menu[] remaining = new PDFAssistiveTouchMenu.Menu[items.length - 1];
                    // 先复制0 - matchIndex - 1位的元素。
                    System.arraycopy(items, 0, remaining, 0, matchIndex);
                    // 再复制matchIndex+1到尾部。
                    System.arraycopy(items, matchIndex + 1, remaining, matchIndex, remaining.length - matchIndex);

                    items = remaining;
                    return true;
                }
            }
            return false;
        }

        /**
         * Compares by id only, which makes List.contains and List.remove in the outer class match
         * on id.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            PDFAssistiveTouchMenu.Menu menu = (PDFAssistiveTouchMenu.Menu) o;
            return id == menu.id;
        }

        /**
         * Returns the id, which keeps hashing consistent with the id-only equals.
         */
        @Override
        public int hashCode() {
            return id;
        }

        @Override
        public String toString() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Children are written through writeTypedArray, which writes each child with this same
         * method, so the whole subtree is nested in the parcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.title);
            dest.writeString(this.description);
            dest.writeByte(this.checkable ? (byte) 1 : (byte) 0);
            dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
            dest.writeByte(this.disabled ? (byte) 1 : (byte) 0);
            dest.writeString(this.checkMark);
            dest.writeInt(this.icon);
            dest.writeTypedArray(this.items, flags);
        }

        public static final Creator<PDFAssistiveTouchMenu.Menu> CREATOR =
                        new Creator<PDFAssistiveTouchMenu.Menu>() {
                            @Override
                            public PDFAssistiveTouchMenu.Menu createFromParcel(Parcel source) {
                                return new PDFAssistiveTouchMenu.Menu(source);
                            }

                            @Override
                            public PDFAssistiveTouchMenu.Menu[] newArray(int size) {
                                return new PDFAssistiveTouchMenu.Menu[size];
                            }
                        };
    }
}
