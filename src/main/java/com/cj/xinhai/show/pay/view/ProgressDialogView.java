/*
 * ProgressDialog subclass that only passes its Context to the parent constructor.
 */
package com.cj.xinhai.show.pay.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 支付进度框
 */
public class ProgressDialogView extends ProgressDialog {

    public ProgressDialogView(Context context) {
        super(context);
    }
}
