// Stand-in for net.adways.appdriver.sdk.ADAServiceOption of Adways' AppDriver SDK: options given to
// ADAService.setup.
package net.adways.appdriver.sdk;

public class ADAServiceOption {
    public int mode;
    public int refreshTime;
}
