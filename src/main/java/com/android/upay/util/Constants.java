/*
 * Holds the SDK's server addresses, endpoint paths, request and response key names and input
 * validation patterns as static fields. Absolute endpoint URLs are built once at class load by
 * appending a path to URL_BASE_UPAY. This relies on URL_BASE_UPAY being declared above them: a
 * base declared below would still be null and be joined as the text "null". The base fields and
 * isTestMode are mutable, so code that changes them must then call resetUrl to rebuild the derived
 * URLs. Other paths are stored relative and are never given a host in this class.
 * isTermsServiceChecked here is a separate field from the one in GloableParams, with a different
 * starting value.
 */
package com.android.upay.util;

/**
 * 系统变量类，统一管理系统的各个常量、URL
 */
public class Constants {
    /** 是否为测试模式 */
    public static boolean isTestMode = false;
    /** 是否同意了服务条款 */
    public static boolean isTermsServiceChecked = true;
    /***************************************************************************************************/// 服务器url地址

    /** 测试地址 */
    public static final String URL_BASE_UPAY_TEST = "http://hktestweb.gamestudio.example/upay/";
    /** 基础基础地址(产品地址) */
    public static String URL_BASE_UPAY_PRODUCT = "https://pay.paysoft.example/";
    /** 基础基础地址 */
    public static String URL_BASE_UPAY = URL_BASE_UPAY_PRODUCT;

    /** 点券统计地址 */
    public static String URL_BASE_UPAY_STATICSTICS = "https://data.paysoft.example/statup/";

    /** UpayPassport测试地址 */
    public static String URL_BASE_CENTER_TEST = "http://testweb.gamestudio.example/user_center_os/";
    /** UpayPassport产品地址 */
    public static String URL_BASE_CENTER_PRODUCT = "https://center.paysoft.example/";

    /** 单点登录接口 */
    public static String URL_LOGIN_IDENTI_CODE_URL = URL_BASE_UPAY + "oauth/loginForOAuth.json";
    /** email邮箱接口 验证 */
    public static String URL_EMAIL_VERIFY_CODE = URL_BASE_UPAY + "mail/verify.json";
    /** 发送邮箱验证码 */
    public static String URL_SEND_EMAIL_VERIFY_CODE = URL_BASE_UPAY + "mail/sendMailCaptcha.json";
    /** 重置密码 */
    public static String URL_RSET_PASS_WORD = URL_BASE_UPAY + "user/resetPassword.json";

    /** UPay获取验证码 */
    public static String URL_UPAY_SMS_CAPTCHA = URL_BASE_UPAY + "user/smsCaptcha.json";
    /** upay用户注册 */
    public static String URL_UPAY_USER_REGIST = URL_BASE_UPAY + "oauth/registForOAuth.json";
    /** upay用户自动登陆 */
    public static String URL_U360_AUTO_LOGIN = URL_BASE_UPAY + "oauth/loginWithToken.json";
    /** upay用户快速登陆(快速注册) */
    public static String URL_U360_QUICK_REGISTER = URL_BASE_UPAY + "oauth/loginWithDeviceId.json";
    /** upay邮箱绑定 */
    public static String URL_U360_BINDEMAIL = URL_BASE_UPAY + "oauth/bindEmail.json";

    /** 上传facebook登陆数据至upay */
    public static String URL_FACEBOOK_LOGINREPORT = URL_BASE_UPAY + "facebook/loginReport.json";
    /** 上传第三方登录数据 */
    public static String URL_OTHER_REPORT = URL_BASE_UPAY + "oauth/loginWith3rdService.json";

