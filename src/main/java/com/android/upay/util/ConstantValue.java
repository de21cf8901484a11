/*
 * Holds the payment server's endpoint URLs as mutable static strings. The upper-case URL fields
 * are built at class initialisation by joining URL_BASE_UPAY with a relative path, so they freeze
 * whatever base was in place then. Assigning a new base later changes none of them until resetUrl
 * rebuilds them from it. The lower-case fields hold bare relative paths with no base joined.
 */
package com.android.upay.util;

public class ConstantValue {
    /**
     * Unlike the product base, the test base carries an extra upay_os/ segment; both end in a
     * slash, so appending "user/login.json" gives a well-formed path on either host.
     */
    public static String URL_BASE_UPAY_TEST = "https://test.payserver.example/upay_os/";
    public static String URL_BASE_UPAY_PRODUCT = "https://api.payserver.example/";
	
    /**
     * Must stay declared above the URLs built from it: static fields initialise in text order, and
     * a base read before assignment would be null, turning login into "nulluser/login.json".
     */
    public static String URL_BASE_UPAY = URL_BASE_UPAY_PRODUCT ;

    public static String URL_LOGIN_IDENTI_CODE_URL = URL_BASE_UPAY+"user/login.json";//判断登录情况
    public static String URL_BALANCE_IDENTI_CODE_URL = URL_BASE_UPAY+"onlineUser/balance.json";//账户余额计算
    public static String URL_PAYMENT_IDENTI_CODE_URL = URL_BASE_UPAY+"onlineUser/payment.json";//充值
    public static String URL_EMAIL_VERIFY_CODE = URL_BASE_UPAY+"mail/verify.json";//邮件验证码验证
    public static String URL_SEND_EMAIL_VERIFY_CODE = URL_BASE_UPAY+"mail/sendMailCaptcha.json";//发送邮件验证码
    public static String URL_RSET_PASS_WORD = URL_BASE_UPAY+"user/resetPassword.json";//密码重置
    public static String URL_PAY_MENTT = URL_BASE_UPAY+"onlineUser/payment_v2.json";//微点卡支付所需接口
    public static String URL_MOL_REPORT = URL_BASE_UPAY+"pay/mol/reportData.json";//上报支付结果
    public static String URL_MOL_QUERY_ORDER = URL_BASE_UPAY+"pay/mol/queryTrade.json";//查询结果
    public static String URL_UPOINT_BALANCE = URL_BASE_UPAY+"upoint/topupByBalance.json";//减去扣减点卡余额的接口
    public static String URL_UPOINT_SPEEDLY = URL_BASE_UPAY+"upoint/topupBySpeedy.json";//积分充值接口
    public static String URL_UPOINT_QUERY = URL_BASE_UPAY+"upoint/topupByBalanceQuery.json";//积分查询当前点卡余额的接口
    public static String URL_UPAY_SMS_CAPTCHA = URL_BASE_UPAY + "user/smsCaptcha.json";//注册的短信验证码接口
    public static String URL_UPAY_USER_REGIST = URL_BASE_UPAY + "user/regist.json";//注册接口
    public static String URL_UPAY_MIMO_REORT = URL_BASE_UPAY + "mimopay/report.json";//上报mimopay的状态值
    public static String URL_MIMOPAY_CHECK = URL_BASE_UPAY + "mimopay/check.json";//MimoPay充值结果检测接口
    public static String URL_VNPT_CHARGE = URL_BASE_UPAY +"cardCharging/topupByCardCharging.json";//VNPT支付接口
    public static String URL_QUERY_RATIO = URL_BASE_UPAY +"exchangeRate/getExchangeRate.json";//查询比重接口
    public static String URL_TOPUP_EASYTOPAY_REPORT = URL_BASE_UPAY + "easytopay/report.json";//easytopay––报告接口
    public static String URL_TOPUP_MOL_REPORT = URL_BASE_UPAY + "mol/report.json";//molpoint––报告接口
    public static String URL_TOPUP_MOL_INIT_CHANNEL = URL_BASE_UPAY + "mol/queryMolChannel.json";//molpoint–init
    public static String URL_EASYTOPAY_TOPUP_CHECK = URL_BASE_UPAY + "easytopay/check.json";//easytopay--检测接口
    /**
     * Built like the others from URL_BASE_UPAY and rebuilt by resetUrl.
     */
    public static String URL_MOL_TOPUP_CHECK = URL_BASE_UPAY + "mol/check.json";
    public static String URL_LOG_UPLOAD = URL_BASE_UPAY + "sdk/reportLog.json";//日志上报接口
    /**
     * From here on the paths are relative, never joined with URL_BASE_UPAY, and resetUrl leaves
     * them unchanged.
     */
    public static String getOutTransIdUrl = "common/genTransId.json";//获取订单id
    public static String getAmountAndCodeUrl = "exchangeRate/getVcAmount.json";//获取订单对应的索引
    public static String verifyProofUrl = "pay/paypal/verifyProof.json";//核实paypal 订单
    public static String reportDataUrl = "pay/paypal/reportData.json";//paypal 的数据上报
    public static String queryTradeUrl = "pay/paypal/queryTrade.json"; //paypal 查询订单


