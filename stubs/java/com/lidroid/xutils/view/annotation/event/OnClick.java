// Stand-in for xUtils 2 OnClick: marks a method(View) that ViewUtils.inject binds as the click listener of the given ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    /** 点击的控件id */
    int[] value();
}
