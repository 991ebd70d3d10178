package com.dornedex.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dornedex.recycle.activity.AdviceActivity;
import com.dornedex.recycle.activity.DialogActivity;
import com.dornedex.recycle.activity.SettingsActivity;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.PhoneValidator;
import com.dornedex.recycle.util.PrefsUtil;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.RecoveryApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application object, the base screen's login gate and the phone rule. */
@RunWith(RobolectricTestRunner.class)
public class SharedLayerTest {

    @Test
    public void bothGenerationsReachTheRunningApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RecoveryApp);
        assertSame(RuntimeEnvironment.getApplication(), RecoveryApp.getInstance());
        assertSame(RuntimeEnvironment.getApplication(), RecoveryApplication.getInstance());
    }

    @Test
    public void loginGateSendsAGuestToThePromptAndAUserOn() {
        UserInfoBean.clear();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_jianyi).performClick();
        Intent prompt = shadowOf(settings).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("no", prompt.getStringExtra("msg_content"));

        PrefsUtil.putString("loginJson", "{\"id\":\"2\",\"tokenId\":\"t\"}");
        UserInfoBean.getInstance().init();
        settings.findViewById(R.id.ll_jianyi).performClick();
        assertEquals(AdviceActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneRuleTakesElevenDigitMobilesOnly() {
        assertTrue(PhoneValidator.isValid("13800000002"));
        assertFalse(PhoneValidator.isValid("1380000000"));
        assertFalse(PhoneValidator.isValid("1380000000a"));
        assertFalse(PhoneValidator.isValid("12800000002"));
    }
}
