/*
 * A read-only fund-detail entry with the same three fields as WithDrawRecord, exposed through
 * getters only.
 */
package bean;

/**
 * 资金明细的一条（/money/lists 的 data.list）。addtime 为时间戳（秒），money 以千分之一元为单位。
 */
public class MoneyDetail {
    private long addtime;
    private String content;
    private long money;

    public long getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }

    public long getMoney() {
        return money;
    }
}
