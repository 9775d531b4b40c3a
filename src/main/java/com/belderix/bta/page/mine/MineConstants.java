/*
 * Turns a feedback type number into its label by choosing a string resource in the switch and
 * reading it through the application instance, so no caller context is needed.
 */
package com.belderix.bta.page.mine;

import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * Feedback and FAQ types: 1 device, 2 app, 3 gateway, any other value other issues.
 */
public class MineConstants {

    public static String getFeedbackTypeDes(int feedType) {
        int res;
        switch (feedType) {
            case 1:
                res = R.string.page_me_device_issue;
                break;
            case 2:
                res = R.string.page_me_app_issue;
                break;
            case 3:
                res = R.string.page_me_gateway_issue;
                break;
            // Type 4, which the feedback page sends for other issues, ends up here, as would 0 or
            // any negative value.
            default:
                res = R.string.page_me_other_issue;
        }
        return AApplication.getInstance().getString(res);
    }
}
