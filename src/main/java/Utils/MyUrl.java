package Utils;

/**
 * 接口和appi
 */

public class MyUrl {


    public static String appId = "YOUR_APP_ID";

    public static String url = "http://www.shop-api.example/fzt_api.php";

    //相对图片的地址
    public static String urlPic = "http://www.shop-api.example";


    //获取省市区
    public static String getAddress = "/common/area";
    //快捷登录
    public static String shortcutLogin = "/Logreg/kj_login";
    //网站登录
    public static String loginUrl = "/Logreg/dologin.html";
    //注册
    public static String registrtUrl = "/logreg/doregister";
    //重置密码
    public static String resetPassword = "/logreg/password";
    //获取openid
    public static String getOpenid = "/common/openid.html";
    //获取短信验证码
    public static String sendSMS = "/common/message";

    //会员专区 ==================================================================

    //获取会员基本信息
    public static String getUserData = "/member/info.html";
    //获取会员专区的协议
    public static String getUserAggressment = "/common/loadsee.html";
    //用户的元额度信息
    public static String yuanLoad = "/member/yuan_load.html";
    //用户基本资料
    public static String UserBaseData = "/member/info";
    //修改名字
    public static String modifyName = "/member/nickname.html";
    //修改头像
    public static String modifyUserPic = "/member/head";
    //修改基本资料
    public static String modifyData_detail = "/member/doinfo";


    //首页 ====================================================
    //首页信息
    public static String indexInfo = "/Index/index";
    //楼层数据
    public static String floorData = "/index/load_floor";
    //获取附近商家
    public static String getMerchantsInformation = "/Shop/index";
    //获取商品的评论
    public static String getGoodsPl = "/Goods/Comments";
    //获取排列的新闻
    public static String getNewsList = "/News/index";
    //获取分类
    public static String getNewsType = "/News/get_type";
    //获取新闻内容
    public static String getNewsDetail = "/News/details";

    //获取首页的轮播图
    public static String getHomeBanner = "/Ad/index";
    //获取会员特享
    public static String getSpecialSell = "/Ad/index";
    //获取首页商家
    public static String getHomeMerchants = "/index/load_shops";
    //获取排列的商品
    public static String getMeFragmentData = "/Goods/index";
    //获取排列的商品详情
    public static String getGoodsDetail = "/Goods/details";

    //获取商家的详细信息
    public static String getMerchantsDetails = "/Shop/details";
    //完善资料，提交资料
    public static String information_complete = "/member/scale.html";

    //查看会员等级
    public static String getMyMember = "/member/lists";

    //常见问题
    public static String getProblem = "/message/message_lists";
    //查看会员等级个数
    public static String MyMember_level = "/common/memberLevel";
    //会员等级  获取注册并锁死
    public static String lockingRember = "/member/add";


    //获取配送列表
    public static String getGoodsAddress = "/address/lists";

    //增加/修改个人地址
    public static String addGoodsAddress = "/address/aded";

    //店员 发货
    public static String deliverGoods = "/order/send";

    //店员 确认收款
    public static String confirmMoney = "/order/seller_do";

    //删除 收获地址
    public static String deleteGoodsAddress = "/address/delete";


    //获取 收货 信息
    public static String addressInformation = "/address/info";

    //用户 设置 默认地址
    public static String defaultGoodsAddress = "/address/defau";


    //获取银行卡列表
    public static String getBank = "/bank/lists";

    //新增/修改 个人银行卡
    public static String modifyBank = "/bank/aded";

    //冲值
    public static String recharge = "/money/cz";

    //删除 个人银行卡
    public static String deleteBank = "/bank/delete";

    //设置 用户的默认 银行卡
    public static String defaultBank = "/bank/defau";


    //获取 开户行
    public static String getAllBankTyp = "/common/type";

    //修改登录密码
    public static String modifyLoginPassword = "/password/login";

    //修改支付密码
    public static String modifyPayPassword = "/password/pay";

    //提现
    public static String withdrawal = "/money/tx";

    //获取 流通券/补贴券/代金券/折扣券 信息
    public static String getMoneyInformation = "/common/money";

    //获取公共的配置信息
    public static String publicInformation = "/common/loadconfig.html";

    //赠送-转赠
    public static String moneyTransfer = "/money/zz";
    //赠送 搜索会员
    public static String serchMember = "/common/member";

