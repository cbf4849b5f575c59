/*
 * Shows a tabbed browser of material categories and lets the user unlock more content by scanning
 * a QR code. On create it requests the category list, and the handler's case 100 calls setTitles,
 * which builds one outer page per top-level category: a list whose materials arrive later through
 * handler case 200, an HTML description in a WebView, or an inner pager with its own title tabs.
 * The scanner result is parsed in onActivityResult into an authorization code and group code for
 * activateFamily, and handler case 2000 reloads the categories. Item clicks record the adapter,
 * list and position in shared fields, which the broadcast receiver reads to raise that item's like
 * count in place.
 */
package com.zaldanor.qinziparent.familyExtension.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.myself.Activity_Capture;
import com.zaldanor.qinziparent.familyExtension.adapter.AuthormusicAdapter;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.MaterialCategoryStruct;
import com.zaldanor.qinziparent.struct.MaterialStruct;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.ViewPagerIndicator;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Message handling, page building and the like-count receiver all share this activity's fields, so
 * the pages work only while this activity is alive.
 */
public class Activity_QinziClasscopy extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private ViewPagerIndicator viewPagerIndicatorhuixin;
    private Context mContext;
    private TextView center_title_text;
    private String[] urls = new String[]{"file:///android_asset/html/qzts1/index.html", "file:///android_asset/html/qzts2/index.html", "file:///android_asset/html/qzts3/index.html", "file:///android_asset/html/qzts4/index.html"};

    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult; any
     * other request code is ignored there.
     */
    private static final int SCAN_CODE = 1;
    /**
     * Registered in onCreate and unregistered in onDestroy, so this reference must stay non-null
     * between the two calls.
     */
    private MyBroadcastReceiver broadcastReceiver;
    /**
     * Holds whichever AuthormusicAdapter was created last, because setDonggan,
     * setPrimaryClassificationData and setDongganNew each overwrite it; an "updateindexview"
     * broadcast refreshes only that one adapter.
     */
    private AuthormusicAdapter authorAdapter;
    /**
     * Together with clickedPosition and clickedAdapter, set by the private setClicked when a
     * YanshenAdapter row is opened and read by the receiver's "webView" branch.
     */
    private List<MaterialStruct.DataBean.ListBean> clickedMaterials;
    /**
     * Shared by both setClicked overloads, so it indexes whichever list was recorded last; the
     * receiver bounds-checks it before use.
     */
    private int clickedPosition;
    private BaseAdapter clickedAdapter;
    /**
     * Set only by the public setClicked overload and read by the receiver's "music" branch.
     */
    ArrayList<ZDStruct.ParentCCStruct> mList;

    /**
     * Last category response handed over by handler case 100; setTitles reads it straight after it
     * is stored.
     */
    private MaterialCategoryStruct materialCategoryStruct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        this.mContext = this;
        // The layout must be set before initUi, because initUi looks up the title, indicator and
        // pager views by id.
        setContentView(R.layout.activity_qinziclass);
        initUi();
        // Starts the asynchronous category request; its result comes back through handler, which
        // runs after onCreate returns, so the receiver registration below is not delayed.
        loadCategoryData();
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The filter matches one shared action; the real sub-action is read from the "action"
        // extra in MyBroadcastReceiver.
        intentFilter.addAction("com.zaldanor.qinziparent");
        // Passing Utils.BROADCAST_PERMISSION means only senders holding that permission can reach
        // this receiver.
        this.registerReceiver(broadcastReceiver, intentFilter, Utils.BROADCAST_PERMISSION, null);
    }

    /**
     * Wires the title bar: the right text opens the scanner through this activity's onClick, and
     * the back arrow finishes the activity through its own listener.
     */
    private void initUi() {
        MobclickAgent.onEvent(mContext, "qinziclass");
        this.center_title_text = (TextView) findViewById(R.id.center_title_text);
        this.center_title_text.setText("家庭延伸");

        ImageView left_back_btn = (ImageView) findViewById(R.id.left_back_btn);
        TextView right_text = (TextView) findViewById(R.id.right_text);
        right_text.setOnClickListener(this);
        right_text.setText("添加");
        left_back_btn.setVisibility(View.VISIBLE);
        left_back_btn.setOnClickListener(new View.OnClickListener()        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The indicator and pager stay empty until setTitles gives them an adapter and titles.
        viewPagerIndicatorhuixin = (ViewPagerIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pvr_user_pager);
    }

    /**
     * Shows the progress dialog and requests categories only when checkNetwork passes; without a
     * network nothing is requested and no dialog appears.
     */
    private void loadCategoryData() {
        if (checkNetwork()) {
            showNetDialog();
            RequestService.materialCategory(this, mContext, handler);
        }
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being built on the
     * main thread, so handleMessage runs on the UI thread and may touch views directly.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj must be a MaterialCategoryStruct; setTitles then rebuilds every outer
                // page from it.
                case 100:
                    materialCategoryStruct = (MaterialCategoryStruct) msg.obj;
                    setTitles();
                    break;
                // Expects a Bundle with "struct", "adapter", "materials", "webView" and "url"; any
                // non-null bundle must hold an Object[] under "webView" whose first element is a
                // WebView, or the cast and index below throw.
                case 200:
                    Bundle bundle = (Bundle) msg.obj;
                    MaterialStruct materialStruct = null;
                    AuthormusicAdapter authorAdapter = null;
                    YanshenAdapter yanshenAdapter = null;
                    List<MaterialStruct.DataBean.ListBean> materials = null;
                    String content = null;
                    WebView webView = null;
                    if (bundle != null) {
                        materialStruct = (MaterialStruct) bundle.get("struct");
                        // The adapter's class decides which material type is kept below:
                        // YanshenAdapter keeps type 4 and AuthormusicAdapter keeps type 1; any
                        // other adapter leaves both null and nothing is added.
                        if (bundle.get("adapter") instanceof YanshenAdapter) {
                            yanshenAdapter = (YanshenAdapter) bundle.get("adapter");
                            authorAdapter = null;
                        } else if (bundle.get("adapter") instanceof AuthormusicAdapter) {
                            authorAdapter = (AuthormusicAdapter) bundle.get("adapter");
                            yanshenAdapter = null;
                        }

                        materials = (List<MaterialStruct.DataBean.ListBean>) bundle
                                .get("materials");
                        webView = (WebView) ((Object[]) bundle.get("webView"))[0];
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setSupportZoom(true);
                        webView.getSettings().setUseWideViewPort(true);//手机自适应
                        webView.getSettings().setLoadWithOverviewMode(true);
                        webView.getSettings().setBuiltInZoomControls(true);
                        // The "url" value is loaded below as HTML markup through loadData, not
                        // opened as an address.
                        content = bundle.getString("url");
                        bundle.getInt("materialCategoryType");
                    }


                    if (materialStruct != null) {
                        // Only result code 200 counts as success; any other code shows the
                        // server's message as a toast and leaves the list and WebView unchanged.
                        if (materialStruct.getResCode() == 200) {
                            if (materialStruct.getData() != null && materialStruct.getData().getList() != null && materialStruct.getData().getList().size() != 0) {
                                List<MaterialStruct.DataBean.ListBean> data = materialStruct.getData().getList();
                                // A null materials list skips the whole update, including the
                                // WebView fallback further down.
                                if (data.size() > 0 && materials != null) {
                                    // The list is cleared and refilled in place because the
                                    // YanshenAdapter renders this same list object, so
                                    // notifyDataSetChanged alone shows the new rows.
                                    materials.clear();
                                    if (yanshenAdapter != null) {
                                        // Example: types [1, 4, 1] give a YanshenAdapter one row;
                                        // for an AuthormusicAdapter the loop below keeps two rows.
                                        for (MaterialStruct.DataBean.ListBean b : data) {
                                            if (b.getType() == 4) {
                                                materials.add(b);
                                            }
                                        }
                                        yanshenAdapter.notifyDataSetChanged();
                                    }
                                    else if (authorAdapter != null) {
                                        for (MaterialStruct.DataBean.ListBean b : data) {
                                            if (b.getType() == 1) {
                                                materials.add(b);
                                            }
                                        }
                                        // The AuthormusicAdapter was built around a different
                                        // empty list, so the filtered list is handed over with
                                        // setData before the refresh.
                                        authorAdapter.setData(materials);
                                        authorAdapter.notifyDataSetChanged();
                                    }

                                    // When filtering leaves nothing, the category's HTML
                                    // description is shown instead, so the page is not left blank.
                                    if (materials.size() == 0) {
                                        if (webView != null && !TextUtils.isEmpty(content)) {
                                            // The prepended script runs on window load and sets
                                            // every img to full width and automatic height, so
                                            // pictures fit the screen width.
                                            webView.loadData("<script type='text/javascript'> \nwindow.onload = function()\n{var $img = document.getElementsByTagName('img');for(var p in  $img){$img[p].style.width = '100%'; $img[p].style.height ='auto'}}</script>" + content, "text/html", "UTF-8");
                                            webView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } else {
                                // Also reached when the response has no data or an empty list: the
                                // description HTML is the only content on the page.
                                if (webView != null && !TextUtils.isEmpty(content)) {
                                    webView.loadData("<script type='text/javascript'> \nwindow.onload = function()\n{var $img = document.getElementsByTagName('img');for(var p in  $img){$img[p].style.width = '100%'; $img[p].style.height ='auto'}}</script>" + content, "text/html", "UTF-8");
                                    webView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            Utils.ShowToast(mContext, materialStruct.getResMsg());
                        }

                    }
                    break;
                case 2000:
                    // Reloads the categories so setTitles rebuilds all pages with the newly
                    // unlocked content, then confirms with a dialog.
                    loadCategoryData();
                    codeDialog("添加成功啦，快去查看吧");
                    break;
                case 3000:
                    // msg.obj is shown as text through toString, so it must not be null.
                    codeDialog(msg.obj.toString());
                    break;
            }
        }

    };

    /**
     * Type is the category id being queried and categoryId is a subcategory id or "". The adapter,
     * list, WebView and HTML travel with the handler, and case 200 expects the same objects back
     * in its bundle.
     */
    private void loadMaterialData(String type, String categoryId, BaseAdapter adapter,
                                  List<MaterialStruct.DataBean.ListBean> materials, WebView webView,
                                  String url) {
        if (checkNetwork()) {
            showNetDialog();
            RequestService.getMaterial(this, mContext, type, categoryId, handler, adapter,
                    materials, webView, url);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the right-hand title text is routed here; the back arrow has its own listener.
        switch (view.getId()) {
            case R.id.right_text://扫一扫添加激活码
                MobclickAgent.onEvent(mContext, "add_qinziclass");
                Intent intent = new Intent(mContext, Activity_Capture.class);
                intent.putExtra("code", 3); //3 家庭延伸使用
                // The scan result returns in onActivityResult under SCAN_CODE.
                startActivityForResult(intent, SCAN_CODE);
                break;
        }
    }

    /**
     * Builds one outer page per top-level category and one tab title per category name, in the
     * same order, so tab i matches page i.
     */
    private void setTitles() {
        if (materialCategoryStruct != null && materialCategoryStruct.getData() != null) {
            List<MaterialCategoryStruct.DataBean> dataBeans = materialCategoryStruct.getData();
            List<String> mTitles = new ArrayList<>();
            List<View> views = new ArrayList<View>();
            LayoutInflater inflater = null;
            // Both branches use layout activity_donggangudong for a flat list; a category with
            // subcategories and no material of its own gets activity_jiatingyanshen with an inner
            // tab pager.
            for (MaterialCategoryStruct.DataBean t : dataBeans) {
                mTitles.add(t.getName());

                List<MaterialCategoryStruct.DataBean.SubCategoryBean> subCategory = t.getSubCategory();
                if (subCategory != null && subCategory.size() > 0) {
                    // Inside this branch the subcategory list is already known to be non-empty, so
                    // the choice rests on isHasMaterial alone: true shows the category's own
                    // materials and ignores its subcategories.
                    if (t.isHasMaterial() || t.getSubCategory() == null || t.getSubCategory().size() == 0) {
                        inflater = LayoutInflater.from(mContext);
                        View view = inflater.inflate(R.layout.activity_donggangudong, null);
                        views.add(view);
                        setDonggan(view, t.getId(), t.getCategoryDescribe());
                    } else {
                        inflater = LayoutInflater.from(mContext);
                        View view = inflater.inflate(R.layout.activity_jiatingyanshen, null);
                        views.add(view);
                        setDongganNew(view, subCategory);
                    }
                } else {
                    inflater = LayoutInflater.from(mContext);
                    View view = inflater.inflate(R.layout.activity_donggangudong, null);
                    views.add(view);
                    setPrimaryClassificationData(view, t.getId(), t.getCategoryDescribe());
                }


            }

            // With no categories the outer pager gets no adapter and the indicator is left
            // unconfigured.
            if (mTitles.size() == 0) {
                return;
            }
            MyPagerAdapter myPagerAdapter = new MyPagerAdapter(views);
            viewPager.setAdapter(myPagerAdapter);
            // Keeps up to four pages on each side attached, so nearby pages keep their loaded
            // WebViews and lists while the user swipes.
            viewPager.setOffscreenPageLimit(4);
            viewPagerIndicatorhuixin.setViewPager(viewPager);
            viewPagerIndicatorhuixin.setItemTextSize(15,16);
            viewPagerIndicatorhuixin.setItemTextColor(getResources().getColor(R.color.black_272727)
                    , getResources().getColor(R.color.red_f88866));
            // The indicator shows at most three tabs at a time: five titles give 3, two titles
            // give 2.
            if (mTitles.size() < 3) {
                viewPagerIndicatorhuixin.setItemCount(mTitles.size());
            } else {
                viewPagerIndicatorhuixin.setItemCount(3);
            }
            viewPagerIndicatorhuixin.setTabItemTitles(mTitles);
            viewPagerIndicatorhuixin.setCurrentItem(0);
        }
    }

    //设置大类
    private void setPrimaryClassificationData(View view, String id, String content) {
        WebView wv_picbook = (WebView) view.findViewById(R.id.wv_picbook);
        if (!TextUtils.isEmpty(id)) {
            ListView listView = (ListView) view.findViewById(R.id.xlistview);
            List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();
            ArrayList<ZDStruct.ParentCCStruct> datalist = new ArrayList<>();
            // The adapter starts with its own empty list; rows arrive later through setData in
            // handler case 200.
            AuthormusicAdapter adapter = new AuthormusicAdapter(this, mContext, datalist,4);
            // Overwrites the shared authorAdapter, so the refresh broadcast now reaches this
            // page's list.
            authorAdapter = adapter;
            listView.setAdapter(adapter);
            loadMaterialData(id, "", adapter, materials, wv_picbook, content);
        } else {
            wv_picbook.setVisibility(View.VISIBLE);
            wv_picbook.getSettings().setJavaScriptEnabled(true);
            wv_picbook.getSettings().setSupportZoom(true);
            wv_picbook.getSettings().setUseWideViewPort(true);//手机自适应
            wv_picbook.getSettings().setLoadWithOverviewMode(true);
            wv_picbook.getSettings().setBuiltInZoomControls(true);
            wv_picbook.loadData("<script type='text/javascript'> \nwindow.onload = function()\n{var $img = document.getElementsByTagName('img');for(var p in  $img){$img[p].style.width = '100%'; $img[p].style.height ='auto'}}</script>" + content, "text/html", "UTF-8");
        }


    }

    //设置亲子上下课
    private void setQinzi(View view, List<MaterialCategoryStruct.DataBean.SubCategoryBean> subCategory, String parentId) {
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
        ViewPager yanshenviewpager = (ViewPager) view.findViewById(R.id.pvr_user_pager);
        List<View> views = new ArrayList<View>();
        LayoutInflater inflater = null;
        List<TextView> textViews = new ArrayList<>();
        int i = 0;
        for (final MaterialCategoryStruct.DataBean.SubCategoryBean s : subCategory) {
            inflater = LayoutInflater.from(mContext);
            View yanshenview = inflater.inflate(R.layout.activity_yanshenzi, null);
            ListView listView = (ListView) yanshenview.findViewById(R.id.xlistview);
            WebView wv_picbook = (WebView) yanshenview.findViewById(R.id.wv_picbook);
            //使html显示图片
            wv_picbook.getSettings().setJavaScriptEnabled(true);
            wv_picbook.getSettings().setSupportZoom(true);
            wv_picbook.getSettings().setUseWideViewPort(true);//自适应手机
            wv_picbook.getSettings().setLoadWithOverviewMode(true);
            wv_picbook.getSettings().setBuiltInZoomControls(true);
            String content = s.getCategoryDescribe();//webviwe内容
            String id = s.getId();//分类id
            if (!TextUtils.isEmpty(id)) {
                List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();
                YanshenAdapter adapter = new YanshenAdapter(materials);
                listView.setAdapter(adapter);
                loadMaterialData(parentId, id, adapter, materials, wv_picbook, content);
            } else {
                //如果没有matherialid说明这个分类 只加载这个分类下的html 不加载子类
                if (i <= subCategory.size() - 1) {
                    wv_picbook.loadData("<script type='text/javascript'> \nwindow.onload = function()\n{var $img = document.getElementsByTagName('img');for(var p in  $img){$img[p].style.width = '100%'; $img[p].style.height ='auto'}}</script>" + content, "text/html", "UTF-8");
                    wv_picbook.setVisibility(View.VISIBLE);
                }
            }

            views.add(yanshenview);
            View childView = LayoutInflater.from(mContext).inflate(R.layout.classification_jiatingyanshen, null);
            linearLayout.addView(childView);
            TextView childTitle = (TextView) childView.findViewById(R.id.classification_tv);
            childTitle.setText(s.getName());
            childTitle.setTag(i);
            childTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    yanshenviewpager.setCurrentItem((int) view.getTag());
                }
            });
            textViews.add(childTitle);
            i++;
        }

        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(views);
        yanshenviewpager.setAdapter(myPagerAdapter);
        yanshenviewpager.setOffscreenPageLimit(4);
        yanshenviewpager.setOnPageChangeListener(new MyOnPageChangeListener(textViews));
        setTextTitleSelectedColor(textViews, 0);
    }

    /**
     * Fills a flat category page: a non-empty id gets a material list and request, an empty id
     * shows the description HTML directly. Each list adapter created here becomes the shared
     * authorAdapter.
     */
    private void setDonggan(View view, String id, String content) {
        WebView wv_picbook = (WebView) view.findViewById(R.id.wv_picbook);
        if (!TextUtils.isEmpty(id)) {
            ListView listView = (ListView) view.findViewById(R.id.xlistview);
            List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();
            ArrayList<ZDStruct.ParentCCStruct> datalist = new ArrayList<>();
            AuthormusicAdapter adapter = new AuthormusicAdapter(this, mContext, datalist,4);
            authorAdapter = adapter;
            listView.setAdapter(adapter);
            loadMaterialData(id, "", adapter, materials, wv_picbook, content);
        } else {
            wv_picbook.setVisibility(View.VISIBLE);
            wv_picbook.getSettings().setJavaScriptEnabled(true);
            wv_picbook.getSettings().setSupportZoom(true);
            wv_picbook.getSettings().setUseWideViewPort(true);//手机自适应
            wv_picbook.getSettings().setLoadWithOverviewMode(true);
            wv_picbook.getSettings().setBuiltInZoomControls(true);
            wv_picbook.loadData("<script type='text/javascript'> \nwindow.onload = function()\n{var $img = document.getElementsByTagName('img');for(var p in  $img){$img[p].style.width = '100%'; $img[p].style.height ='auto'}}</script>" + content, "text/html", "UTF-8");
        }
    }

    //设置亲子上下课
    private void setDongganNew(View view, List<MaterialCategoryStruct.DataBean.SubCategoryBean> subCategory) {
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
        ViewPager yanshenviewpager = (ViewPager) view.findViewById(R.id.pvr_user_pager);
        List<View> views = new ArrayList<View>();
        LayoutInflater inflater = null;
        List<TextView> textViews = new ArrayList<>();
        int i = 0;
        for (final MaterialCategoryStruct.DataBean.SubCategoryBean s : subCategory) {
            inflater = LayoutInflater.from(mContext);
            View yanshenview = inflater.inflate(R.layout.activity_yanshenzi, null);
            ListView listView = (ListView) yanshenview.findViewById(R.id.xlistview);
            WebView wv_picbook = (WebView) yanshenview.findViewById(R.id.wv_picbook);
            //使html显示图片
            wv_picbook.getSettings().setJavaScriptEnabled(true);
            wv_picbook.getSettings().setSupportZoom(true);
            wv_picbook.getSettings().setUseWideViewPort(true);//自适应手机
            wv_picbook.getSettings().setLoadWithOverviewMode(true);
            wv_picbook.getSettings().setBuiltInZoomControls(true);
            String content = s.getCategoryDescribe();
            boolean hasMaterial = s.isHasMaterial();
            // A subcategory with material gets a list and a request keyed by its own id with an
            // empty subcategory id; otherwise only its HTML description is loaded.
            if (hasMaterial) {
                List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();
                ArrayList<ZDStruct.ParentCCStruct> datalist = new ArrayList<>();
                AuthormusicAdapter adapter = new AuthormusicAdapter(this, mContext, datalist,4);
                // Each subcategory list replaces the shared authorAdapter, so after the loop it
                // points at the last subcategory that has material.
                authorAdapter = adapter;
                listView.setAdapter(adapter);
                loadMaterialData(s.getId(), "", adapter, materials, wv_picbook, content);

            } else {
                if (i <= subCategory.size() - 1) {
                    wv_picbook.getSettings().setJavaScriptEnabled(true);
                    wv_picbook.getSettings().setSupportZoom(true);
                    wv_picbook.getSettings().setUseWideViewPort(true);//自适应手机
                    wv_picbook.getSettings().setLoadWithOverviewMode(true);
                    wv_picbook.getSettings().setBuiltInZoomControls(true);
                    wv_picbook.loadData("<script type='text/javascript'> \nwindow.onload = function()\n{var $img = document.getElementsByTagName('img');for(var p in  $img){$img[p].style.width = '100%'; $img[p].style.height ='auto'}}</script>" + content, "text/html", "UTF-8");
                }
            }

            views.add(yanshenview);
            View childView = LayoutInflater.from(mContext).inflate(R.layout.classification_jiatingyanshen, null);
            linearLayout.addView(childView);
            TextView childTitle = (TextView) childView.findViewById(R.id.classification_tv);
            childTitle.setText(s.getName());

            // The index is stored in the tag and read back on click, because the counter i keeps
            // changing and cannot be captured by the anonymous listener.
            childTitle.setTag(i);
            childTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    yanshenviewpager.setCurrentItem((int) view.getTag());
                }
            });
            textViews.add(childTitle);
            i++;
        }
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(views);
        yanshenviewpager.setAdapter(myPagerAdapter);
        yanshenviewpager.setOffscreenPageLimit(4);
        yanshenviewpager.setOnPageChangeListener(new MyOnPageChangeListener(textViews));
        // onPageSelected does not fire for the starting page, so the first tab is highlighted here
        // by hand.
        setTextTitleSelectedColor(textViews, 0);
    }

    /**
     * 点赞的item
     *
     * @param adapter         父类的adapter
     * @param modelwithMouths 元素
     * @param position        父类中的position
     */
    private void setClicked(BaseAdapter adapter, List<MaterialStruct.DataBean.ListBean> modelwithMouths, int position) {
        clickedAdapter = adapter;
        clickedMaterials = modelwithMouths;
        clickedPosition = position;

    }

    /**
     * Same recording for ParentCCStruct lists; the receiver uses these values when the broadcast's
     * from is "music".
     */
    public void setClicked(BaseAdapter clickedAdapter, ArrayList<ZDStruct.ParentCCStruct> mList, int position) {
        this.clickedAdapter = clickedAdapter;
        this.mList = mList;
        this.clickedPosition = position;
    }

    /**
     * Serves a fixed list of pre-built views. instantiateItem adds the view at child index 0 and
     * returns the view itself as the page key, so isViewFromObject compares identity.
     */
    public class MyPagerAdapter extends PagerAdapter {

        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mListViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager stores no state for these pages.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }


    }

    //快速滑动时状态栏文字颜色随之切换
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private List<TextView> textViews;

        public MyOnPageChangeListener(List<TextView> textViews) {
            this.textViews = textViews;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            setTextTitleSelectedColor(textViews, index);
        }

    }

    //遍历控件
    private void setTextTitleSelectedColor(List<TextView> textViews, int index) {
        for (int i = 0; i <= textViews.size() - 1; i++) {
            TextView textView = textViews.get(i);
            if (i == index) {
                textView.setTextColor(getResources().getColor(R.color.red_f88866));
                textView.setBackgroundResource(R.drawable.basegreen_yuan_bg);
            } else {
                textView.setTextColor(getResources().getColor(R.color.grey_999999));
                textView.setBackgroundResource(R.drawable.grey_yuan_bg);
            }

        }
    }

    //解析二维码激活家庭推广
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or a result for another request code is ignored without a message.
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_CODE) {
            String result = data.getStringExtra("result");
            //点击取消按钮的返回值为null
            Utils.LogLock("家庭延伸result=" + result);
            try {
                // An empty or missing result means no usable code was scanned, so the user is
                // asked to pick a valid one.
                if (TextUtils.isEmpty(result)) {
                    Utils.ShowToast(this, "请选择正确的二维码");
                } else {
                    //微信公众号扫码
                    if (result.contains("authorizationCode=")) {
                        // The code and group are read from the scanned link's query parameters
                        // under the keys "authorizationCode" and "groupCode".
                        Map<String, String> params = com.zaldanor.qinziparent.familyExtension.utils.Utils.getUrlParams(result);
                        //激活家庭推广
                        activateFamily(mContext, params.get("authorizationCode"), params.get("groupCode"));
                    }
                    //旧版本家庭推广二维码
                    else if (result.contains("https://api.qrcodehost.example/qr?cdkey")) {
                        // Each legacy-link branch drops a fixed number of leading characters,
                        // splits the rest on "/", and builds the authorization code as
                        // first_second with the first segment as group. Example: a remainder of
                        // "AB12/77" gives "AB12_77" and "AB12".
                        String childcode = result.substring(40, result.length());
                        // Fewer than two segments makes split[1] throw, and a result shorter than
                        // the cut makes substring throw; both land in the catch below.
                        String[] split = childcode.split("/");
                        activateFamily(mContext, split[0] + "_" + split[1], split[0]);
                    } else if (result.contains("https://api.qrcodehost.example/qr?pb")) {
                        String childcode = result.substring(37, result.length());
                        String[] split = childcode.split("/");
                        activateFamily(mContext, split[0] + "_" + split[1], split[0]);
                    } else if (result.contains("http://api.qrcodehost.example/qr?cdkey")) {
                        String childcode = result.substring(39, result.length());
                        String[] split = childcode.split("/");
                        activateFamily(mContext, split[0] + "_" + split[1], split[0]);
                    } else if (result.contains("http://api.qrcodehost.example/qr?pb")) {
                        String childcode = result.substring(36, result.length());
                        String[] split = childcode.split("/");
                        activateFamily(mContext, split[0] + "_" + split[1], split[0]);
                    } else {
                        Utils.ShowToast(this, "二维码不匹配");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Utils.ShowToast(this, "激活失败,请重新扫码");
            }
        }
    }

    /**
     * Sends the activation only when checkNetwork passes; its outcome comes back through the
     * handler.
     */
    private void activateFamily(Context context, String authorizationCode, String groupCode) {
        if (checkNetwork()) {
            showNetDialog();
            RequestService.activateFamily(this, context, authorizationCode, groupCode, handler);
        }
    }

    /**
     * Shows a one-button notice with the given text. Tapping the button or the outer area
     * dismisses it, while taps on the content area are swallowed by an empty listener so they do
     * not reach the outer area and dismiss it.
     */
    private void codeDialog(String content) {
        final Dialog dialog = new Dialog(this, R.style.custom_dialog);
        // Clearing these flags removes the dim and blur the window would otherwise apply behind
        // the dialog.
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_source, null);
        TextView title = (TextView) dialogView.findViewById(R.id.content);
        title.setText(content);
        Button sure = (Button) dialogView.findViewById(R.id.btn_sure);
        Button cancle = (Button) dialogView.findViewById(R.id.btn_cancle);
        dialog.setContentView(dialogView);
        dialog.show();
        // The cancel button is hidden, leaving one acknowledge button.
        cancle.setVisibility(View.GONE);
        sure.setText("我知道了");
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.root_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
        dialogView.findViewById(R.id.content_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * Handles two sub-actions read from extras: "updateindexview" refreshes the shared author
     * list, and "jihuomajihuoupdaate" adds one like to the last clicked item, picking the list by
     * the "from" extra.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            String from = intent.getStringExtra("from");
            // The action travels as an extra, not as the intent action.
            if ("updateindexview".equals(action)) {
                if (authorAdapter != null) {
                    authorAdapter.notifyDataSetChanged();

                }
            } else if ("jihuomajihuoupdaate".equals(action)) {
                // A missing "from" extra means neither list can be chosen, so the like update is
                // skipped.
                if (!TextUtils.isEmpty(from)) {
                    if (from.equals("music")) {
                        if (clickedAdapter != null && mList != null) {

                            // The bounds check also covers an empty list: size 0 gives -1, and no
                            // index passes.
                            if (clickedPosition <= mList.size() - 1) {

                                ZDStruct.ParentCCStruct parentCCStruct = mList.get(clickedPosition);
                                if (parentCCStruct != null) {
                                    // The count is raised locally and the list redrawn, without
                                    // requesting fresh data from the server.
                                    parentCCStruct.like_count++;
                                    clickedAdapter.notifyDataSetChanged();

                                }
                            }

                        }
                    } else if (from.equals("webView")) {
                        if (clickedAdapter != null && clickedMaterials != null) {
                            // The same bounds rule guards the material list recorded by the
                            // private setClicked.
                            if (clickedPosition <= clickedMaterials.size() - 1) {
                                MaterialStruct.DataBean.ListBean listBean = clickedMaterials.get(clickedPosition);
                                if (listBean != null) {
                                    listBean.setLikeCount(listBean.getLikeCount() + 1);

                                    clickedAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                    }
                }


            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; otherwise the receiver would still hold this
        // destroyed activity.
        this.unregisterReceiver(broadcastReceiver);
    }

    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;}</style></head><body>";
        String end = "</body></html>";
        String html = head + bodyHTML + end;
        return html;
    }

    /**
     * Renders the materials list it was given, which is the same list handler case 200 clears and
     * refills. Each row opens the material in Activity_Webview_eggs.
     */
    public class YanshenAdapter extends BaseAdapter implements Serializable {

        List<MaterialStruct.DataBean.ListBean> materials;
        YanshenAdapter adapter;

        YanshenAdapter(List<MaterialStruct.DataBean.ListBean> data) {
            this.materials = data;
            // Keeps a reference to itself because inside the anonymous click listener "this" is
            // the listener, not the adapter.
            adapter = this;
        }

        @Override
        public int getCount() {
            // A null list renders as empty, so getView is never asked for a row.
            if (materials == null) {
                return 0;
            }
            return materials.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            View v;
            // Row views are recycled: a new one is inflated only when none is offered, and its
            // child views are cached in a ViewHolder tag so the next bind skips the lookups.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_huixinexpand_yueduitem, null);

                holder.iv_logo = (ImageView) view.findViewById(R.id.iv_login_bg);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.tv_eyes = (TextView) view.findViewById(R.id.tv_eyes);
                holder.tv_lauds = (TextView) view.findViewById(R.id.tv_lauds);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view
                        .getTag();
            }
            // Every bind re-reads the item at this position, so a recycled view always shows
            // current data, including like counts raised by the receiver.
            final MaterialStruct.DataBean.ListBean listBean = materials.get(position);

            holder.tv_eyes.setText("" + listBean.getPlayCount());
            holder.tv_lauds.setText("" + listBean.getLikeCount());
            holder.tv_title.setText(listBean.getName());
            // The picture path is turned into a full network address before ImageLoader loads it
            // asynchronously into the row.
            ImageLoader.getInstance().displayImage(
                    com.zaldanor.qinziparent.familyExtension.utils.Utils.getNetPath(listBean.getPic()),
                    holder.iv_logo,
                    Utils.displayImageOptions(0), null);
            v = view;
            // The listener is replaced on each bind so the click captures this row's item and
            // position, not those of an earlier row that used the same view.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.setClass(mContext, Activity_Webview_eggs.class);

                    intent.putExtra("materialId", listBean.getId());
                    intent.putExtra("type", 2);
                    intent.putExtra("title", listBean.getName());// 标题
                    intent.putExtra("link",
                            com.zaldanor.qinziparent.familyExtension.utils.Utils.getLinkPath(listBean.getContent())); // 地址

                    startActivity(intent);
                    // Records the click after starting the detail screen, so a later like
                    // broadcast can update this row's count.
                    setClicked(adapter, materials, position);

                }
            });
            return v;
        }

        private class ViewHolder {
            ImageView iv_logo;
            TextView tv_title;
            TextView tv_eyes;
            TextView tv_lauds;
        }
    }

}
