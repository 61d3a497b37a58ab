package com.evtania.app.pdf.assistive;

import android.os.Parcelable;

import com.evtania.app.pdf.PDFAssistiveTouchMenu;

/**
 * 用于创建 {@link AssistiveTouchMenu} 的模型和规则.
 */
public interface AssistiveTouchMenuCreator extends Parcelable {

    /**
     * PersistableAssistiveTouchMenu parcels these by ordinal. Reordering or inserting constants
     * changes how existing parcels decode.
     */
    enum Type {
        DEFAULT, XML, JSON
    }

    /**
     * 添加第一层级菜单
     * @param parentMenu 指向菜单本身或者其上层菜单指针.
     * @return 菜单本身指针
     */
    PDFAssistiveTouchMenu.Menu addMenu(PDFAssistiveTouchMenu.Menu parentMenu);

    /**
     * 获取 第一层级菜单项.
     * @param menuId 一级菜单项的 ID.
     * @return 返回菜单项指针
     */
    PDFAssistiveTouchMenu.Menu getMenu(int menuId);

    /**
     * 使用 {@link #getMenu(int)} 方法获取到菜单之后再调用此方法以获取具体的子菜单项指针.
     * @param menuId 一级菜单项的 ID
     * @param subMenuId 子菜单项的 ID
     * @return 菜单指针，或者 NULL
     */
    PDFAssistiveTouchMenu.Menu getSubMenu(int menuId, int subMenuId);

    /**
     * 表示当前使用的菜单的类型.
     */
    Type getType();

    /**
     * 获取当前创建信息使用的 {@link PDFAssistiveTouchMenu} 实例指针.
     */
    PDFAssistiveTouchMenu getPDFAssistiveTouchMenu();
}
