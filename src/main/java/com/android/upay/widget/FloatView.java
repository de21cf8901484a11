/*
 * Implements a draggable floating button, positioned as its own window through WindowManager, that
 * opens a small menu of customer service, personal center, forum and share actions. A horizontal
 * row holds a left menu panel, the FloatButton and a right menu panel. Tapping the button opens
 * the panel on the side away from the nearest screen edge, and dragging moves the whole window
 * through updateViewLayout. FloatButton's touch handler writes the shared touch fields (x, y,
 * dirX, dirY, startX, startY) that the click listener, updateViewPosition and the icon methods
 * read, and a two-second CountDownTimer swaps in a translucent icon after each release or close.
 */
package com.android.upay.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.upay.util.Constants;
import com.android.upay.util.CusRes;
import com.android.upay.util.Logger;
import com.android.upay.util.UQUtils;
import com.android.upay.view.user.RecoverPwActivity;

import java.lang.reflect.Method;

public class FloatView extends LinearLayout {

    /**
     * Taken from the application context; getDistance reads display metrics through it, so it must
     * be set before any getDistance call.
     */
    private WindowManager manager = null;
    /**
     * Window position and flags; updateViewPosition rewrites x and y on every accepted drag step.
     */
    private WindowManager.LayoutParams wmParams = null;
    private Button btn_float, btn_left_bbs, btn_right_bbs, btn_left_share, btn_right_share;
    private Drawable dra_float_left, dra_float_right, dra_float_default, dra_float_default_left,
            dra_float_default_trans, dra_float_default_left_trans;
    private LayoutInflater inflater;
    private Activity activity;
    private LinearLayout layout_left, layout_right;
    /**
     * True while one of the two menu panels is open; changeFloat and updateViewPosition both flip
     * it.
     */
    private boolean isShowCenter = false;
    private Button btn_left_customer, btn_left_person, btn_right_customer, btn_right_person;
    /**
     * Shared layout params for the button and the right panel.
     */
    private LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    /**
     * x and y hold the latest raw touch point, with y shifted up by 25; dirX and dirY hold the raw
     * point of the last press, used to tell a drag from a tap.
     */
    private float x, y, dirX, dirY;
    /**
     * Display size in pixels, used for the edge guards and for picking which side the menu opens
     * on.
     */
    private float screenHeight, screenWidth;
    /**
     * Read from string resources and matched against the FloatLocation strings; it must not be
     * null because equals is called on it.
     */
    private String floatLocation;

    public FloatView(Context context) {
        super(context);
        this.activity = (Activity) context;
        init(context);
        addView();
    }