    /** 上传google消耗型商品交易数据至upay */
    public static String URL_GOOGLE_REPORT = URL_BASE_UPAY + "googleplay/reportDatas.json";
    /** 上传google消耗型商品签名数据至upay */
    public static String URL_GOOGLE_REPORT_SIGN = URL_BASE_UPAY + "googleplay/reportData.json";
    /** 上传商店交易数据接口 */
    public static String URL_NSTORE_REPORTDATAS = "nstore/reportDatas.json";
    /**
     * Like the nstore path above, this stays relative: no base is added here and resetUrl never
     * rebuilds it, so the host must be joined on before the path is requested.
     */
    public static String URL_TSTORE_REPORTDATAS = "tstore/reportDatas.json";
    /** 个人中心页后缀 */
    public static String URL_HTML_URL_PSERSION_suf = "user/loading.json";
    /***************************************************************************************************/
    /** 客户服务页后缀 */
    public static String URL_HTML_URL_CUSTOMER_suf = "user/goCService.json";
    /** 找回密码页后缀 */
    public static String URL_HTML_URL_PW_suf = "user/loadingRetrievePW.json";
    /***************************************************************************************************/
    /** 个人中心页 */
    public static String URL_HTML_URL_PSERSION = "user/loading.json";
    /** 加载客户服务页 */
    public static String URL_HTML_URL_CUSTOMER = "user/goCService.json";
    /** 加载重置密码页 */
    public static String URL_HTML_URL_PW = "user/loadingRetrievePW.json";
    /** 升级控制接口 */
    public static String URL_UPAY_UPDATE = URL_BASE_UPAY + "sdk/initSDK.json";
    /** 获取appInfor信息 */
    public static String URL_INIT_APP_INFOR = URL_BASE_UPAY + "sdk/init.json";
    /** 获取提交的订单ID */
    public static String getOutTransIdUrl = "common/genTransId.json";
    /** 上传订单异常信息 */
    public static String URL_LOG_UPLOAD = "sdk/reportLog.json";
    /** 日志测试地址 */
    public static String URL_BASE_LOG = "http://testweb.gamestudio.example/synthesis_sdk/";

    /** 获取点券数量，钱以及货币类型 */
    public static String getAmountAndCodeUrl = "exchangeRate/getVcAmount.json";
    /** 获取实时点券汇率接口 */
    public static String URL_QUERY_RATIO = "exchangeRate/getExchangeRate.json";

    /** 上传订单失败时的上报 */
    public static String URL_SUBMITERRORLOG = "msg/submitErrorLog";

