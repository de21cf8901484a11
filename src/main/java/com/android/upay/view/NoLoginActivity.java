/*
 * Opens the first configured payment channel for an order and reports an error to the CP callback
 * when the user comes back. onCreate reads the UserOrder and the saved-or-intent "flag", registers
 * itself with CallbackCp, and loads the channel list from the payment.properties asset. onResume
 * toggles isSendPay: the first resume opens the channel activity and the next one reports a
 * PAYMENT_FALG_UPAY error, so the two alternate. The class also holds helpers for an order summary
 * view, a payment-method grid with a single-button variant, and a background price/exchange-ratio
 * task. Grid and button launches are throttled by canPay, which myHandler re-enables after 2
 * seconds.
 */
package com.android.upay.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.upay.bean.UserOrder;
import com.android.upay.interfaceUpay.CallbackCp;
import com.android.upay.net.ConnectionNet;
import com.android.upay.util.Constants;
import com.android.upay.util.CusRes;
import com.android.upay.util.GloableParams;
import com.android.upay.util.Logger;
import com.android.upay.util.UPayUtils;
import com.android.upay.util.UQUtils;
import com.android.upay.widget.UPayProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoLoginActivity extends ParentActivity {
	private RelativeLayout layout_back;
	private TextView tv_currencyAmount; // 支付的金额(单位：人民币，例如100.00元)
	private TextView tv_reason; // 交易原因(商品名)
	private TextView tv_game_name; // 游戏名称
	private TextView tv_merchant_name; // 商家名称
	private GridView gridView;
	/**
	 * Each entry maps the pay_name, pay_icon and pay_implActivity keys for one channel, in the
	 * order it appears in payment.properties; index 0 is the channel that pay() and the single
	 * button open.
	 */
	private List<HashMap<String, Object>> lstMap; // 支付方式列表

	/**
	 * These are map keys, not display text; SimpleAdapter binds the pay_icon key to the grid
	 * item's image view.
	 */
	private String pay_name = "name";// 支付名称
	private String pay_icon = "icon";// 支付方式图标
	private String pay_implActivity = "impActivity";// 支付的启动类

	private UPayProgressDialog progDlg;
	private UPayProgressDialog showUpayDialog;

	private Button btn_signle_play; // google pay控件
	private LinearLayout layout_mul_pay; // 多个支付方式
	private UserOrder order;
	/**
	 * Set from the "store" meta value in initView; when true only the single button is shown and a
	 * product description replaces the amount text.
	 */
	private boolean storeIs = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		order = (UserOrder) getIntent().getSerializableExtra(GloableParams.PAYINFOR_BEAN);
		// Saved state takes priority over the intent, so a recreated activity keeps its place in
		// the onResume toggle and does not relaunch payment.
		isSendPay = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getBoolean("flag",false);
		CallbackCp.setMianActivity(this);
		lstMap = getAdapaterList(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		// Back is ignored: pressing it neither finishes the activity nor reports anything to the
		// CP.
		return;
	}
	
	/**
	 * Debounce flag for the grid and the single button. A click clears it and myHandler restores
	 * it 2000 ms later, so a second tap within 2 s shows the order-in-progress note instead of
	 * opening another payment.
	 */
	private boolean canPay = true;
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			canPay = true;
		}
	};
	
	private boolean isSendPay = false;
	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("onResume");
		// Example: on the first onResume the flag is false, so it becomes true and the channel
		// opens; when the channel activity returns, onResume sees true, resets it to false and
		// reports the error code to the CP.
		if (!isSendPay) {
			isSendPay = !isSendPay;
			pay();
		}else {
			isSendPay = !isSendPay;
			CallbackCp.callBackError(GloableParams.PAYMENT_FALG_UPAY_CODE, GloableParams.PAYMENT_FALG_UPAY, null);
		}
	}
	
	public void pay(){
		// An empty list, whether from a missing asset or a parse error, goes straight to the error
		// callback, and so does an implActivity class name that cannot be loaded.
		if (lstMap.size() > 0) {
			HashMap<String, Object> map = lstMap.get(0);
			String targetName = String.valueOf(map.get(pay_implActivity));
			try {
				UPayUtils.openActivity(this, Class.forName(targetName), null, null, order);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				CallbackCp.callBackError(GloableParams.PAYMENT_FALG_UPAY_CODE, GloableParams.PAYMENT_FALG_UPAY, null);
			}
		} else {
           Logger.d(getClass().getSimpleName() + ".onResume()-->没有配置可支付的方式");
			CallbackCp.callBackError(GloableParams.PAYMENT_FALG_UPAY_CODE, GloableParams.PAYMENT_FALG_UPAY, null);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the toggle so that onCreate can restore it after the activity is recreated.
		outState.putBoolean("flag", isSendPay);
	}
	

	private void getAmountAndCode() {
		initInfo();
	}

	private void initView() {
		tv_currencyAmount = (TextView) findViewById(CusRes.getIns().getRestViewID("upay_sdk_tv_currencyAmount"));
		tv_reason = (TextView) findViewById(CusRes.getIns().getRestViewID("upay_sdk_tv_reason"));
		tv_game_name = (TextView) findViewById(CusRes.getIns().getRestViewID("upay_sdk_tv_game_name"));
		tv_merchant_name = (TextView) findViewById(CusRes.getIns().getRestViewID("upay_sdk_tv_merchant_name"));
		gridView = (GridView) findViewById(CusRes.getIns().getRestViewID("upay_sdk_grid_pay_way"));
		layout_back = (RelativeLayout) findViewById(CusRes.getIns().getRestViewID("upay_sdk_back_to_game"));
		
		TextView titleText = (TextView) findViewById(CusRes.getIns().getRestViewID("uq_navigation_title"));
		String txt = CusRes.getIns().getResString("upay_sdk_pay_title");
		titleText.setText(txt);
		tv_currencyAmount.getPaint().setFakeBoldText(true);

		btn_signle_play = (Button) findViewById(CusRes.getIns().getRestViewID("uq_btn_google"));
		layout_mul_pay = (LinearLayout) findViewById(CusRes.getIns().getRestViewID("uq_layout_paystyle"));
		// If the "store" meta value is absent, both layouts keep their layout-file visibility and
		// storeIs stays false.
		Object isStore = UQUtils.getMetas(this, "store");
		if (isStore != null) {
			storeIs = Boolean.parseBoolean(isStore.toString());
			if(storeIs){
				layout_mul_pay.setVisibility(View.GONE);
				btn_signle_play.setVisibility(View.VISIBLE);
			}else{
				layout_mul_pay.setVisibility(View.VISIBLE);
				btn_signle_play.setVisibility(View.GONE);
			}
		}

	}

	private void initInfo() {
		// With a non-CNY currency such as USD, the text becomes "USD " followed by the amount;
		// only CNY keeps the amount-plus-yuan form. In store mode a non-empty product description
		// overrides both.
		String orderDesc = order.getAmount() + "元";
		String curr = UQUtils.getCurrency(getApplicationContext());
		// Side effect: the order's currency is overwritten with the locally configured currency
		// before the order is passed to any channel.
		order.setCurrency(curr);
		if (!"CNY".equalsIgnoreCase(curr)) {
			orderDesc = curr + " " + order.getAmount();
		}
		
		if ((!TextUtils.isEmpty(order.getProductDesc()))&&storeIs) {
			orderDesc = order.getProductDesc();
		}
		tv_currencyAmount.setText(orderDesc);
		tv_reason.setText(order.getGoodsName());
		tv_game_name.setText(order.getAppName());
		tv_merchant_name.setText(order.getCpName());
	}

	private void initListener() {
		lstMap = getAdapaterList(getApplicationContext());
		// getAdapaterList returns a list on every path, so the height can be sized before the null
		// check.
		resetGridViewHeight(lstMap.size());
		if (lstMap != null) {
			ListAdapter adapter = new SimpleAdapter(this, lstMap, CusRes.getIns().getResLayoutId("upay_sdk_griditem"),
					new String[] { pay_icon },
					new int[] { CusRes.getIns().getRestViewID("pay_way_img"), });
			gridView.setAdapter(adapter);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores a position that is outside the current list.
				if (position < lstMap.size()) {
					
					if (canPay) {
						canPay = !canPay;
						myHandler.sendEmptyMessageDelayed(1, 2000);
						HashMap<String, Object> map = lstMap.get(position);
						String targetName = String.valueOf(map.get(pay_implActivity));
						try {
							UPayUtils.openActivity(NoLoginActivity.this, Class.forName(targetName), null, null, order);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						String note =CusRes.getInstance(getApplicationContext()).getResString("uq_txt_order_dealing");
						UQUtils.showNote(getApplicationContext(), note);
					}

				}
			}
		});

		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
		
		// Same throttled launch as the grid, but fixed to the first configured channel.
		btn_signle_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (canPay) {
					canPay = !canPay;
					myHandler.sendEmptyMessageDelayed(1, 2000);
					HashMap<String, Object> map = lstMap.get(0);
					String targetName = String.valueOf(map.get(pay_implActivity));
					try {
						UPayUtils.openActivity(NoLoginActivity.this, Class.forName(targetName), null, null, order);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					String note =CusRes.getInstance(getApplicationContext()).getResString("uq_txt_order_dealing");
					UQUtils.showNote(getApplicationContext(), note);
				}
			}
		});
	}

	public void resetGridViewHeight(int size) {
		// The row count is size/4 + 1, and each row is 80 dp converted to pixels and rounded. For
		// example, 5 channels at density 2.0 give 2 rows and 2*80*2.0+0.5 = 320 px. A multiple of
		// 4 still adds an extra row, so 4 channels give 2 rows.
		int i = size / 4;
		int y = i + 1;

		ViewGroup.LayoutParams params = gridView.getLayoutParams();

		final float scale = getResources().getDisplayMetrics().density;

		params.height = (int) (y * 80 * scale + 0.5f);
		gridView.setLayoutParams(params);
	}

	public List<HashMap<String, Object>> getAdapaterList(Context context) {

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		// The PaychannelImpl property holds a JSON array of objects with name, icon and
		// implActivity; each icon name is resolved to a drawable id through CusRes.
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open("payment.properties");
			props.load(in);
			String implInfo = props.getProperty("PaychannelImpl");
			JSONArray jsonArray = new JSONArray(implInfo);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(pay_name, json.getString("name"));
				map.put(pay_icon, CusRes.getIns().getDrawableId(json.getString("icon")));
				map.put(pay_implActivity, json.getString("implActivity"));
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	
	/**
	 * Background price lookup: params[0] is the currency and params[1] the base amount, sent to
	 * the amount-and-code endpoint after a ratio query for the same currency.
	 */
	class TaskPrice extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			String currency = "";
			String amount = "";
			String url = Constants.URL_BASE_UPAY + Constants.getAmountAndCodeUrl;
			if (params != null) {
				currency = params[0];
				amount = params[1];
			}
			getRatio(currency);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(GloableParams.HTTP_CURRENCY, currency);
			map.put(GloableParams.HTTP_BASE_AMOUNT, amount);
			return ConnectionNet.connectService(url, map, getApplicationContext());
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before the result is handled. A null result or a
			// non-200 status shows a toast and finishes the activity.
			if (showUpayDialog != null) {
				showUpayDialog.dismiss();
			}
			if (result == null) {
				UPayUtils.showToastOnUIThread(getApplicationContext(),
						CusRes.getIns().getResString("upay_sdk_txt_timeout"));
				finish();
			} else {
				int code = result.optInt(GloableParams.STATUSCODE);
				String infor = result.optString(GloableParams.STATURSINFOR);
				if (code == 200) {
					setRatio(infor);
					initInfo();
				} else {
					UPayUtils.showToastOnUIThread(getApplicationContext(),
							CusRes.getIns().getResString("upay_sdk_note_init_error"));
					finish();
				}
			}
		}
		
		/**
		 * -1 means unknown; setRatio derives a value from the response whenever this is zero or
		 * below.
		 */
		int conversionRatio = -1;

		/**
		 * 
		 * @param currency
		 * @return 查询币种的兑换比例，失败返回-1
		 */
		public int getRatio(String currency) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(GloableParams.HTTP_CURRENCY, currency);
				String url = Constants.URL_BASE_UPAY + Constants.URL_QUERY_RATIO;
				JSONObject result = ConnectionNet.connectService(url, map, NoLoginActivity.this.getApplicationContext());
				// A null result makes this line throw; the catch below then turns it into the -1
				// return.
				int code = result.optInt(GloableParams.STATUSCODE);
				String infor = result.optString(GloableParams.STATURSINFOR);
				if (code == 200) {
					JSONObject resultJson = new JSONObject(infor);
					int baseAmount = resultJson.optInt(GloableParams.HTTP_BASE_AMOUNT);
					int vcAmount = resultJson.optInt(GloableParams.HTTP_VCAMOUNT);
					// Integer division: vcAmount 1000 over baseAmount 100 gives 10. A baseAmount
					// of 0, including an absent key, throws ArithmeticException, which is caught
					// and yields -1.
					return vcAmount / baseAmount;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		public void setRatio(String resultInfor) {
			try {
				// The locally configured currency is used only when resultInfor is null; otherwise
				// the response's currency replaces it.
				String currency = UPayUtils.getCurrency(getApplicationContext());
				String vc = "";
				double amount = order.getAmount();
				if (resultInfor != null) {
					JSONObject resultJson = new JSONObject(resultInfor);
					currency = resultJson.optString(GloableParams.HTTP_CURRENCY);
					vc = resultJson.optString(GloableParams.HTTP_total);
					// A non-numeric total throws NumberFormatException, which is caught and leaves
					// both the order's virtual currency and the global ratio text unchanged.
					int virtualCurrency = Integer.valueOf(vc);
					if (conversionRatio <= 0) {
						conversionRatio = (int) (virtualCurrency / amount);
					}
				}
				// Example: a total of "600" for an amount of 6.0 in USD gives conversionRatio 100
				// and "1USD=100Ucoins". A ratio of 1 or less becomes "1" plus the currency plus
				// "=1Ucoin".
				if (conversionRatio > 1) {
					GloableParams.conversionRatio = "1" + currency + "=" + conversionRatio
							+ "Ucoins";
				} else {
					GloableParams.conversionRatio = "1" + currency + "=1Ucoin";
				}
				order.setVirtualCurrency(vc);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialogs still showing so they are not left attached to the destroyed
		// window.
		if (progDlg != null && progDlg.isShowing()) {
			progDlg.dismiss();
		}
		if (showUpayDialog != null && showUpayDialog.isShowing()) {
			showUpayDialog.dismiss();
		}
	}

}
