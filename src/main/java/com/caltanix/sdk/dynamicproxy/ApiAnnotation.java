package com.caltanix.sdk.dynamicproxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a public SDK api; AopInvocationHandler logs and times calls to such methods. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiAnnotation {
    /**
     * Runtime retention lets the handler read these values by reflection at call time.
     */
    String clazz() default "";

    String logTag() default "CGSdkApi";

    String moduleName() default "global";

    /**
     * Off by default; set it on a method to ask for a RUM report.
     */
    boolean needRumReport() default false;
}
