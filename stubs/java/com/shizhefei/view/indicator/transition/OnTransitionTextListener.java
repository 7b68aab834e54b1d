// Stand-in for the shizhefei tab indicator library: OnTransitionTextListener, colours TextView tabs by selection.
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

public class OnTransitionTextListener implements Indicator.OnTransitionListener {
    private int selectColor;
    private int unSelectColor;

    /** 设置选中和未选中的颜色(颜色资源id) */
    public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
        selectColor = context.getResources().getColor(selectColorId);
        unSelectColor = context.getResources().getColor(unSelectColorId);
        return this;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        TextView textView = (TextView) view;
        // Switches colour sharply at half selection, unlike the library, which blends both colours
        // by selectPercent.
        textView.setTextColor(selectPercent >= 0.5f ? selectColor : unSelectColor);
    }
}
