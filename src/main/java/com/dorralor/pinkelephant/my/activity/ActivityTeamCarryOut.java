/*
 * Transfer screen that reads an amount, a recipient phone number and a pay password, checks that
 * none is empty, and posts them as JSON to the userTransfer endpoint. checkInput both checks the
 * fields and copies their text into three String fields, so transferAccounts calls it first and
 * builds the request from those copies. The outcome is only shown as a toast; the fields stay
 * filled and the screen stays open.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.StrUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTeamCarryOut extends BaseActivity implements View.OnClickListener {

   private EditText et_transfer_amount;
   private EditText et_phone;
   private EditText et_pay_password;
   private TextView tv_transfer_amount;
   private TextView tv_transfer;

   public static void actionStart(Context context) {
      Intent intent = new Intent(context, ActivityTeamCarryOut.class);
      context.startActivity(intent);
   }

   @Override
   protected void init(Bundle savedInstanceState) {
      setAndroidNativeLightStatusBar(true);
   }

   @Override
   protected void initView() {
      setTitleText("转账");
      et_transfer_amount = (EditText) findViewById(R.id.et_transfer_amount);
      et_phone = (EditText) findViewById(R.id.et_phone);
      et_pay_password = (EditText) findViewById(R.id.et_pay_password);
      tv_transfer_amount = (TextView) findViewById(R.id.tv_transfer_amount);
      tv_transfer = (TextView) findViewById(R.id.tv_transfer);
      tv_transfer.setOnClickListener(this);
      // Runs once during setup, so tv_transfer_amount shows whatever the amount field holds at
      // that moment.
      tv_transfer_amount.setText(et_transfer_amount.getText().toString());
   }

   @Override
   protected void initData() {

   }

   /**
    * Copies of the three inputs, rewritten by checkInput on each tap and read by transferAccounts.
    */
   private String transferMoney;
   private String otherAccount;
   private String balancePassword;


   @Override
   public void onClick(View v) {
      int id = v.getId();
      switch (id) {
         case R.id.tv_transfer:
            transferAccounts();
            break;
      }
   }

   private void transferAccounts() {
      // A failed check has already shown its own toast, so nothing is sent.
      if (!checkInput()) {
         return;
      }
      JSONObject jsonObject = new JSONObject();
      try {
         // The amount is sent as a JSON number. checkInput only rejects empty text; text that
         // fails to parse ends here as a failed transfer.
         jsonObject.put("transferMoney", Double.valueOf(transferMoney));
         // The phone number goes as text, unlike the amount.
         jsonObject.put("otherAccount", otherAccount);
         jsonObject.put("balancePassword", balancePassword);
      } catch (JSONException | NumberFormatException e) {
         e.printStackTrace();
         ToastUtil.showMsg(getContext(), "转账失败", Toast.LENGTH_LONG);
         return;
      }
      HttpRequest httpRequest = new HttpRequest(this);
      // The reply must carry code 200 and success true; either one alone shows 转账失败.
      httpRequest.doPost("/jeecg-boot/api/user/userTransfer", "", jsonObject, new HttpStringCallBack() {
         @Override
         public void onSuccess(Object object) {
            String s = object.toString();
            try {
               JSONObject jsonObject = new JSONObject(s);
               int code = jsonObject.getInt("code");
               boolean success = jsonObject.getBoolean("success");
               if (success && code == 200) {
                  ToastUtil.showMsg(getContext(), "转账成功", Toast.LENGTH_LONG);
               } else {
                  ToastUtil.showMsg(getContext(), "转账失败", Toast.LENGTH_LONG);
               }
            } catch (JSONException e) {
               // A reply that is not JSON or lacks code or success is only logged, so no toast
               // appears.
               e.printStackTrace();
            }
         }

         @Override
         public void onFailure(int errorNo, String strMsg) {
            ToastUtil.showMsg(getContext(), "转账失败", Toast.LENGTH_LONG);
         }
      });

   }

   private boolean checkInput() {
      transferMoney = et_transfer_amount.getText().toString();
      otherAccount = et_phone.getText().toString();
      balancePassword = et_pay_password.getText().toString();
      // Checks run in field order and stop at the first empty one, so with amount and phone both
      // empty only the amount message shows.
      if (StrUtils.isEmpty(transferMoney)) {
         ToastUtil.showMsg(this, "转账金额不能为空", Toast.LENGTH_LONG);
         return false;
      }
      if (StrUtils.isEmpty(otherAccount)) {
         ToastUtil.showMsg(this, "手机号不能为空", Toast.LENGTH_LONG);
         return false;
      }
      if (StrUtils.isEmpty(balancePassword)) {
         ToastUtil.showMsg(this, "密码不能为空", Toast.LENGTH_LONG);
         return false;
      }
      return true;
   }

   @Override
   protected int getTitleBarType() {
      return 0;
   }

   @Override
   protected int setLayoutResourceID() {
      return R.layout.activity_team_carryout;
   }
}
