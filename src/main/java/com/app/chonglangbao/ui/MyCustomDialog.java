/*
 * Wraps an Android Dialog built from R.layout.layout_dialog in three modes: a title with an input
 * field; a title with a message and two buttons; or that message with only the OK button. Both
 * buttons share one click listener. It reports the choice to an OnCustomDialogListener, passes the
 * trimmed input text on OK when the field is visible, and then dismisses the dialog. The message
 * methods use tvContent, which only the message constructors assign, so they must not be called on
 * a dialog built with the input constructor.
 */
package com.app.chonglangbao.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.chonglangbao.R;

/**
 * 自定义的Dialog
 */
public class MyCustomDialog {

    private Dialog dialog;
    private String title;
    private OnCustomDialogListener customDialogListener;
    private TextView tvOK,tvCancel,tvTitle,tvContent;
    EditText etName;
    private FrameLayout fl;

    public MyCustomDialog(Context context, String title, OnCustomDialogListener customDialogListener){
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.layout_dialog);
        this.title = title;
        this.customDialogListener = customDialogListener;
        etName = (EditText) dialog.findViewById(R.id.dialog_et);

        tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);
        tvOK = (TextView) dialog.findViewById(R.id.tv_ok);
        tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tvOK.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
    }

    public MyCustomDialog(Context context, String title, String info,
                          OnCustomDialogListener customDialogListener){
        this.dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.layout_dialog);
        dialog.setCancelable(true);
        this.title = title;
        this.customDialogListener = customDialogListener;
        this.etName = (EditText) dialog.findViewById(R.id.dialog_et);
        this.fl = (FrameLayout) dialog.findViewById(R.id.fl_edit);
        this.fl.setVisibility(View.GONE);
        this.tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        this.tvContent = (TextView) dialog.findViewById(R.id.tv_dialog_content);
        this.tvContent.setVisibility(View.VISIBLE);
        this.tvContent.setText(info);
        this.tvTitle.setText(title);
        this.tvOK = (TextView) dialog.findViewById(R.id.tv_ok);
        this.tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        this.tvOK.setOnClickListener(clickListener);
        this.tvCancel.setOnClickListener(clickListener);
    }
    public MyCustomDialog(Context context,boolean isVisitBtn,String title, String info,
                          OnCustomDialogListener customDialogListener){
        // Builds the message dialog first, then hides the cancel button and the R.id.line view and
        // gives OK the single-button background.
        this(context,title,info,customDialogListener);
        this.tvCancel.setVisibility(View.GONE);
        this.dialog.findViewById(R.id.line).setVisibility(View.GONE);
        this.tvOK.setBackgroundResource(R.drawable.bg_dialog_just_ok_sel);
    }
    public void setButtonText(String ok,String cancel){
        this.tvOK.setText(ok);
        this.tvCancel.setText(cancel);
    }
    public void setTextContentSize(int textSize){
        if (this.tvContent.getVisibility() == View.VISIBLE){
            this.tvContent.setTextSize(textSize);
        }
    }
    public void setContextGravity(int gravity){
        // CENTER_VERTICAL is always ORed in, so passing Gravity.LEFT yields LEFT | CENTER_VERTICAL
        // and the text stays vertically centred.
        this.tvContent.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }
    /**
     * Colours the characters from fromSet up to, but not including, offSet in the current message.
     * For example, 4 and 6 on "Pay 10 now" colour "10". Indices outside the text make
     * SpannableString throw. A later setTextContext replaces the text and drops the span.
     */
    public void setTextColorFromLocation(int fromSet,int offSet,int color){
        CharSequence textContext = this.tvContent.getText();
        SpannableString sp = new SpannableString(textContext);
        sp.setSpan(new ForegroundColorSpan(color),fromSet,offSet, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        this.tvContent.setText(sp);
    }

    public void setTextContext(String textContext){
        this.tvContent.setText(textContext);
    }
    /**
     * Initialised as a field, so it already exists when the constructor bodies register it on both
     * buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_ok:
                    String etContent = null;
                    // getVisibility checks only the EditText's own flag, so hiding a parent
                    // container does not by itself make the result null.
                    if (etName.getVisibility() == View.VISIBLE){
                         etContent = etName.getText().toString().trim();
                    }
                    customDialogListener.back(true,etContent);
                    break;
                case R.id.tv_cancel:
                    customDialogListener.back(false,null);
                    break;
            }
            // Runs after either button, so the dialog closes whatever the listener does. Closing
            // it any other way, such as with the back key, calls no listener.
            dialog.dismiss();
        }
    };

    public void show(){
        dialog.show();
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    public interface OnCustomDialogListener {

        void back(boolean isOK,String etContent);

    }
}
