/*
 * Shows the checkout page for a membership purchase and takes payment by one of two routes. The
 * plan type, the amount and whether shipping details are wanted arrive as intent extras. initView
 * fills the labels and asks the server for a prepayment order, and the order number it returns is
 * kept in orderNumber and put into both payment requests. Tapping one of the two option rows sets
 * payType, and the confirm button dispatches on it. The Alipay route fetches an order string from
 * the server, runs the Alipay SDK on a worker thread and reports back through mHandler; the
 * balance route asks for the payment password in a dialog and calls the balance endpoint directly.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dorralor.pinkelephant.PayResult;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.my.model.MemberPrepayModel;
import com.dorralor.pinkelephant.my.model.PayResultModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;
import com.dorralor.pinkelephant.widget.CenterDialogEdit;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVipPayMent extends BaseActivity implements View.OnClickListener {

    private LinearLayout llAliPay;
    private LinearLayout llBalancePay;
    private ImageView ivAliSelect, ivBlanceSelect;
    private TextView tvMoney, tvOrderNumber, tvMemberType, tvSurePay, tvAddInfo;
    private LinearLayout ll_etAdress, ll_etName, ll_etPhone;
    private EditText etName, etPhone, etAddress;
    /**
     * chooseType, paymentAmount and isOrderAddress are copied from the launch intent in initView
     * and read as 0 when absent; payType starts at 2, which matches the icons initView sets first.
     */
    private int payType = 2, chooseType, paymentAmount, isOrderAddress;//payType 2:支付宝 3:余额；isOrderAddress为0时隐藏收货信息
    /**
     * orderNumber stays null until the prepayment request succeeds; name, phone and address are
     * overwritten on each payment attempt, either from the input fields or from placeholders.
     */
    private String orderNumber, name = "", phone = "", address = "";

    /**
     * The three values become intent extras that initView reads back under the same keys, so the
     * key strings must match on both sides.
     */
    public static void actionStart(Context context, int chooseType, int paymentAmount, int isOrderAddress) {
        Intent intent = new Intent(context, ActivityVipPayMent.class);
        intent.putExtra("chooseType", chooseType);
        intent.putExtra("paymentAmount", paymentAmount);
        intent.putExtra("isOrderAddress", isOrderAddress);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_vip_center_payment;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initView() {
        setTitleText("粉象会员");
        // A missing extra reads as 0, which selects the first plan label and, for isOrderAddress,
        // hides the shipping section.
        chooseType = getIntent().getIntExtra("chooseType", 0);
        paymentAmount = getIntent().getIntExtra("paymentAmount", 0);
        isOrderAddress = getIntent().getIntExtra("isOrderAddress",0);
        llAliPay = findViewById(R.id.llAliPay);
        llBalancePay = findViewById(R.id.llBalancePay);
        ivAliSelect = findViewById(R.id.ivAliSelect);
        ivBlanceSelect = findViewById(R.id.ivBlanceSelect);
        tvMoney = findViewById(R.id.tvMoney);
        tvOrderNumber = findViewById(R.id.tvOrderNumber);
        tvMemberType = findViewById(R.id.tvMemberType);
        tvSurePay = findViewById(R.id.tvSurePay);
        tvAddInfo = findViewById(R.id.tvAddInfo);
        ll_etName = findViewById(R.id.ll_etName);
        ll_etPhone = findViewById(R.id.ll_etPhone);
        ll_etAdress = findViewById(R.id.ll_etAdress);
        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        etAddress = findViewById(R.id.etAddress);
        // When no shipping details are needed, both the rows and the inputs are hidden; the inputs
        // then stay empty, so the payment methods send placeholders instead.
        if (isOrderAddress == 0){
            tvAddInfo.setVisibility(View.GONE);
            ll_etName.setVisibility(View.GONE);
            ll_etPhone.setVisibility(View.GONE);
            ll_etAdress.setVisibility(View.GONE);
            etName.setVisibility(View.GONE);
            etPhone.setVisibility(View.GONE);
            etAddress.setVisibility(View.GONE);
        }
        llAliPay.setOnClickListener(this);
        llBalancePay.setOnClickListener(this);
        tvSurePay.setOnClickListener(this);
        // The initial selection icons must agree with payType's default of 2, or the screen would
        // show one method while the button pays with the other.
        ivAliSelect.setBackgroundResource(R.mipmap.icon_selected);
        ivBlanceSelect.setBackgroundResource(R.mipmap.icon_unselected);
        // The amount is an int, so the label shows whole units only; for example, 30 becomes ¥30.
        tvMoney.setText("¥" + paymentAmount);
        // A value of 0 or 1 picks one of the first two fixed labels; any other value, including a
        // negative one, falls through to the third.
        if (chooseType == 0) {
            tvMemberType.setText("粉象月卡");
        } else if (chooseType == 1) {
            tvMemberType.setText("粉象季卡");
        } else {
            tvMemberType.setText("粉象终身卡");
        }
        // Runs once each time the page is created; its reply sets orderNumber, which both payment
        // paths insert into their request URLs.
        getMemberPrepaymentShow();

    }

    /**
     * Sends the plan type and amount as a JSON body. On a reply with code 200 and success true, it
     * parses the whole reply into MemberPrepayModel to read the order number. A failed body build
     * is only logged, and a rejected reply or a transport failure leaves orderNumber untouched and
     * shows nothing.
     */
    private void getMemberPrepaymentShow() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mealType", chooseType);
            jsonObject.put("payMoney", paymentAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(this).doPost("/jeecg-boot/api/user/memberPrepaymentShow", "",
                jsonObject, new HttpStringCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        String json = result.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // getInt and getBoolean throw JSONException when either key is
                            // missing; that skips the parsing and only logs the trace.
                            final int code = jsonObject.getInt("code");
                            final boolean success = jsonObject.getBoolean("success");
                            //给服务器通信无异常
                            if (success && code == 200) {
                                MemberPrepayModel model = JsonUtils.fromJson(json, MemberPrepayModel.class);
                                // The order label is updated only after a successful parse; until
                                // then it keeps the layout's text.
                                if (EmptyUtils.isNotEmpty(model)) {
                                    orderNumber = model.getResult().getOrderNumber();
                                    tvOrderNumber.setText("订单编号：" + orderNumber);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(final int code, final String msg) {

                    }
                });
    }


    @Override
    public void onClick(View v) {
        // The selection lives only in payType and the two icons, and the confirm button reads
        // payType at the moment it is pressed.
        switch (v.getId()) {
            case R.id.llAliPay:
                ivAliSelect.setBackgroundResource(R.mipmap.icon_selected);
                ivBlanceSelect.setBackgroundResource(R.mipmap.icon_unselected);
                payType = 2;
                break;
            case R.id.llBalancePay:
                ivAliSelect.setBackgroundResource(R.mipmap.icon_unselected);
                ivBlanceSelect.setBackgroundResource(R.mipmap.icon_selected);
                payType = 3;
                break;
            case R.id.tvSurePay:
                choosePayType(payType);
                break;
        }
    }

    /**
     * Values other than 2 and 3 fall through with no action.
     */
    private void choosePayType(int payType) {
        switch (payType) {
            case 2:
                AliPay();
                break;
            case 3:
                BlancePay();
                break;

        }
    }

    /**
     * This message code tags the SDK result posted from the pay thread; handleMessage ignores any
     * other what value.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * The handler is created in a field initializer while the activity is built on the main
     * thread, so its messages run on the main looper and may touch views and call finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showMsg(getContext(), "支付成功", Toast.LENGTH_LONG);
                        // A success status closes the page; any other status leaves the page open
                        // so the user can try again or switch methods.
                        finish();
                    } else {
                        Toast.makeText(getContext(), "支付失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //支付宝支付
    private void AliPay() {

        // Each input falls back to a fixed placeholder word when empty, so every path segment
        // below carries text.
        if (EmptyUtils.isNotEmpty(etName.getText().toString())){
            name = etName.getText().toString();
        }else {
            name = "name";
        }
        if (EmptyUtils.isNotEmpty(etPhone.getText().toString())){
            phone = etPhone.getText().toString();
        }else {
            phone = "phone";
        }
        if (EmptyUtils.isNotEmpty(etAddress.getText().toString())){
            address = etAddress.getText().toString();
        }else {
            address = "address";
        }

        // All values travel in the path rather than in a body. Uri.encode percent-escapes reserved
        // characters so each value stays one segment; for example, an address Room 3/B becomes
        // Room%203%2FB.
        new HttpRequest(getContext()).doPost("/jeecg-boot/api/user/partyPay/2/" + Uri.encode(orderNumber) + "/" + Uri.encode(name)
                        + "/" + Uri.encode(phone) + "/" + Uri.encode(address), "",
                new HttpStringCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        String json = result.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            final int code = jsonObject.getInt("code");
                            final boolean success = jsonObject.getBoolean("success");
                            //给服务器通信无异常
                            if (success && code == 200) {
                                PayResultModel model = JsonUtils.fromJson(json, PayResultModel.class);
                                // result holds the order string that the Alipay SDK takes, and it
                                // is handed on unchanged.
                                String resultInfo = model.getResult();
                                aliPay(resultInfo);
                            } else {
                                // A rejected reply and a transport failure show the same retry
                                // message, while a reply missing code or success is only logged.
                                ToastUtil.showMsg(getContext(), "支付失败，请重试或换其它支付方式", Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(final int code, final String msg) {
                        ToastUtil.showMsg(getContext(), "支付失败，请重试或换其它支付方式", Toast.LENGTH_LONG);
                    }
                });

    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a fresh thread, and its result is
     * handed to the main thread afterwards.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ActivityVipPayMent.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The result map crosses back to the UI thread only through mHandler, tagged with
                // SDK_PAY_FLAG so handleMessage recognises it.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    //余额支付
    private void BlancePay() {
        // A locally saved payment password is taken as the sign that one has been set. Only its
        // presence is checked here; the typed text is sent to the server, not compared locally.
        if (EmptyUtils.isNotEmpty(SPUtils.getSharedStringData(getContext(), "PayPassWord"))) {
            final CenterDialogEdit dialogEdit = new CenterDialogEdit(this, "输入余额支付密码", "");
            dialogEdit.setClicklistener(new CenterDialogEdit.ClickListenerInterface() {
                @Override
                public void confirm(final String inputText) {
                    // The dialog is dismissed right after the request is started; the call returns
                    // at once, and the outcome arrives later through the callback.
                    llBalancePay(inputText);
                    dialogEdit.dismiss();
                }
            });
            dialogEdit.show();
        } else {
            // Without a saved password, the user is sent to the password page with argument 2 and
            // no payment is attempted.
            ActivityPwdModify.actionStart(this, 2);
            Toast.makeText(this, "请设置余额支付密码", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Fills the shipping fields with placeholders as AliPay does, then sends a GET whose path
     * carries the order number, the typed password and the three shipping fields, each
     * Uri-encoded. A reply with code 200 and success true shows success; otherwise the server's
     * message is appended to the failure text. Unlike the Alipay route, success here does not
     * close the page.
     */
    private void llBalancePay(String inputText) {
        if (EmptyUtils.isNotEmpty(etName.getText().toString())){
            name = etName.getText().toString();
        }else {
            name = "name";
        }
        if (EmptyUtils.isNotEmpty(etPhone.getText().toString())){
            phone = etPhone.getText().toString();
        }else {
            phone = "phone";
        }
        if (EmptyUtils.isNotEmpty(etAddress.getText().toString())){
            address = etAddress.getText().toString();
        }else {
            address = "address";
        }

        new HttpRequest(getContext()).doGet("/jeecg-boot/api/user/balance/" + Uri.encode(orderNumber) + "/" + Uri.encode(inputText)
                        + "/" + Uri.encode(name) + "/" + Uri.encode(phone) + "/" + Uri.encode(address), "",
                new HttpStringCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        String json = result.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            final int code = jsonObject.getInt("code");
                            final boolean success = jsonObject.getBoolean("success");
                            // getString throws when message is absent, and this happens before the
                            // success check, so such a reply shows no toast at all and is only
                            // logged.
                            String message = jsonObject.getString("message");
                            //给服务器通信无异常
                            if (success && code == 200) {
                                ToastUtil.showMsg(getContext(), "支付成功", Toast.LENGTH_LONG);
                            } else {
                                ToastUtil.showMsg(getContext(), "支付失败，" + message, Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(final int code, final String msg) {
                        ToastUtil.showMsg(getContext(), "支付失败，请重试", Toast.LENGTH_LONG);
                    }
                });
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected void initData() {

    }
}
