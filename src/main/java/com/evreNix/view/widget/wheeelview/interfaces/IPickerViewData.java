/*
 * Lets a data object supply its own text for the wheel.
 */
package com.evreNix.view.widget.wheeelview.interfaces;

public interface IPickerViewData {

    /**
     * 返回显示在wheelview上的文字，数据对象实现此接口即可
     */
    public String getPickerViewText();
}
