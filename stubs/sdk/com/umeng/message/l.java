// Stand-in for the Umeng push SDK: the registration id under the name the newer code uses
// (l.getRegistrationId(Context) is UmengRegistrar's).
package com.umeng.message;

public class l extends UmengRegistrar {
}
