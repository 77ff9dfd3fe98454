package com.evrotia.goscreenlock.theme.revolve.getjar;

import android.app.Activity;

//购买成功后由RewardsReceiver禁用
public class GOScreenLockInstallDialog extends Activity {
}
