/*
 * Holds string keys used in messaging: list item identifiers, account state values, a robot
 * message attribute and broadcast action names. It extends EaseConstant, so callers can reach both
 * sets of keys through this one class.
 */
package Utils;

public class Constant extends EaseConstant {
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";

    /**
     * Values that name a reason the account session ended: removed, conflicting or forbidden.
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";

    /**
     * 用于标识 属于机器人的消息
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    /**
     * 联系人变化 广播
     */
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    /**
     * 群组变化 广播
     */
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";


}
