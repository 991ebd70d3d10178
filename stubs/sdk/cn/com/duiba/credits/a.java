// Stand-in for the Duiba points-shop SDK: a(Context) gives the Intent that opens the shop (CreditActivity)
// at the address set in url (a public static, first read from the system property duiba.url).
package cn.com.duiba.credits;

import android.content.Context;
import android.content.Intent;

public class a {

    public static volatile String url = System.getProperty("duiba.url");

    public static Intent a(Context context) {
        Intent intent = new Intent(context, CreditActivity.class);
        intent.putExtra("url", url);
        return intent;
    }
}