    /***************************************************************************************************/// 业务参数
    /** 登录类型 */
    public static final String ACTION_TYPE = "LoginType";
    /** 撤销授权 */
    public static final String ACTION_REVOKE_ACCESS = "RevokeAccess";
    /** 用户登陆 */
    public static final String ACTION_LOGIN = "login";
    /** 用户登出 */
    public static final String ACTION_LOGOUT = "logout";
    /** 提交订单 金额id */
    public static final String EXTRA_ITEM_ID = "EXTRAINFOR";
    /** 谷歌返回值 */
    public static final String EXTRA_MASKED_WALLET = "EXTRA_MASKED_WALLET";
    /** 谷歌返回值 */
    public static final String EXTRA_FULL_WALLET = "EXTRA_FULL_WALLET";
    /** 谷歌结果编码 */
    public static String RESULT_INFOR = "EncodedProcessMessage";
    /** google 币种 */
    public static final String CURRENCY_CODE_USD = "USD";
    /** 账户详细描述 */
    public static final String DESCRIPTION_LINE_ITEM_SHIPPING = "Shipping";
    /** 账户价格描述 */
    public static final String DESCRIPTION_LINE_ITEM_TAX = "Tax";
    /** google回调code */
    public static int GOOGLE_PAY_REQUEST_CODE = 10004;
    /** 提交验证码地址 */
    public static String sendConfirmUrl = "";
    /** 用户名 */
    public static String USER_NAME = "username";
    /** 密码 */
    public static String PASS_WORD = "password";
    /** email */
    public static String EMAIL = "email";
    /** phone */
    public static String PHONE = "phone";
    /***************************************************************************************************/// TAG 标记
    /** 付款信息 */
    public static String PAYINFOR = "payInfo";
    /** 返回接口返回值标记 */
    public static String STATUSCODE = "statusCode";
    /** 返回接口返回数据标记 */
    public static String STATURSINFOR = "statusInfor";
    /***************************************************************************************************/// HTTP参数
    public static String HTTP_CAPTCHA = "captcha";
    /**
     * This is the key name for a session cookie, not a session value; GloableParams declares a
     * field with the same name and the same text.
     */
    public static String HTTP_JSESSIONID = "JSESSIONID";
    /** 国家代码 */
    public static String HTTP_REGION = "region";
    /** 目标电话号码 */
    public static String HTTP_TO = "to";
    /** 验证码 */
    public static String HTTP_CODE = "code";
    /** data */
    public static String HTTP_DATA = "data";
    /** 请求返回数据返回值标记 */
    public static String HTTP_RESULT = "result";
    /** 交易号 */
    public static String HTTP_TRANSID = "transId";
    /** 货币 */
    public static String HTTP_CURRENCY = "currency";
    /** 支付返回的数据标记 */
    public static String HTTP_PAYRESPONSE = "payResponse";
    /** 签名数据 */
    public static String HTTP_SIGN_DATA = "signedData";
    /** 数据加密信息 */
    public static String HTTP_ENCRY_DATA = "encryptedData";
    /** 公钥 */
    public static String HTTP_PUB_KEY = "upayPublicKey";
    /** resp_code */
    public static String HTTP_RESPCODE = "respCode";
    /** cpID */
    public static String HTTP_CPID = "cpId";
    /** amount */
    public static String HTTP_AMOUNT = "amount";
    /** 私钥 */
    public static String HTTP_PRI_KEY = "cpPrivateKey";
    /** 用户名 */
    public static String HTTP_USER_NAME = "username";
    /** 通知地址 */
    public static String HTTP_NOTICE_ULR = "noticeUrl";
    /** appName */
    public static String HTTP_APP_NAME = "appName";
    /** cpName */
    public static String HTTP_CP_NAME = "cpName";
    /** 商品名称 */
    public static String HTTP_GOODSNAME = "goodsName";
    /** source */
    public static String HTTP_SOURCE = "source";
    /** 接收上个activity交易标记 */
    public static final String TRANS_SRC_FLAG = "flag";
    /** URL标记 */
    public static final String UQ_HTML_URL = "url";
    /** 扩展字段 extra01 */
    public static String UQ_EXTRA01 = "extra01";
    /** 区分登陆类型 */
    public static String HTTP_USERTYPE = "userType";
    /** 获取用户U360渠道后返回的渠道值 */
    public static final String HTTP_CHANNELID = "channelId";
    /** 获取用户U360渠道需要的 clientId **/
    public static final String HTTP_CLIENTID = "clientId";
    /** 获取用户U360渠道需要的 clientSecret **/
    public static final String HTTP_CLIENTSECRET = "clientSecret";
    /** 获取用户U360渠道需要的cpID **/
    public static final String HTTP_CP_ID = "cpId";
    /** 获取用户U360渠道需要的appId **/
    public static final String HTTP_APP_ID = "appId";
    /** 设备ID **/
    public static final String HTTP_DEVICEID = "deviceId";
    /** 第三方 userID */
    public static final String HTTP_THIRD_USERID = "thirdUserId";
    /** 第三方 accessToken */
    public static final String HTTP_THIRD_TOKEN = "thirdAccessToken";
    /** 第三方 昵称 */
    public static String HTTP_THIRDNAME = "thirdNickName";
    /** 第三方 标记 服务类型*/
    public static String HTTP_THIRDSERNAME = "thirdServiceName";
    /** 第三方 标题 服务类型*/
    public static String HTTP_SERVICENAME = "thirdServiceName";
    /** 附加数据 */
    public static String HTTP_EXTRA = "extra";
    /** 虚拟货币 */
    public static String HTTP_VIR_CUR = "virtualCurrency";
    /** 标记数据 */
    public static String HTTP_MARK_MSG = "markMsg";
    /** 国家名 */
    public static String HTTP_COUNTRY_NAME = "countryName";
    /** pub渠道名称 */
    public static String HTTP_PUB_CHANNEL = "pubChannel";
    /** pub渠道ID */
    public static String HTTP_PUB_CHANNELID = "pubChannelId";
    /** channel渠道交易号 */
    public static String HTTP_CHAN_TRANSID = "channelTransId";
    /** userId */
    public static String HTTP_USER_ID = "userId";
    /** 获取地址返回 */
    public static String HTTP_DATAS = "datas";
    /** 服务器区域 */
    public static String HTTP_SEVIECREGION = "serviceRegion";
    /** 支付渠道 */
    public static String HTTP_PAYCHANNEL = "paychannel";
    /** 手机号码 */
    public static String HTTP_MOBILE = "mobile";
    /** 是否暂停支付 */
    public static String HTTP_ISSTOP = "isStop";
    /** url */
    public static String HTTP_URL = "url";
    /** msg */
    public static String HTTP_MSG = "msg";
    /** payInforBean */
    public static String PAYINFOR_BEAN = "payInforBean";
    /** resultCode */
    public static String HTTP_RESULTCODE = "resultCode";
    /** param */
    public static String HTTP_PARAM = "param";
    /**
     * These are plain wire names with no URL attached; only the literal text matters, so changing
     * one changes the key wherever the field is used.
     */
    public static String HTTP_VERSION = "version";
    public static String HTTP_CLIENTTYPE = "clientType";
    /**
     * This generic type key and the app info key are bare names, unlike the URL fields above, and
     * nothing in this class rebuilds them.
     */
    public static String HTTP_TYPE = "type";
    public static String INIT_APP_INFOR = "appInfor";
    /** 版本控制 */
    public static String HTTP_VERSIONUPDATE = "verionControl";
    /**
     * These are read next to HTTP_VERSIONUPDATE, whose text is spelled "verionControl" and has to
     * stay exactly as written for a key lookup to match.
     */
    public static String HTTP_UPDATETYPE = "updateType";
    public static String HTTP_UPDATEURL = "updateUrl";
/***************************************************************************************************/// 外部交互码
    /** 取消交易标记 */
    public static String U360_FALG_CANCEL = "UPAY_CANCELS";
    /** UPay交易失败标记 */
    public static String U360_FALG_UPAY = "UPAY_FAIL";

