/*
 * Builds a search screen with a sticky-header grid of suggestion items and a text box whose query
 * is passed to the results screen. initView turns two fixed string arrays into AlbumPojo items and
 * groups them into numbered sections by their type text. It then hands the list to
 * SearchTagAdapter for the grid. onClick checks the typed query and starts SearchMusicActivity
 * with it under the "searchWords" extra, or closes the screen.
 */
package com.milarix.easy;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.milarix.easy.adapter.SearchTagAdapter;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.domain.AlbumPojo;
import com.milarix.easy.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 *
 * @category 搜索页面
 */
public class SearchMainActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.selectEdit)
    private EditText selectEdit;
    @ViewInject(R.id.gridView)
    private StickyGridHeadersGridView gridView;
    private String[] listenArr = {"灰姑娘","黑猫警长","丑小鸭","小红帽","三字经","摇篮曲"};
    private String[] tagArr = {"0-2岁","2-4岁","4岁以上","哄睡","幼儿园"};
    private List<AlbumPojo> list;
    /**
     * Static, so every instance of this activity shares the counter and it keeps counting across
     * creations.
     */
    private static int section = 1;   //section的值
    /**
     * Maps each type text to the section number it was first given.
     */
    private Map<String,Integer> sectionMap = new HashMap<String, Integer>();
    private SearchTagAdapter stickyGridAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);	// xUtils注解
		initView();
	}

	private void initView(){
        list = new ArrayList<AlbumPojo>();
        // Both loops use the loop index as the id, so ids repeat between the two groups: "0" is
        // the id of both the first listening item and the first tag.
        for (int i = 0; i < listenArr.length; i++) {
            AlbumPojo albumPojo = new AlbumPojo();
            albumPojo.setId(i +"");
            albumPojo.setName(listenArr[i]);
            albumPojo.setType("大家都在听");
            list.add(albumPojo);
        }

        for (int i = 0; i < tagArr.length; i++) {
        	AlbumPojo albumPojo = new AlbumPojo();
            albumPojo.setId(i +"");
            albumPojo.setName(tagArr[i]);
            albumPojo.setType("条件搜索");
            list.add(albumPojo);
        }

        // Items of the same type get the same section number, assigned in order of first
        // appearance; on a first creation, with section at 1, the listening group gets 1 and the
        // tag group 2.
        ListIterator<AlbumPojo> it = list.listIterator();
        while (it.hasNext()) {
            AlbumPojo mGridItem = it.next();
            String type = mGridItem.getType();
            if (!sectionMap.containsKey(type)) {
                mGridItem.setSection(section);
                sectionMap.put(type, section);
                section++;
            }
            else {
                mGridItem.setSection(sectionMap.get(type));
            }
        }
        stickyGridAdapter = new SearchTagAdapter(this, list, gridView);
        gridView.setAdapter(stickyGridAdapter);
    }

	@OnClick({R.id.close,R.id.select})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select:
			String selectStr = selectEdit.getText().toString();
			// A blank query only shows a toast and starts nothing.
			if(StringHelper.isBlank(selectStr)){
				Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				// The query travels as "searchWords", which SearchMusicActivity reads in its
				// initView.
				intent.putExtra("searchWords", selectStr);
	    		intent.setClass(context, SearchMusicActivity.class);
	    		context.startActivity(intent);
			}
			break;
		case R.id.clear:
			selectEdit.setText("");
			break;
		case R.id.close:
			finish();
			break;
		default:
			break;
		}
	}
}
