/*
 * A read-only merchant entry of an area listing, holding the id, logo, title, goods count and
 * order count, exposed only through getters.
 */
package bean;

/**
 * 区域内的商家（/seller/lists 返回的一项）。
 */
public class Area_merchants {
    private int id;
    private String logo;
    private String title;
    private int goods_count;
    private int order_count;

    public int getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public int getGoods_count() {
        return goods_count;
    }

    public int getOrder_count() {
        return order_count;
    }
}