    /**
     *  URL动态改变
     */
    public static void resetUrl() {
        // Each absolute endpoint is recomputed from the current URL_BASE_UPAY. The initializers
        // above ran only once at class load, so without this step a later change to the base would
        // leave every derived URL on the old host. For example, after URL_BASE_UPAY is set to
        // URL_BASE_UPAY_TEST, this field becomes the test base followed by
        // "oauth/loginForOAuth.json".
        URL_LOGIN_IDENTI_CODE_URL = URL_BASE_UPAY + "oauth/loginForOAuth.json";
        URL_EMAIL_VERIFY_CODE = URL_BASE_UPAY + "mail/verify.json";
        URL_SEND_EMAIL_VERIFY_CODE = URL_BASE_UPAY + "mail/sendMailCaptcha.json";
        // The order of these assignments does not matter: each one reads only URL_BASE_UPAY and a
        // literal, never another derived field.
        URL_RSET_PASS_WORD = URL_BASE_UPAY + "user/resetPassword.json";

        URL_UPAY_SMS_CAPTCHA = URL_BASE_UPAY + "user/smsCaptcha.json";

        URL_UPAY_USER_REGIST = URL_BASE_UPAY + "oauth/registForOAuth.json";
        URL_U360_AUTO_LOGIN = URL_BASE_UPAY + "oauth/loginWithToken.json";
        URL_U360_QUICK_REGISTER = URL_BASE_UPAY + "oauth/loginWithDeviceId.json";
        URL_U360_BINDEMAIL = URL_BASE_UPAY + "oauth/bindEmail.json";

        URL_FACEBOOK_LOGINREPORT = URL_BASE_UPAY + "facebook/loginReport.json";

        URL_OTHER_REPORT = URL_BASE_UPAY + "oauth/loginWith3rdService.json";

        // The two Google report endpoints differ only by a trailing s in the path (reportDatas
        // versus reportData), so they are easy to swap by mistake when editing.
        URL_GOOGLE_REPORT = URL_BASE_UPAY + "googleplay/reportDatas.json";
        URL_GOOGLE_REPORT_SIGN = URL_BASE_UPAY + "googleplay/reportData.json";

        // Both SDK init endpoints are rebuilt too. Relative paths such as getOutTransIdUrl,
        // URL_LOG_UPLOAD, the exchange rate paths and the store report paths are left untouched.
        URL_UPAY_UPDATE = URL_BASE_UPAY + "sdk/initSDK.json";

        URL_INIT_APP_INFOR = URL_BASE_UPAY + "sdk/init.json";

        // isTestMode chooses only the user-center host for the three web pages. It does not change
        // URL_BASE_UPAY, which must already hold the wanted base before this method runs.
        if (isTestMode) {
            // The pages are built from the fixed *_suf fields, not from the page fields
            // themselves, so repeated calls never put a second host in front. Before the first
            // call the page fields hold only the bare suffix.
            URL_HTML_URL_PSERSION = URL_BASE_CENTER_TEST + URL_HTML_URL_PSERSION_suf;
            URL_HTML_URL_CUSTOMER = URL_BASE_CENTER_TEST + URL_HTML_URL_CUSTOMER_suf;
            URL_HTML_URL_PW = URL_BASE_CENTER_TEST + URL_HTML_URL_PW_suf;
        } else {
            URL_HTML_URL_PSERSION = URL_BASE_CENTER_PRODUCT + URL_HTML_URL_PSERSION_suf;
            URL_HTML_URL_CUSTOMER = URL_BASE_CENTER_PRODUCT + URL_HTML_URL_CUSTOMER_suf;
            URL_HTML_URL_PW = URL_BASE_CENTER_PRODUCT + URL_HTML_URL_PW_suf;
        }
        // Logs the resolved page URL and both center bases, so the chosen environment can be
        // checked at run time.
        Logger.d("Constants的URL_HTML_URL_PSERSION的最终值:" + URL_HTML_URL_PSERSION);
        Logger.d("Constants的URL_BASE_CENTER_TEST的最终值:" + URL_BASE_CENTER_TEST + "URL_BASE_CENTER_PRODUCT的最终值:"
                + URL_BASE_CENTER_PRODUCT);

    }

