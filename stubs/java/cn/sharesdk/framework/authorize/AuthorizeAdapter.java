// Stand-in for ShareSDK (MobSDK) cn.sharesdk.framework.authorize.AuthorizeAdapter: the hook that
// customises the authorisation page. Nothing here shows that page.
package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {
    /**
     * Never assigned here, so both getters give null; ShareSDK sets them.
     */
    private Activity activity;
    private TitleLayout titleLayout;

    public void onCreate() {
    }

    public Activity getActivity() {
        return activity;
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public void disablePopUpAnimation() {
    }

    public void hideShareSDKLogo() {
    }
}
