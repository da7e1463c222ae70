/*
 * Read by Fzt_WithdrawlRecord_Adapter, which formats addtime as a date and divides money by 1000.0
 * to show yuan.
 */
package bean;

/**
 * 提现记录的一条（/money/txjl 的 data.list）。addtime 为时间戳（秒），money 以千分之一元为单位。
 */
public class WithDrawRecord {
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
