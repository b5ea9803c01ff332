/*
 * Shows the search screen. onCreate only inflates the search_daodao layout and binds no views, so
 * the fields keep their initial values: page 1, the data flag false and the list null.
 */
package com.dalrebex.sdd.page;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.page.adapter.AllThinkListAdapter;

import java.util.List;
import java.util.Map;

/**
 * 模糊搜索
 */
public class SearchDaodao extends BaseActivity {

    private EditText menu_search = null;

    private AllThinkListAdapter allThinkListAdapter;

    private ListView mList;

    private BaseApplication mApplication;
    private List<Map<String, Object>> mMap = null;// 动态列表内容

    // 图片加载
    private DisplayImageOptions options;

    /**
     * Page numbering starts at 1.
     */
    private int pageno = 1;
    private boolean mIsHaveData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_daodao);
    }
}
