/*
 * Checks the pay screen itself: what it shows for given params, what the back button reports, the
 * QQ service link with and without an app to open it, and when saveLastPayInfo overwrites the
 * stored last pay.
 */
package com.cj.xinhai.show.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.params.PayParams;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PayCoreActivityTest extends PayTestBase {

    @Test
    public void payScreenShowsTheDetailAndTheRowsItsSwitchesAskFor() {
        PayParams params = params();
        // A WeChat switch of 0 should hide only the WeChat row.
        params.setWeChatPaySwitch(0);
        params.setSwitch2On(true);
        PayCoreActivity activity = open(params).get();

        // The HTML tags of order_detail must be gone from the shown text.
        assertEquals("钻石月vip 60元", ((TextView) activity.findViewById(R.id.pay_detail)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_pay_ali).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_pay_wx).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_pay_qq).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv5).getVisibility());
    }

    @Test
    public void backCancelsThePayAndClosesThePayScreens() {
        PayCoreActivity activity = open(params()).get();

        activity.findViewById(R.id.header_img_btn_back).performClick();

        // Backing out reports PSE_NULL with CTE_NULL, pay type 0 and no order id, then closes the
        // screen.
        assertEquals("PSE_NULL CTE_NULL 0 null", results.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qqServiceLinkOpensQqOrToastsThatItIsMissing() {
        PayParams params = params();
        params.setSwitch2On(true);
        params.setQQ("800012345");
        PayCoreActivity activity = open(params).get();

        // With nothing able to open the mqqwpa link, the click only shows a toast.
        activity.findViewById(R.id.tv5).performClick();
        assertEquals("QQ未安装", ShadowToast.getTextOfLatestToast());

        Uri chat = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800012345");
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "ChatActivity";
        // Registers an activity for this exact chat Intent, so the second click resolves and
        // starts it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, chat), qq);
        activity.findViewById(R.id.tv5).performClick();
        assertEquals(chat, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void lastPayInfoKeepsTheStoredValuesForLessThan50() {
        Context context = RuntimeEnvironment.getApplication();
        // The second call has money 10, below 50, so the first call's 60 and pay type 3 stay
        // stored and isCanJump is true.
        PayCoreActivity.saveLastPayInfo(context, 3, 60);
        PayCoreActivity.saveLastPayInfo(context, 4, 10);

        SharedPreferences prefs = context.getSharedPreferences(PayCoreActivity.PAY_LAST_FILE_NAME, Context.MODE_PRIVATE);
        assertEquals(60, prefs.getInt("payMoney", 0));
        assertEquals(3, prefs.getInt("payType", 0));
        assertTrue(prefs.getBoolean("isCanJump", false));
    }
}
