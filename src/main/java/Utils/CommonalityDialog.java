/*
 * Keeps a private popup window, its listener and a list of labels, with no methods that use them.
 */
package Utils;

import MyView.MyPopupwindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共弹出框
 */

public class CommonalityDialog {
    private MyPopupwindow popupwindow;
    private MyPopupwindow.Listener listener;
    private List<String> list_phone = new ArrayList<>();


}