    //用户订单列表
    public static String onlineOrder = "/order/online";

    //商家线下订单创建
    public static String merchtansOff = "/seller/createofflineorder.html";

    //扫码 来创建了线下商家的订单
    public static String saomaOrder = "/seller/SmCreateOfflineOrder.html";

    //线上订单详情
    public static String onlineOrderDt = "/order/details";


    //获取购物车数据
    public static String gouwuche = "/goods/cart";

    //确认订单的信息
    public static String confirmOrder = "/goods/confirm";

    //支付详情
    public static String detailPay = "/payment/do_pay";

    //获取支付方式
    public static String pay_type2 = "/common/pay_type";

    //下单
    public static String creatOrder = "/goods/order";


    //线下快消创建 结算订单
    public static String pay_online = "/order/order";

    //线下快消 中 结算页面的订单信息
    public static String bankInformation2 = "/common/line_pay_info";

    //获取 流通券/补贴券/代金券/折扣券
    public static String moneyType = "/money/type";


    //用户的消费记录
    public static String moneyDetail = "/money/lists";

    //提现手续费
    public static String withdrawMoney = "/money/sxf";

    //用户二维码数据
    public static String getErweimaPic = "/member/orcode";

    //用户提现记录
    public static String getWithdrawRecord = "/money/txjl";

    //获取商家信息（基本资料）
    public static String merchantsInformation = "/seller/info";

    //会员和商家的购物记录  只用于会员
    public static String membersShopRecord = "/member/credit_info.html";

    //查询商家商品的个数
    public static String getMechantsCount = "/seller/goods_count";

    //商家设置 版本配置 时查询 数量 以及列表
    public static String getCopyConfiguration = "/seller/self.html";
    //提交签约信息
    public static String postSign = "/seller/sign_save.html";
    //获取签约信息
    public static String getSignData = "/seller/loadnetwork_sign.html";
    //终止合同/签约
    public static String getSignContract = "/seller/sign_ok.html";
    //获取网点，已签约信息
    public static String getSignNot = "/seller/load_sign_xx.html";
    //是否已签约 查询
    public static String readSignState = "/seller/loadnetwork_sign_status.html";
    //会员和商家 积分兑换
    public static String userfaith = "/seller/dui.html";
    //积分的转赠
    public static String integralSend = "/member/credit_zz.html";
    //每日消费，访问每日兑换的最大值
    public static String xfRecord = "/seller/credit_duihuan.html";
    //积分兑换
    public static String interal = "/member/interal_to_money.html";

    //删除 商家专区的版本配置
    public static String deleteCopyConfiguration = "/seller/deldiy.html";
    //编辑 商家专区的编辑配置
    public static String editCopyConfiguration = "/seller/selfsave.html";
    //商家 商品的管理
    public static String GoodsManage = "/seller/goods_lists";


    //查询商家线上订单记录
    public static String Mechtants_onlineOrder = "/order/seler_online";

    //用户查询  线下面对面订单
    public static String person_offlineOrder = "/order/user_line";

    //区域服务 订单统计
    public static String areaStatistics = "/order/service_order";
    //商家查询 线下面对面订单
    public static String Mechtants_offlineOrder = "/order/seller_line";

    //商家的店员管理  列表
    public static String merchants_staffList = "/staff/lists";
    //商家的店员管理  增加 或修改
    public static String merchants_staff_ModifyAdd = "/staff/aded";

    //商家的店员管理  删除
    public static String merchants_staff_delete = "/staff/delete";

    //区域服务 商家管理 列表
    public static String area_merchantsManage = "/seller/lists";

    //区域服务 获取区域列表
    public static String area_address = "/common/service_area";

    //区域服务 商家 折扣类型
    public static String area_merchantsDiscount = "/seller/disc_type";

    //区域服务 商家上报
    public static String reportMerchants = "/seller/aded";

    //上传 图片
    public static String postPic = "/common/upimg";


    //订单 判断是否 评论过
    public static String cheakPl = "/order/view_book";

    //订单 提交评论
    public static String postPl = "/order/book";

    //购物车-商品数量
    public static String gowucheCount = "/Goods/docart";

    //实名认证
    public static String sfrz = "/tied/doiden";

    //获取证件类型
    public static String sfrz_type = "/tied/type";

    //获取身份证信息
    public static String sfrz_information = "/tied/iden";

}
