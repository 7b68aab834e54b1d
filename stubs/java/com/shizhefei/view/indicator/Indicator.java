// Stand-in for the shizhefei tab indicator library: Indicator, the tab strip that IndicatorViewPager drives.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

public interface Indicator {

    /** 设置tab的适配器, 按适配器的数量生成tab */
    void setAdapter(IndicatorAdapter adapter);

    /** tab被点击选中时的监听 */
    void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener);

    /** 选中第item个tab */
    void setCurrentItem(int item);

    /** 上一次选中的tab */
    int getPreSelectItem();

    /** tab的适配器 */
    interface IndicatorAdapter {
        int getCount();

        View getView(int position, View convertView, ViewGroup parent);
    }

    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    /** tab选中程度变化时的监听, selectPercent 1为选中, 0为未选中 */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    /** 选中tab下面的滑块 */
    interface ScrollBar {
        int getHeight(int tabHeight);

        int getWidth(int tabWidth);

        View getSlideView();
    }
}