    /**
     * A separate prefix; nothing in this class joins it to the paths.
     */
    public static String base_server_url = "apkController/";

    public static String getVerifycationCodeUrl = "captcha.jpg";//获得验证码
    public static String loginUrl = "user/login.json";//登录
    public static String paymentUrl = "user/payment.json";//充值
    public static String submitUsernameAndPhonenumberUrl = "";//提交手机验证
    public static String detectionVerificationCodeUrl = "";//检测验证码
    public static String changePassWordUrl = "";//修改密码

    //重置基地址
    public static void resetUrl(){
        URL_LOGIN_IDENTI_CODE_URL = URL_BASE_UPAY+"user/login.json";//判断登录情况
        URL_BALANCE_IDENTI_CODE_URL = URL_BASE_UPAY+"onlineUser/balance.json";//账户余额计算
        URL_PAYMENT_IDENTI_CODE_URL = URL_BASE_UPAY+"onlineUser/payment.json";//充值
        URL_EMAIL_VERIFY_CODE = URL_BASE_UPAY+"mail/verify.json";//邮件验证码验证
        URL_SEND_EMAIL_VERIFY_CODE = URL_BASE_UPAY+"mail/sendMailCaptcha.json";//发送邮件验证码
        URL_RSET_PASS_WORD = URL_BASE_UPAY+"user/resetPassword.json";//密码重置
        URL_PAY_MENTT = URL_BASE_UPAY+"onlineUser/payment_v2.json";//微点卡支付所需接口
        URL_MOL_REPORT = URL_BASE_UPAY+"pay/mol/reportData.json";//上报支付结果
        URL_MOL_QUERY_ORDER = URL_BASE_UPAY+"pay/mol/queryTrade.json";//查询结果
        URL_UPOINT_BALANCE = URL_BASE_UPAY+"upoint/topupByBalance.json";//减去扣减点卡余额的接口
        URL_UPOINT_SPEEDLY = URL_BASE_UPAY+"upoint/topupBySpeedy.json";//积分充值接口
        URL_UPOINT_QUERY = URL_BASE_UPAY+"upoint/topupByBalanceQuery.json";//积分查询当前点卡余额的接口
        URL_UPAY_SMS_CAPTCHA = URL_BASE_UPAY + "user/smsCaptcha.json";
        URL_UPAY_USER_REGIST = URL_BASE_UPAY + "user/regist.json";
        URL_UPAY_MIMO_REORT = URL_BASE_UPAY + "mimopay/report.json";
        URL_MIMOPAY_CHECK = URL_BASE_UPAY + "mimopay/check.json";
        URL_VNPT_CHARGE = URL_BASE_UPAY +"cardCharging/topupByCardCharging.json";
        URL_QUERY_RATIO = URL_BASE_UPAY +"exchangeRate/getExchangeRate.json";//查询比重接口
        URL_TOPUP_EASYTOPAY_REPORT = URL_BASE_UPAY + "easytopay/report.json";
        URL_TOPUP_MOL_REPORT = URL_BASE_UPAY + "mol/report.json";//molpoint––报告接口
        URL_EASYTOPAY_TOPUP_CHECK = URL_BASE_UPAY + "easytopay/check.json";
        // Assignment order is free, since each line reads only URL_BASE_UPAY and no other URL
        // field.
        URL_MOL_TOPUP_CHECK = URL_BASE_UPAY + "mol/check.json";
        URL_TOPUP_MOL_INIT_CHANNEL = URL_BASE_UPAY + "mol/queryMolChannel.json";
        // The last field rebuilt; a new base-prefixed constant added above needs a matching line
        // in this method too.
        URL_LOG_UPLOAD = URL_BASE_UPAY + "sdk/reportLog.json";//日志上报接口

    }
}
