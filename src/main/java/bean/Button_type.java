/*
 * Carries a home button's target id and type as strings. It is Serializable, so it can travel in a
 * Bundle or an Intent.
 */
package bean;

import java.io.Serializable;

/**
 * 首页按钮的目标参数（由服务器的 url_android "类名,id_X,type_Y" 解析），随 Bundle 传递。
 */
public class Button_type implements Serializable {
    private String button_id;
    private String button_type;

    public String getButton_id() {
        return button_id;
    }

    public void setButton_id(String button_id) {
        this.button_id = button_id;
    }

    public String getButton_type() {
        return button_type;
    }

    public void setButton_type(String button_type) {
        this.button_type = button_type;
    }
}
