/*
 * A read-only row of goods: title, money1 price in thousandths of a yuan (9900 is 9.9 yuan), sales
 * count and picture path.
 */
package bean;

/**
 * 商品管理列表的一项。money1 以千分之一元为单位。
 */
public class Goods_manager {
    private String title;
    private int money1;
    private int sell;
    private String wap_pic;

    public String getTitle() {
        return title;
    }

    public int getMoney1() {
        return money1;
    }

    public int getSell() {
        return sell;
    }

    public String getWap_pic() {
        return wap_pic;
    }
}
