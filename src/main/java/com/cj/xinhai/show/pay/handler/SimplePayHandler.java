/*
 * Adds an abstract tryToCheckOrder step that concrete scaled-fee handlers implement to check their
 * order.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;

public abstract class SimplePayHandler extends ScaledFeePayHandler {

    public SimplePayHandler(Activity activity) {
        super(activity);
    }
    
    public abstract void tryToCheckOrder();

}
