package lansavan.cd.sdk.caltanix;

import android.app.Activity;
import android.text.TextUtils;

import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;

import org.json.JSONObject;

/**
 * The Adjust device id as the CG SDK's Adjust helper reads it, for Unity's GetAdjustInfo.
 */
public class AdjustCenter {
    /**
     * Empty until a requestAdjustId answer brings a non-empty id; an empty answer never clears a
     * known id.
     */
    private static String sAdid = "";

    /**
     * Returns {"adid": ...} with the id read so far and asks for it again, so a later call has it
     * when the first read answers after returning.
     */
    public static String getAdjustInfoStr(Activity activity) {
        // The answer may arrive after this method returns, so only a later call sees it.
        CGAdjustHelper.getInstance().requestAdjustId(adid -> {
            if (!TextUtils.isEmpty(adid)) {
                sAdid = adid;
            }
        });
        JSONObject info = new JSONObject();
        try {
            info.put("adid", sAdid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
