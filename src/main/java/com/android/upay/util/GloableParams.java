/*
 * Keeps process-wide mutable state for the payment flow (update flag, top-up count, pay
 * permission, terms acceptance, current order) alongside string keys and integer result codes.
 * Every member is static, so any class can read or overwrite these values and all of them see the
 * same copy. Several fields repeat names and text from Constants but are separate fields.
 * isTermsServiceChecked here starts false while the Constants one starts true, and setting one
 * does not change the other.
 */
package com.android.upay.util;

import com.android.upay.bean.UserOrder;

public class GloableParams {


   /**
    * Starts null and is never assigned in this class, so readers must handle null until a ratio
    * has been stored.
    */
   public static  String conversionRatio = null;
    /** 是否需要升级 */
    public static boolean isUpdata = false;
    /** 充值次数 */
    public static int topupTimes = 0;
    /** 是否有支付权限 */
    public static boolean payPermission = false;
    /** 是否同意了服务条款 */
    public static boolean isTermsServiceChecked = false;
    /** 用户订单 */
    public static UserOrder order;
	/**
	 * Holds a bare file name with no directory part.
	 */
	public final static String UPAY_NAME = "UPay.apk";
	/** 提交验证码地址 */
	public static final String sendConfirmUrl = "";
	
	/*************************公用的标签**************************/
	/** 商品名称 */
	public static String GOODSNAME = "goodsName";
	/** 商品数量 */
	public static String GOODSAMOUNT = "amount";
	/** 余额 */
	public static String BALANCE = "balance";
	/** 用户名 */
	public static String USER_NAME = "username";
	/** 密码 */
	public static String PASS_WORD = "password";
	/** email */
	public static String EMAIL = "email";
	/** phone */
	public static String PHONE = "phone";
	/** 付款信息 */
	public static String PAYINFOR = "payInfo";
	/** 付款信息 */
	public static String PAYINFOR_BEAN = "payInforBean";
	/** 返回接口返回值标记 */
	public static String STATUSCODE = "statusCode";
	/** 返回接口返回数据标记 */
	public static String STATURSINFOR = "statusInfor";
	
/*************************HTTP 参数**************************/
	/** 目标电话号码 */
	public static String HTTP_TO = "to";
	/** 验证码 */
	public static String HTTP_CODE = "code";
	/** 获取验证码 图片token */
	public static String HTTP_CAPTCHA = "captcha";
	/** java 标记 */
	public static String HTTP_JSESSIONID = "JSESSIONID";
	/** 请求返回数据返回值标记 */
	public static String HTTP_RESULT = "result";
	/** 交易号 */
	public static String HTTP_TRANSID = "transId";
	/** 货币 */
	public static String HTTP_CURRENCY = "currency";
	/** 虚拟货币 */
	public static String HTTP_VIR_CURR = "virtualCurrency";
	/** 提交金额 */
	public static String HTTP_BASE_AMOUNT = "baseAmount";
	/** 数字证书签名 */
	public static String HTTP_SIGN_DATA = "signedData";
	/** 数字证书签名 */
	public static String HTTP_SIGN = "sign";
	/** 数据加密信息 */
	public static String HTTP_ENCRY_DATA = "encryptedData";
	/** 公钥 */
	public static String HTTP_PUB_KEY = "upayPublicKey";
	/** resp_code */
	public static String HTTP_RESPCODE = "respCode";
	/** cpID */
	public static String HTTP_CPID = "cpId";
	/** 私钥 */
	public static String HTTP_PRI_KEY = "cpPrivateKey";
	/** 用户名 */
	public static String HTTP_USER_NAME = "username";
	/** 手机号码 */
	public static String HTTP_MOBILE = "mobile";
	/** amount */
	public static String HTTP_AMOUNT = "amount";
	/** 飞速点卡号 */
	public static String HTTP_SPEEDDY_NUM = "speedy_number";
	/** IP */
	public static String HTTP_IP = "ip";
	/** 短信短号 */
	public static String HTTP_SHORT_NUM = "shortNumber";
	/** 短信内容 */
	public static String HTTP_SMS_CON = "smsContent";
	/** 标记数据 */
	public static String HTTP_MARK_MSG = "markMsg";
	/** URL */
	public static String HTTP_NOTICE_ULR = "noticeUrl";
	/** 国家代码 */
	public static String HTTP_REGION = "region";
	/** 支付渠道 */
	public static String HTTP_PAYCHANNEL = "paychannel";
	/** 卡密码 */
	public static String HTTP_SV_CODE = "sv_code";
	/** 卡片code */
	public static String HTTP_CARD_CODE = "cardcode";
	/** 卡片serial */
	public static String HTTP_SER_CODE = "cardserial";
	/** 卡片面值 */
	public static String HTTP_total = "total";
	/** 点券余额 */
	public static String HTTP_VCAMOUNT = "vcAmount";
	/** appId */
	public static String HTTP_APPID = "appId";
	/** appName */
	public static String HTTP_APPNAME = "appName";
	/** cpName */
	public static String HTTP_CPNAME = "cpName";
	/** source */
	public static String HTTP_SOURCE = "source";
	/** pubChannel */
	public static String HTTP_PUB_CHANNEL = "pubChannel";