    /** 找回密码页标记 */
    public static final String UQ_URL_FLAG_PW = "pw";
    /** 个人中心页标记 */
    public static final String UQ_URL_FLAG_PSERSION = "persion_center";
    /** 客户中心页标记 */
    public static final String UQ_URL_FLAG_CUSTOMER = "customer_center";
    /** PAYMENT_FLAG */
    public static String HTTP_PAY_TYPE = "paytype";

/***************************************************************************************************/// 业务参数

    /** 字符串特殊处理，截取字母 */
    public static final String LETTER_PATTERN = "[a-zA-Z]+";
    /** 字符串特殊处理，截取数字 */
    public static final String DIGIT_PATTERN = "[0-9]+";
    /** 密码格式匹配,(8到12位数字和字母) */
    public static final String PASSWORD_LETTERANDDIGIT_PATTERN = "[a-zA-Z0-9]{8,12}";

    /** 用户名格式匹配,(6到16位数字和字母) */
    public static final String USERNAME_LETTERANDDIGIT_PATTERN = "[a-zA-Z0-9]{6,16}";

    /** 邮箱格式匹配 正则表达式：验证邮箱 */
    public static final String EMAIL_PATTERN = "^([\\w-])+(\\.[\\w-]+)*@([\\w-])+((\\.[\\w-]{2,}){1,3})$";
    /***************************************************************************************************/
    /** 图形验证码获取url */
    public static final String getVerifycationCodeUrl = "captcha.jpg";


}
