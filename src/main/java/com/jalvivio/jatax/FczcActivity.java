/*
 * Shows policy articles as swipeable pages, one ListView per entry of R.array.fczc_title, with a
 * row of radio buttons acting as tabs. onCreate builds the buttons and the pages, then starts one
 * FCZCListAsnyTask for each entry of R.array.fczc_type. Each result comes back to the handler,
 * which finds the page whose position in types matches the result's type and refills that page's
 * list. Tabs and pages stay in step because each button's id equals its page index. Tapping a row
 * opens ContentActivity for that article.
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvivio.jatax.adapter.ArticleListAdapter;
import com.jalvivio.jatax.asynctasks.FCZCListAsnyTask;
import com.jalvivio.jatax.bean.ArticleInfoBean;
import com.jalvivio.jatax.bean.ArticleListInfoBean;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 房产政策
 */
public class FczcActivity extends BaseActivity {
    private Context context;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private Intent intent;
    private List<View> pageViews;
    /**
     * Position i in titles and in types both describe page i, so the two resource arrays must keep
     * the same order.
     */
    private String[] titles,types;
    /**
     * articleLists, adapters and pageViews are parallel lists filled in initViewPager, so index i
     * in each belongs to page i.
     */
    private List<List<ArticleInfoBean>> articleLists = new ArrayList<List<ArticleInfoBean>>();
    private List<ArticleListAdapter> adapters = new ArrayList<ArticleListAdapter>();

    /**
     * Built when the activity is constructed on the main thread, so results from the background
     * tasks are handled on the UI thread, where views can be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 36:
                    ArticleListInfoBean bean = (ArticleListInfoBean) msg.obj;
                    // A result is matched by type, not by arrival order, so the tasks may finish
                    // in any order. For example, a bean whose type equals types[1] refills only
                    // the second page.
                    for(int i=0; i<types.length; i++){
                        if(bean.getType().equals(types[i])){
                            // Clearing before addAll replaces the page's rows, so a repeated
                            // result for the same type does not duplicate them.
                            articleLists.get(i).clear();
                            articleLists.get(i).addAll(bean.getRows());
                            adapters.get(i).notifyDataSetChanged();
                        }
                    }
                    break;
                case 37:
                    ToastUtil.showToast(context, getString(R.string.get_fail)+msg.obj);
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssgg);
        context = this;
        // The third entry of sfxc_module is used as the screen title.
        String module = getResources().getStringArray(R.array.sfxc_module)[2];
        setTitleText(module);
        titles = getResources().getStringArray(R.array.fczc_title);
        types = getResources().getStringArray(R.array.fczc_type);
        initRadioButtons();
        initViewPager();
        // Buttons were given ids 0..n-1 in initRadioButtons, so id 0 selects the first tab to
        // match the pager's starting page.
        radioGroup.check(0);

        // The type and two fixed string arguments are passed to each task.
        for(String type : types){
            new FCZCListAsnyTask(context, handler).execute(type, "1", "300");
        }
    }

    /**
     * 初始化RadioButton
     */
    public void initRadioButtons(){
        radioGroup = (RadioGroup) findViewById(R.id.ssgg_rg);
        for (int i = 0; i < titles.length ; i++) {
            RadioButton radiobbtn  = (RadioButton)LayoutInflater.from(context).inflate(R.layout.ssgg_title_view, null);
            radiobbtn.setText(titles[i]);
            // The id doubles as the page index: the click listener below and onPageSelected both
            // rely on id i meaning page i.
            radiobbtn.setId(i);
            radiobbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(v.getId());
                }
            });
            // Weight 1.0 with wrap_content spreads the tabs evenly across the group's width.
            radioGroup.addView(radiobbtn,new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }

    /**
     * 初始化ViewPager
     */
    public void initViewPager(){
        viewPager = (ViewPager) findViewById(R.id.ssgg_viewpager);
        pageViews  = new ArrayList<View>();
        ListView listView;
        // itemClickListener is a field initializer, so it is already set when this runs from
        // onCreate.
        for(int i=0; i<titles.length; i++){
            listView = new ListView(this);
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setOnItemClickListener(itemClickListener);
            // The tag carries the page index so the shared item listener can tell which page's
            // list was tapped.
            listView.setTag(i);
            List<ArticleInfoBean> list = new ArrayList<ArticleInfoBean>();
            ArticleListAdapter adapter = new ArticleListAdapter(context, list);
            listView.setAdapter(adapter);
            articleLists.add(list);
            adapters.add(adapter);

            pageViews.add(listView);
        }
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyChangePagerlistener());
    }

    public class MyAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is enough to match a view
            // to its key.
            return arg0 == arg1;
        }

        /**
         * Only detaches the view; pageViews keeps it, so instantiateItem later re-adds the same
         * ListView with its adapter and rows intact.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        /**
         * Adds the cached view for this position and returns it as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    }

    /**
     * viewpager监听事件
     */
    public class MyChangePagerlistener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab row in step when the user swipes; this works only because button ids
            // equal page positions.
            radioGroup.check(position);
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The intent is rebuilt on every tap, so no extras carry over from an earlier tap.
            intent = new Intent(context, ContentActivity.class);
            intent.putExtra("aid", "fczc");
            // the page index is stored as the ListView's tag
            intent.putExtra("id", articleLists.get((Integer) parent.getTag()).get(position).getId()+"");
            // The extra title is the page's tab title, not the article's own title.
            intent.putExtra("title", titles[(Integer) parent.getTag()]);
            startActivity(intent);
        }
    };

}
