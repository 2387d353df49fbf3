/*
 * Asks for one line of text and passes it on when confirm is tapped.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseDialog;

/**
 * 居中输入框弹窗：标题 + 输入框 + 确定，确定时把输入内容交给回调
 */
public class CenterDialogEdit extends BaseDialog implements View.OnClickListener {

    /**
     * These view fields must stay without initializers. init assigns them during super(context),
     * and a field initializer would run after super returns and erase those values.
     */
    private TextView tvTitle;
    private EditText etInput;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void confirm(String inputText);
    }

    /**
     * Sets the title and hint on views that init binds, so this depends on init having run inside
     * super(context).
     */
    public CenterDialogEdit(Context context, String title, String hint) {
        super(context);
        tvTitle.setText(title);
        etInput.setHint(hint);
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_center_edit);
        tvTitle = $(R.id.tvTitle);
        etInput = $(R.id.etInput);
        $(R.id.tvConfirm).setOnClickListener(this);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        if (clickListenerInterface != null) {
            clickListenerInterface.confirm(etInput.getText().toString());
        }
    }
}
