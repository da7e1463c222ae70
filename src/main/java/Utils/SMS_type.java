package Utils;

/**
 * 验证码 的类型
 */

public class SMS_type {
    //会员注册
    public static final String member_register = "member_register";
    //重置密码
    public static final String get_password = "get_password";
    //登录
    public static final String self_login = "self_login";
    //注册
    public static final String self_register = "self_register";
    //商家注册
    public static final String seller_register = "seller_register";
    //快捷登录
    public static final String shortcutLogin = "kj_login";

    //会员扫码绑定
    public static final String memberShop_saoma = "saoma_reg";


}
