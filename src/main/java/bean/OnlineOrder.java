package bean;

/**
 * 线上订单（只用作类型）。
 */
public class OnlineOrder {
}