    public void init(Context context) {
        // Must be read before getFloatLocation is called a few lines below.
        floatLocation = CusRes.getInstance(getContext()).getResString("uq_float_location");
        manager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // 设置window的类型
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统提示型窗口,一般都在应用程序窗口之上
        wmParams.format = PixelFormat.RGBA_8888; // 图片格式
        wmParams.flags = wmParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 浮动窗口不可聚焦
        // 设置Window flag
        wmParams.flags = wmParams.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // 设置可以显示在状态栏上
        wmParams.flags = wmParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        wmParams.alpha = 1.0f; // 设置浮动窗口透明度
        // Gravity is chosen once here; getFloatY must later measure y in the same frame as this
        // gravity.
        wmParams.gravity = getFloatLocation();
        // 设置x、y初始值
        wmParams.x = getDistance(-600);
        wmParams.y = 0;

        // 设置悬浮窗口长宽数据
        wmParams.width = LayoutParams.WRAP_CONTENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;
        getDistance(56);
        getDistance(56);

        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // Width and height are whole-display pixel sizes taken once at creation.
        screenHeight = manager.getDefaultDisplay().getHeight();
        screenWidth = manager.getDefaultDisplay().getWidth();
        Logger.d("screen:screenHeight" + screenHeight);
        Logger.d("screen:screenWidth" + screenWidth);

        // The center drawables show while a panel is open, the default pair shows the solid icon
        // facing either side, and the trans pair replaces it when the timer finishes.
        dra_float_left = CusRes.getInstance(context).getResDrawable("uq_float_center_left");
        dra_float_right = CusRes.getIns().getResDrawable("uq_float_center_right");
        dra_float_default = CusRes.getIns().getResDrawable("uq_float");
        dra_float_default_left = CusRes.getIns().getResDrawable("uq_float_left");
        dra_float_default_trans = CusRes.getIns().getResDrawable("uq_float_trans");
        dra_float_default_left_trans = CusRes.getIns().getResDrawable("uq_float_left_trans");
        // FloatButton feeds the touch fields; the plain Button API is used for everything else.
        btn_float = new FloatButton(context);
        btn_float.setBackgroundDrawable(dra_float_default);

        inflater = LayoutInflater.from(context);
        int resId = CusRes.getInstance(context).getResLayoutId("uq_floatleft");
        // Both panels are inflated without a parent and attached later in addView with their own
        // params.
        layout_left = (LinearLayout) inflater.inflate(resId, null);
        resId = CusRes.getIns().getResLayoutId("uq_floatright");
        layout_right = (LinearLayout) inflater.inflate(resId, null);

        // Buttons are found by tag, so both layouts must carry these exact tags; a missing tag
        // gives null and addView would fail when it sets listeners.
        btn_left_person = (Button) layout_left.findViewWithTag("uq_btn_person_left");
        btn_left_customer = (Button) layout_left.findViewWithTag("uq_btn_customer_left");
        btn_left_share = (Button) layout_left.findViewWithTag("uq_btn_share_left");
        btn_left_bbs = (Button) layout_left.findViewWithTag("uq_btn_bbs_left");
        btn_right_person = (Button) layout_right.findViewWithTag("uq_btn_person_right");
        btn_right_customer = (Button) layout_right.findViewWithTag("uq_btn_customer_right");
        btn_right_share = (Button) layout_right.findViewWithTag("uq_btn_share_right");
        btn_right_bbs = (Button) layout_right.findViewWithTag("uq_btn_bbs_right");
        // When sharing is switched off, both share buttons are removed from the layout.
        boolean isOpenShare = CusRes.getIns().getResBoolean("uq_share_opened");
        if (!isOpenShare) {
            btn_left_share.setVisibility(GONE);
            btn_right_share.setVisibility(GONE);
            wmParams.x = getDistance(-400);
        }
        // INVISIBLE keeps the left panel's space while GONE drops the right panel's, so the button
        // keeps its offset inside the window.
        layout_left.setVisibility(INVISIBLE);
        layout_right.setVisibility(GONE);
        setGravity(Gravity.CENTER);
    }

    /**
     * floatLocation must not be null. "left-bottom" anchors the window to the bottom left; any
     * other value anchors it to the left.
     */
    private int getFloatLocation() {
        if (floatLocation.equals(FloatLocation.LEFT.toString())) {
            return Gravity.LEFT;
        }
        return floatLocation.equals(FloatLocation.LEFTBOTTOM.toString()) ? Gravity.BOTTOM
                | Gravity.LEFT : Gravity.LEFT;
    }

