/*
 * A member entry with id, parent_id, name, mobile, head and level, exposed through getters only.
 * It is Serializable, so it can be put into an Intent extra.
 */
package bean;

import java.io.Serializable;

/**
 * 会员（/member/lists、/common/member 返回的一项），随 Intent 传递。
 */
public class MyMember implements Serializable {
    private int id;
    private int parent_id;
    private String name;
    private String mobile;
    private String head;
    private String level;

    public int getId() {
        return id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHead() {
        return head;
    }

    public String getLevel() {
        return level;
    }
}
