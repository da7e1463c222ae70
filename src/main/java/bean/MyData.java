/*
 * Profile of the logged-in user. Only money, money1, interal and ky_money have setters, so only
 * these can change locally after loading. ky_money has a setter but no getter. The amounts are in
 * thousandths, so money 1500 means 1.5.
 */
package bean;

/**
 * 登录用户的资料（登录与 /member/info 返回的 data）。金额、积分以千分之一为单位。
 */
public class MyData {
    private String name;
    private String nickname;
    private String level;
    private String mobile;
    private String head;
    private int money;
    private int money1;
    private int interal;
    private int ky_money;

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLevel() {
        return level;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHead() {
        return head;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getMoney1() {
        return money1;
    }

    public void setMoney1(int money1) {
        this.money1 = money1;
    }

    public int getInteral() {
        return interal;
    }

    public void setInteral(int interal) {
        this.interal = interal;
    }

    public void setKy_money(int ky_money) {
        this.ky_money = ky_money;
    }
}
