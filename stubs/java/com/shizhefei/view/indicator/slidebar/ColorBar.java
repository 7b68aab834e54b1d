// Stand-in for the shizhefei tab indicator library: ColorBar, a coloured bar under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

import com.shizhefei.view.indicator.Indicator;

public class ColorBar implements Indicator.ScrollBar {
    private final View view;
    private final int height;

    /**
     * @param colorId 颜色资源id
     * @param height  滑块高度(px)
     */
    public ColorBar(Context context, int colorId, int height) {
        this.view = new View(context);
        this.view.setBackgroundColor(context.getResources().getColor(colorId));
        this.height = height;
    }

    @Override
    public int getHeight(int tabHeight) {
        return height;
    }

    @Override
    public int getWidth(int tabWidth) {
        return tabWidth;
    }

    @Override
    public View getSlideView() {
        return view;
    }
}
