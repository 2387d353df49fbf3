/*
 * Dialog that shows a new version number and its notes, with update and ignore buttons. init sets
 * the layout and wires both buttons to onClick, and the setters fill in the text. For a forced
 * update, the ignore button is hidden. Update calls the supplied listener's OkListener and then
 * dismisses, while ignore only dismisses.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseDialog;

public class UpdataDialog extends BaseDialog implements View.OnClickListener {

    private DialogInterface mDialogInterface;
    TextView tvVersion, tvUpdateContent;
    ImageView ivUpdata;
    Button btnIgnore, btnUpdate;
    private String strisForce="";

    public UpdataDialog(Context context, DialogInterface mDialogInterface) {
        super(context);
        this.mDialogInterface = mDialogInterface;
    }

    @Override
    protected void init() {
        setContentView(R.layout.new_version_dialog);
        tvVersion = (TextView) $(R.id.tv_version);
        tvUpdateContent = (TextView) $(R.id.tv_update_content);
        btnUpdate = (Button) $(R.id.btn_update);
        btnIgnore = (Button) $(R.id.btn_ignore);
        btnIgnore.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
    }

    public void setTvVersion(String version) {
        this.tvVersion.setText(version);
    }

    /**
     * Only the exact string "1" hides ignore; other values leave it as it was, and null throws
     * NullPointerException. This needs init to have run, since btnIgnore is assigned there.
     */
    public void setIsForce(String isForce){
        this.strisForce=isForce;
        if (this.strisForce.equals("1")){
            btnIgnore.setVisibility(View.GONE);
        }
    }
    public void setTvUpdateContent(String updateContent) {
        this.tvUpdateContent.setText(updateContent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ignore:
                dismiss();
                break;
            // The listener runs before dismiss, while the dialog is still showing.
            case R.id.btn_update:
                mDialogInterface.OkListener();
                dismiss();
                break;
        }
    }
}