    /**
     * Any orientation passed in is ignored, so the panels and the button always sit in one row.
     */
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(HORIZONTAL);
    }

    public void addView() {
        p.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        LayoutParams left_p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left panel takes the spare width and hugs the button from the right.
        left_p.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        left_p.weight = 1.0f;
        addView(layout_left, left_p);
        addView(btn_float, p);
        addView(layout_right, p);
        // One listener serves every button and tells them apart by identity.
        btn_float.setOnClickListener(onClickListener);
        btn_left_customer.setOnClickListener(onClickListener);
        btn_left_person.setOnClickListener(onClickListener);
        btn_left_bbs.setOnClickListener(onClickListener);
        btn_left_share.setOnClickListener(onClickListener);
        btn_right_customer.setOnClickListener(onClickListener);
        btn_right_person.setOnClickListener(onClickListener);
        btn_right_share.setOnClickListener(onClickListener);
        btn_right_bbs.setOnClickListener(onClickListener);
        // First countdown: the icon turns translucent two seconds after the view is built unless
        // it is touched.
        timer.start();
    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(btn_float)) {
                // A press that ended more than 50 px from where it started on either axis counts
                // as a drag and opens nothing. For example, press at x 100 and release at x 170
                // gives 70, so the click is ignored; y always differs from dirY by the 25 px
                // shift, which stays under 50.
                if (Math.abs(x - dirX) > 50 || Math.abs(y - dirY) > 50) {
                    return;
                }
                changeFloat(v);
            } else if (v.equals(btn_left_customer) || v.equals(btn_right_customer)) {
                openCustomer();
            } else if (v.equals(btn_left_person) || v.equals(btn_right_person)) {
                openPerson();
            } else if (v.equals(btn_left_bbs) || v.equals(btn_right_bbs)) {
                openBBS();
            } else if (v.equals(btn_left_share) || v.equals(btn_right_share)) {
                shareCotent();
            }
        }
    };

    /**
     * Runs for 2000 ms with 1000 ms ticks that do nothing; only onFinish matters.
     */
    CountDownTimer timer = new CountDownTimer(2000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            setFloatTransIcon();
        }
    };

    public void changeFloat(View v) {
        // Cancelling keeps the icon solid while a panel is open; the timer restarts only when the
        // panel closes or the finger lifts.
        timer.cancel();
        setFloatIcon();
        if (isShowCenter) {
            layout_left.setVisibility(INVISIBLE);
            layout_right.setVisibility(GONE);
            timer.start();
        } else {
            // On the left half the menu opens to the right and otherwise to the left. For example,
            // on a 1080 px wide screen x 100 opens the right panel.
            if (x < screenWidth / 2) {
                v.setBackgroundDrawable(dra_float_right);
                layout_right.setVisibility(VISIBLE);
                layout_left.setVisibility(INVISIBLE);
            } else {
                v.setBackgroundDrawable(dra_float_left);
                layout_left.setVisibility(VISIBLE);
                layout_right.setVisibility(GONE);
            }
        }
        // Flipped after both branches so that the next tap takes the other one.
        isShowCenter = !isShowCenter;
    }

    public void openBBS() {
        // The address comes from the manifest meta-data key uq_url_bbs; when it is absent, a toast
        // is shown on the UI thread instead.
        String url = UQUtils.getMeta(getContext(), "uq_url_bbs");
        if (url != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "bbs url is null", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void openCustomer() {
        String url = UQUtils.getMeta(getContext(), "uq_url_cs");
        if (url != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Unlike the forum link, this address is trimmed before parsing.
            Uri content_url = Uri.parse(url.trim());
            intent.setData(content_url);
            activity.startActivity(intent);
        } else {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getContext(), "cs url is null", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void openPerson() {
        // Extra keys and values are paired by position: url, flag and EXTRAINFOR.
        UQUtils.openActivity(activity, RecoverPwActivity.class,
                new String[]{"url", "flag", "EXTRAINFOR"},
                new String[]{Constants.URL_HTML_URL_PSERSION, "persion_center", "uq_txt_user_center"}, null);
        Logger.d("URL_HTML_URL_PSERSION" + ":" + Constants.URL_HTML_URL_PSERSION);
    }

    public void shareCotent() {
        String content = CusRes.getIns().getResString("uq_txt_share_fb_context");
        try {
            String urlPic = CusRes.getIns().getResString("uq_url_share_picture");
            String urlLink = CusRes.getIns().getResString("uq_url_share_link");
            Class shareClass = null;
            Method getInstance = null;
            Object shareSdk = null;
            Method method = null;
            Method shareMethod = null;
            // The share SDK is reached only by reflection, so any missing class or method, or any
            // throw inside it, is caught below and only logged.
            shareClass = Class.forName("com.android.uq.share.plugin.core.UQShareSDK");
            getInstance = shareClass.getMethod("getInstance");
            getInstance.setAccessible(true);
            // getInstance is static, so the receiver passed to invoke is ignored; initUQShareSDK
            // must run before openUQShare.
            shareSdk = getInstance.invoke(shareClass);
            method = shareSdk.getClass().getMethod("initUQShareSDK", Activity.class);
            method.invoke(shareSdk, activity);
            shareMethod = shareSdk.getClass().getMethod("openUQShare", Activity.class, String.class, String.class,
                    String.class);
            shareMethod.setAccessible(true);
            shareMethod.invoke(shareSdk, activity, content, urlPic, urlLink);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(getClass().getSimpleName() + ".shareCotent-->启动分享异常:" + e.getMessage());
        }
    }

    private void updateViewPosition() {
        // No move unless the finger is at least 30 px from the press point on both axes. For
        // example, 40 px right and 10 px down leaves the window still.
        if (Math.abs(x - dirX) < 30 || Math.abs(y - dirY) < 30) {
            return;
        }
        // The four guards stop a step that heads toward an edge already within reach: the left 30
        // px, the right getDistance(30), the top 90 px or the bottom getDistance(100), with
        // direction measured from the press point.
        if (x < 30 && x - dirX < 0) {
            return;
        }
        if (x - dirX > 0 && screenWidth - x < getDistance(30)) {
            return;
        }
        if (y < 90 && y - dirY < 0) {
            return;
        }
        if (y - dirY > 0 && screenHeight - y < getDistance(100)) {
            return;
        }

        // Subtracting the grab offset and the left panel width keeps the button under the finger.
        // For example, x 500, startX 40 and a 300 px panel give wmParams.x 160.
        wmParams.x = (int) (x - startX - layout_left.getWidth());
        wmParams.y = getFloatY();
        Logger.d("wmParams.x: " + wmParams.x + " wmParams.y: " + wmParams.y + " screenHeight: "
                + screenHeight + " startY: " + startY + " Y: " + y);
        // Any drag closes an open menu and resets the icon.
        if (isShowCenter) {
            layout_left.setVisibility(INVISIBLE);
            layout_right.setVisibility(GONE);
            btn_float.setBackgroundDrawable(dra_float_default);
            isShowCenter = !isShowCenter;
        }
        // 刷新到屏幕
        setFloatIcon();
        // updateViewLayout only works on a view already added to this WindowManager.
        manager.updateViewLayout(FloatView.this, wmParams);
    }

    public int getFloatY() {
        // For the left anchor and the fallback, y is measured from the screen's vertical middle.
        // For example, height 1920, y 1200 and startY 30 give 1200 - 30 - 960 = 210.
        if (floatLocation.equals(FloatLocation.LEFT.toString())) {
            return (int) (y - startY - screenHeight / 2);
        }
        // For the bottom-left anchor, y counts upward from the bottom edge, so the same touch
        // gives 1920 - 1200 - 30 = 690.
        return floatLocation.equals(FloatLocation.LEFTBOTTOM.toString()) ? (int) (screenHeight
                - y - startY)
                : (int) (y - startY - screenHeight / 2);
    }

    public void setFloatIcon() {
        // Past the horizontal middle the left-facing icon is used. For example, width 1080 and x
        // 600 give 1200 > 1080.
        if (x * 2 > screenWidth) {
            btn_float.setBackgroundDrawable(dra_float_default_left);
        } else {
            btn_float.setBackgroundDrawable(dra_float_default);
        }
    }

    public void setFloatTransIcon() {
        if (x * 2 > screenWidth) {
            btn_float.setBackgroundDrawable(dra_float_default_left_trans);
        } else {
            btn_float.setBackgroundDrawable(dra_float_default_trans);
        }
    }

    public int getDistance(int px) {
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // Scales a size given for 480 dpi to this screen with integer truncation. For example, 30
        // at 320 dpi gives 9600 / 480 = 20, and -600 at 320 dpi gives -400.
        return dm.densityDpi * px / 480;
    }

    public WindowManager.LayoutParams getWmParams() {
        return wmParams;
    }

    public void setWmParams(WindowManager.LayoutParams wmParams) {
        this.wmParams = wmParams;
    }

    /**
     * Where the finger landed inside the button at the press; reset to 0 on release.
     */
    private float startX = 0;
    public float startY = 0;

    class FloatButton extends Button {

        public FloatButton(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Logger.d("x: " + event.getRawX() + " y: " + event.getRawY() + " getX: "
                    + event.getX() + " getY: " + event.getY());
            // Updated before the switch on every event, so the click listener that runs after
            // release sees the release point.
            x = event.getRawX();
            y = event.getRawY() - 25; // 25是系统状态栏的高度

            switch (event.getAction()) {
                // The press point and grab offset are recorded once per gesture and read by the
                // move steps that follow.
                case MotionEvent.ACTION_DOWN:
                    dirX = event.getRawX();
                    dirY = event.getRawY();
                    startY = event.getY();
                    startX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // Release applies a last move, clears the grab offset and restarts the fade
                    // timer.
                    updateViewPosition();
                    startY = startX = 0;
                    timer.start();
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateViewPosition();
                    break;
            }
            // Passing the event to Button keeps normal click handling, which is what fires
            // onClickListener after a tap.
            return super.onTouchEvent(event);
        }
    }

    public enum FloatLocation {
        /**
         * toString returns these strings, which getFloatLocation and getFloatY compare with the
         * uq_float_location resource.
         */
        LEFT("left"), LEFTBOTTOM("left-bottom");

        private String location;

        private FloatLocation(String location) {
            this.location = location;
        }

        @Override
        public String toString() {
            return location;
        }
    }
}
