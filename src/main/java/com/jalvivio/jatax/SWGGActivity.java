/*
 * Shows a tabbed screen of article lists, with one tab and one ListView page for each entry of the
 * swgg_title array. The matching entry of swgg_type is the request type for that page. onCreate
 * builds the tabs, then the pages, then starts one SWGGAsynTask per type. The handler matches each
 * result to the page with the same type and refills that page's list. Tab ids equal page indexes,
 * so a tab click moves the ViewPager and a swipe checks the tab with the same id. articleLists,
 * listAdapters and pageViews are filled in one loop and share one index per page.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvivio.jatax.adapter.ArticleListAdapter;
import com.jalvivio.jatax.asynctasks.SWGGAsynTask;
import com.jalvivio.jatax.bean.ArticleInfoBean;
import com.jalvivio.jatax.bean.ArticleListInfoBean;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 税务公告
 * <p/>
 * 页面项由类型确定
 */
public class SWGGActivity extends BaseActivity {

    private Context context;
    private RadioGroup radioGroup;
    private ViewPager viewPager;

    /**
     * Parallel arrays that must have equal length. Pages and tabs are built from titles.length,
     * while the handler and the see-more buttons index by position in types.
     */
    private String[] titles;
    private String[] types;

    // 列表文章的实体类集合
    private List<List<ArticleInfoBean>> articleLists = new ArrayList<List<ArticleInfoBean>>();
    // ListView的Adapter集合
    private List<ArticleListAdapter> listAdapters = new ArrayList<ArticleListAdapter>();

    /**
     * Prebuilt ListView pages, kept for the activity's lifetime so MyAdapter can add and remove
     * the same view objects as the pager scrolls.
     */
    private List<View> pageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssgg);

        context = this;

        setTitleText(getResources().getStringArray(R.array.ssxx_module)[0]);

        titles = getResources().getStringArray(R.array.swgg_title);
        types = getResources().getStringArray(R.array.swgg_type);

        // 初始化RadioGroup选项卡
        initTabs();
        // 初始化ViewPager页面和关联的ListView
        initPages();
        // 选项卡第一项为初始默认选项卡
        radioGroup.check(0);
        // 请求列表文章数据
        for (String type : types) {
            // Every type is requested at once with the fixed arguments "1" and "10". Nothing ties
            // a response to its request except the type it carries, so the handler matches by type
            // and not by order.
            new SWGGAsynTask(context, handler).execute(type, "1", "10");
        }
    }

    /**
     * 初始化RadioGroup标题栏
     */
    public void initTabs() {
        radioGroup = (RadioGroup) findViewById(R.id.ssgg_rg);
        for (int i = 0; i < titles.length; i++) {
            RadioButton tabButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.ssgg_title_view, null);
            tabButton.setText(titles[i]);
            // The button id is its loop index. That number is also the page index used by this
            // click listener, by MyChangePagerlistener.onPageSelected and by radioGroup.check(0)
            // in onCreate.
            tabButton.setId(i);
            tabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(v.getId());
                }
            });
            // A weight of 1.0 on every tab shares the group's space equally among the buttons.
            radioGroup.addView(tabButton, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }

    /**
     * 初始化页面
     */
    public void initPages() {
        viewPager = (ViewPager) findViewById(R.id.ssgg_viewpager);

        pageViews = new ArrayList<View>();
        for (int position = 0; position < titles.length; position++) {
            ListView listView = new ListView(this);
            listView.setCacheColorHint(Color.TRANSPARENT);

            // 查看更多按钮添加到列表尾部
            Button seeMoreBtn = new Button(this);
            seeMoreBtn.setText(getString(R.string.see_more));
            seeMoreBtn.setTextColor(getResources().getColor(R.color.menu_blue));
            seeMoreBtn.setBackgroundColor(Color.TRANSPARENT);
            // Copied into a final local so the anonymous listener keeps this page's index after
            // the loop moves on.
            final int finalPosition = position;
            seeMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            ArticleListActivity.class);
                    // ArticleListActivity gets the "swgg" aid plus this page's type and title.
                    intent.putExtra("aid", "swgg");
                    intent.putExtra("type", types[finalPosition]);
                    intent.putExtra("title", titles[finalPosition]);
                    startActivity(intent);
                }
            });

            // The footer is added before setAdapter, which older Android versions require. This
            // puts the see-more button after the last article.
            listView.addFooterView(seeMoreBtn);
            listView.setOnItemClickListener(itemClickListener);
            // The tag holds the page index, so the one shared itemClickListener can tell which
            // page's list was tapped.
            listView.setTag(position);

            // 列表数据和适配器
            List<ArticleInfoBean> articles = new ArrayList<ArticleInfoBean>();
            // The same list object goes to the adapter and into articleLists. The handler refills
            // it in place and then notifies this adapter.
            ArticleListAdapter articleListAdapter = new ArticleListAdapter(context, articles);
            listView.setAdapter(articleListAdapter);
            articleLists.add(articles);
            listAdapters.add(articleListAdapter);
            pageViews.add(listView);
        }

        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyChangePagerlistener());
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, ContentActivity.class);
            intent.putExtra("aid", "swgg");
            // parent.getTag() gives the page index set in initPages. position is the row within
            // that page, used to look up the article whose id is passed as a string.
            intent.putExtra("title", titles[(Integer) parent.getTag()]);
            intent.putExtra("id", articleLists.get((Integer) parent.getTag()).get(position).getId() + "");
            startActivity(intent);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // When handleCommonMessage reports the message as handled, nothing below runs.
            if (handleCommonMessage(msg, handler)) {
                return;
            }
            switch (msg.what) {
                // 获取成功
                case 36:
                    ArticleListInfoBean listInfo = (ArticleListInfoBean) msg.obj;
                    // Every page whose type string equals the response type has its list replaced,
                    // not appended, so a repeated response leaves one copy. With types {"a","b"},
                    // a response of type "b" refills page 1 only, and an unmatched type changes
                    // nothing.
                    for (int i = 0; i < types.length; i++) {
                        if (listInfo.getType().equals(types[i])) {
                            articleLists.get(i).clear();
                            articleLists.get(i).addAll(listInfo.getRows());
                            listAdapters.get(i).notifyDataSetChanged();
                        }
                    }
                    break;
                // 获取失败
                case 37:
                    ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 适配器
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a view matches its key
            // only by identity.
            return view == object;
        }

        /**
         * Removes the view from the pager but keeps it in pageViews. A later instantiateItem
         * re-adds the same ListView with its data intact.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        /**
         * Adds the prebuilt page to the pager and returns it as the key that isViewFromObject
         * checks.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);

            return pageViews.get(position);
        }
    }

    /**
     * viewPager切换监听事件
     */
    public class MyChangePagerlistener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab bar in step when the user swipes, since the page position is also the
            // tab's id.
            radioGroup.check(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }
}
