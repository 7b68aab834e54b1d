// Stand-in for xUtils 2 ViewUtils: inject(Activity) sets @ViewInject fields and binds @OnClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * 注入控件和点击事件: 从Activity的类一直到框架的类(android.*, java.*)为止
     */
    public static void inject(Activity activity) {
        // Only @ViewInject fields and @OnClick methods are handled here. In xUtils 2,
        // inject(Activity) also reads a @ContentView annotation on the class and calls
        // setContentView, and it binds the library's other resource and event annotations; this
        // stub does none of that.
        Class<?> clazz = activity.getClass();
        while (clazz != null && !isFrameworkClass(clazz)) {
            injectFields(activity, clazz);
            injectClicks(activity, clazz);
            clazz = clazz.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.")
                || name.startsWith("javax.");
    }

    private static void injectFields(Activity activity, Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            View view = activity.findViewById(viewInject.value());
            try {
                field.setAccessible(true);
                field.set(activity, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void injectClicks(final Activity activity, Class<?> clazz) {
        for (final Method method : clazz.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        method.invoke(activity, v);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
            };
            for (int id : onClick.value()) {
                View view = activity.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }
}