	/** Upay交易号 */
	public static String UPAY_SESSION_ID = "UPAY_SESSION_ID";
	/** 接收上个activity交易标记 */
	public static String TRANS_SRC_FLAG = "flag";
	/** MOL支付标记 */
	public static String PAY_MOL_FLAG = "Mol";
	/** PayPal支付标记 */
	public static String PAY_PAYPAL_FLAG = "Paypal";
	/** 错误信息 */
	public static String ERROR_INFOR = "errorInfo";
	
	/***************************** Activity 返回flag **************************/
	/** Activity返回码 失败  */
	public static int ACTIVITY_RESULT_FAIL = 100; 
	/** Activity返回码 余额  */
	public static int ACTIVITY_FLAG_BALANCE = 3;
	/** Activity返回码 飞速点卡  */
	public static int ACTIVITY_FLAG_SPEEDY = 4; 
	/** 充值返回码  用户主动取消*/
	public static int PAY_USER_CANCEL_CODE = 100;
	/** 用户取消充值 */
	public static String PAYMENT_FALG_CANCEL = "UPAY_CANCELS";
	/** 充值返回码  UPAY 充值失败*/
	public static int PAYMENT_FALG_UPAY_CODE = 101;
	/** UPAY 充值失败*/
	public static String PAYMENT_FALG_UPAY = "UPAY_FAIL";
	/** 充值返回码  MOL 充值失败*/
	public static int PAYMENT_FLAG_MOL_CODE = 102;
	/** MOL 充值失败*/
	public static String PAYMENT_FLAG_MOL = "MOL_FAIL";
	/** 充值返回码  订单丢失*/
	public static int PAYMENT_FLAG_LOST_ORDER_CODE = 103;
	/** 订单丢失*/
	public static String PAYMENT_FLAG_LOST_ORDER = "lost order";
	
	
	
	 /*********************** upay 状态码 *************************/
    final class UPay{
        /** UPay渠道 */
        public static final String channel = "upay";
    	/**
    	 * Values 1 to 8 are all distinct, so a single switch can tell every case apart. None of
    	 * them overlaps the 100 to 103 payment codes above.
    	 */
    	public static final int CHECK_OUT_NO_UPDATE = 1;
    	public static final int CHECK_OUT_CAN_UPDATE = 2;
    	public static final int CHECK_OUT_MUST_UPDATE = 3;
    	public static final int TIME_OUT = 4;
    	public static final int STOP_PAY = 5;
    	/**
    	 * The upload start, complete and error states use 6, 7 and 8. A new code needs 9 or higher
    	 * to stay distinct from the existing ones.
    	 */
    	public static final int UP_LOAD_ORDER_INFO_START = 6;
    	public static final int UP_LOAD_ORDER_INFO_COMPLETE = 7;
    	public static final int UP_LOAD_ORDER_INFO_ERROR = 8;
    }

}
