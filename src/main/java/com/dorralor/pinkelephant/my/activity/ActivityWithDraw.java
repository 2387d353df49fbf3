/*
 * Lets the user request a withdrawal of balance to a bank account or to Alipay. The balance comes
 * in through the intent; it is shown, can be copied into the entry with one tap, and a preview
 * line follows what is typed. A method dialog sets type and shows or hides the bank row. The
 * submit button runs transferAccounts only inside a daytime window, and that method validates the
 * entries and posts them as JSON, closing the page on success. The title bar's right text opens
 * the withdrawal history.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.tools.ToastUtils;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.CurrentInTimeScope;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;
import com.dorralor.pinkelephant.widget.PickWithDrawMethodDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class ActivityWithDraw extends BaseActivity implements View.OnClickListener {
    private TextView tvMethod, tvWithdrawalAmount, tvAllWithdrawal, tvTransferAccounts, tvAmount;
    private EditText etPhone, etWithdrawalAmount, etAccount, etName;
    /**
     * Holds the balance passed in by actionStart; tvAllWithdrawal copies it into the entry.
     */
    private double amount = 0;
    private LinearLayout llCard;
    /**
     * type is read at submit time: 0 requires a bank name and sends it, and 1 clears it before
     * sending.
     */
    private int type = 0;//默认是转到银行账号

    public static void actionStart(Context context, double amount) {
        Intent intent = new Intent(context, ActivityWithDraw.class);
        intent.putExtra("amount", amount);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initView() {
        setTitleText("可提现余额");
        setRightText("明细");
        setTvRightVisible(true);

        // A missing extra gives 0; because a double is concatenated, the label shows 0.0.
        amount = getIntent().getDoubleExtra("amount", 0);
        tvMethod = findViewById(R.id.tvMethod);
        llCard = findViewById(R.id.llCard);
        etPhone = findViewById(R.id.etPhone);
        etWithdrawalAmount = findViewById(R.id.etWithdrawalAmount);
        etAccount = findViewById(R.id.etAccount);
        etName = findViewById(R.id.etName);
        tvWithdrawalAmount = findViewById(R.id.tvWithdrawalAmount);
        tvAllWithdrawal = findViewById(R.id.tvAllWithdrawal);
        tvTransferAccounts = findViewById(R.id.tvTransferAccounts);
        tvAmount = findViewById(R.id.tvAmount);

        tvAllWithdrawal.setOnClickListener(this);
        tvMethod.setOnClickListener(this);
        tvTransferAccounts.setOnClickListener(this);

        tvWithdrawalAmount.setText("可提现金额：¥" + amount);
        etWithdrawalAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The preview echoes the raw text on every change without parsing it; for example,
                // typing 50 shows ¥50.
                tvAmount.setText("你将提现的金额为：¥" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAllWithdrawal:
                // A double prints with a decimal part, so 120 becomes 120.0; transferAccounts
                // parses it back with Double.parseDouble.
                etWithdrawalAmount.setText("" + amount);
                break;
            case R.id.tvMethod:
                // A new dialog is built on each tap. Both choices set the same hints and differ
                // only in the bank row's visibility, the label and type.
                final PickWithDrawMethodDialog dialog = new PickWithDrawMethodDialog();
                dialog.setClicklistener(new PickWithDrawMethodDialog.ClickListenerInterface() {
                    @Override
                    public void card() {
                        llCard.setVisibility(View.VISIBLE);
                        tvMethod.setText("请选择提现方式：银行卡");
                        etPhone.setHint("请输入账户号码");
                        etName.setHint("请输入提现人姓名");
                        type = 0;
                        dialog.dismiss();
                    }

                    @Override
                    public void ali() {
                        llCard.setVisibility(View.GONE);
                        tvMethod.setText("请选择提现方式：支付宝");
                        etPhone.setHint("请输入账户号码");
                        etName.setHint("请输入提现人姓名");
                        type = 1;
                        dialog.dismiss();
                    }
                });
                dialog.show(getSupportFragmentManager());
                break;
            // Submission is gated by the time-window check with bounds 9:00 and 17:00; outside it,
            // nothing is validated or sent.
            case R.id.tvTransferAccounts:
                //判断当前是否可以提现
                if (CurrentInTimeScope.isCurrentInTimeScope(9, 0, 17, 0)) {
                    //当前时间段可以提现
                    transferAccounts();
                } else {
                    ToastUtils.s(getContext(), "当前时间段不能提现");
                }
                break;
        }
    }

    /**
     * Filled from the inputs by each transferAccounts call; bank is cleared for Alipay before
     * sending.
     */
    String account = "";
    String bank = "";
    String name = "";

    //点击明细打开提现流水界面
    @Override
    public void onTitleBarRightClick(View v) {
        super.onTitleBarRightClick(v);
        ActivityDetailed.action(this);
    }

    //转账
    private void transferAccounts() {
        // Empty input returns silently, while text that is not a number shows a prompt instead.
        if (EmptyUtils.isEmpty(etWithdrawalAmount.getText().toString())) {
            return;
        }
        // This local value is parsed from the entry and shadows the field of the same name, which
        // holds the passed-in balance.
        double amount;
        try {
            amount = Double.parseDouble(etWithdrawalAmount.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.showMsg(getContext(), "请输入提现金额", Toast.LENGTH_LONG);
            return;
        }
        account = etPhone.getText().toString();
        bank = etAccount.getText().toString();
        name = etName.getText().toString();

        // The checks run in this order and stop at the first failure. The modulo test is done on a
        // double: 25 leaves 5 and is rejected, and 30.0 leaves 0 and passes. 0 also passes this
        // test and is caught by the next check.
        if ((amount % 10) != 0) {
            ToastUtil.showMsg(getContext(), "提现金额应为10的倍数", Toast.LENGTH_LONG);
            return;
        } else if (EmptyUtils.isEmpty(amount) || (amount <= 0)) {
            ToastUtil.showMsg(getContext(), "请输入提现金额", Toast.LENGTH_LONG);
            return;
        } else if (EmptyUtils.isEmpty(account)) {
            ToastUtil.showMsg(getContext(), "请输入账户号码", Toast.LENGTH_LONG);
            return;
        } else if (type == 0 && EmptyUtils.isEmpty(bank)) {
            ToastUtil.showMsg(getContext(), "请输入开户行名称", Toast.LENGTH_LONG);
            return;
        } else if (EmptyUtils.isEmpty(name)) {
            ToastUtil.showMsg(getContext(), "请输入提现人姓名", Toast.LENGTH_LONG);
            return;
        }
        if (type == 1) {
            //如果选的是支付宝type = 1bank bankName 不需要传
            bank = "";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            //账号号码
            jsonObject.put("account", account);
            //银行名称
            jsonObject.put("bankName", bank);
            //提现金额
            jsonObject.put("money", amount);
            //提现人名称
            jsonObject.put("withdrawName", name);
            //               提现方式，0:银行，1:支付宝
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a reply with code 200 and success true the page closes, and a rejected reply shows
        // the server's message. A reply missing code, success or message is only logged.
        new HttpRequest(this).doPost("/jeecg-boot/api/user/userWithdrawApply", "",
                jsonObject, new HttpStringCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        String json = result.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            final int code = jsonObject.getInt("code");
                            final boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");
                            //给服务器通信无异常
                            if (code == 200 && success) {
                                ToastUtils.s(getContext(), "提现申请成功，请耐心等待");
                                finish();
                            } else {
                                ToastUtils.s(getContext(), "提现失败，" + message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(final int code, final String msg) {
                        ToastUtils.s(getContext(), "提现失败");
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
