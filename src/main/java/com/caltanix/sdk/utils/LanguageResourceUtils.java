/*
 * Reports the device's default language and fills a StringValuesBean by reflection. Each public
 * field of the bean is set to the string resource whose name matches that field's name.
 */
package com.caltanix.sdk.utils;

import android.content.Context;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.db.bean.StringValuesBean;

import java.lang.reflect.Field;
import java.util.Locale;

/** The game's language and the SDK's UI strings in it (string resources named like the fields). */
public class LanguageResourceUtils {

    public static String getGameLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static StringValuesBean getStringBean() {
        StringValuesBean bean = new StringValuesBean();
        Context context = ContextConstantUtils.getCurrentContext();
        for (Field field : StringValuesBean.class.getFields()) {
            try {
                // A field that cannot be set is logged and left at its default, and the remaining
                // fields still load.
                field.set(bean, ResourceUtils.getString(context, field.getName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bean;
    }
}
