/*
 * Shows family-extension material categories as swipeable pages, each page being either one list
 * of materials with an HTML description fallback or a nested pager of subcategory tabs. onCreate
 * requests the categories through RequestService, and every reply lands on the handler: what 100
 * builds the pages through setTitles, and what 200 fills the list or WebView of the page named in
 * its Bundle. The add button opens a QR scanner, and onActivityResult turns the scanned text into
 * an authorization code and a group code for activateFamily. The clicked* fields record the last
 * tapped item so that a broadcast can raise its like count.
 */
package com.zaldanor.qinziparent.familyExtension.activity;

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
import android.view.View.OnClickListener;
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

public class Activity_QinziClass extends BaseActivity implements OnClickListener{
	private Context mContext;
	private TextView center_title_text;
	/**
	 * Request code passed to startActivityForResult in onClick and matched in onActivityResult.
	 */
	private static final int SCAN_CODE = 1;
	private MaterialCategoryStruct materialCategoryStruct;
	private String[] urls = {"file:///android_asset/html/qzts1/index.html","file:///android_asset/html/qzts2/index.html",
			"file:///android_asset/html/qzts3/index.html","file:///android_asset/html/qzts4/index.html"};
	private ViewPager viewPager;
	private ViewPagerIndicator viewPagerIndicatorhuixin;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
	 * the activity exists.
	 */
	private MyBroadcastReceiver broadcastReceiver;
	/**
	 * Holds the most recently built AuthormusicAdapter; every music page overwrites it, so the
	 * "updateindexview" broadcast refreshes only the last one created.
	 */
	private AuthormusicAdapter authorAdapter;
	/**
	 * Constructed without a Looper, so it binds to the thread that builds the activity (the UI
	 * thread), and its cases may touch views directly.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what)
			{
				case 100:
					// The category tree is kept in a field because setTitles reads it from there
					// rather than taking a parameter.
					materialCategoryStruct = (MaterialCategoryStruct) msg.obj;
					setTitles();
					break;

				case 200:
					{
						// The Bundle carries the page that made the request (keys struct, adapter,
						// materials, webView, url), so several material requests in flight each
						// update their own page.
						Bundle bundle = (Bundle) msg.obj;

						MaterialStruct materialStruct = null;
						YanshenAdapter yanshenAdapter = null;
						AuthormusicAdapter authormusicAdapter = null;
						List<MaterialStruct.DataBean.ListBean> materials = null;
						WebView webView = null;
						String desc = null;
						if (bundle != null)
						{
							materialStruct = (MaterialStruct) bundle.get("struct");

							// The adapter's class picks the filter below: a YanshenAdapter page
							// keeps only type 4 items and an AuthormusicAdapter page keeps only
							// type 1 items.
							if (bundle.get("adapter") instanceof YanshenAdapter)
							{
								yanshenAdapter = (YanshenAdapter) bundle.get("adapter");
							} else if (bundle.get("adapter") instanceof AuthormusicAdapter)
							{
								authormusicAdapter = (AuthormusicAdapter) bundle.get("adapter");
							}

							materials = (List<MaterialStruct.DataBean.ListBean>) bundle.get("materials");

							// The WebView arrives wrapped as element 0 of an Object array, and its
							// settings, including 200 percent text zoom, are applied again before
							// any fallback load.
							webView = (WebView) ((Object[]) bundle.get("webView"))[0];
							webView.getSettings().setJavaScriptEnabled(true);
							webView.getSettings().setSupportZoom(true);
							webView.getSettings().setUseWideViewPort(true);
							webView.getSettings().setLoadWithOverviewMode(true);
							webView.getSettings().setBuiltInZoomControls(true);
							webView.getSettings().setTextZoom(200);

							// The string stored under "url" is used below as the HTML description,
							// not as an address to load.
							desc = bundle.getString("url");

							int materialCategoryType = bundle.getInt("materialCategoryType");
						}

						if (materialStruct != null)
						{
							if (materialStruct.getResCode() == 200)
							{
								if (materialStruct.getData() != null && materialStruct.getData().getList() != null &&
										materialStruct.getData().getList().size() != 0)
								{
									List<MaterialStruct.DataBean.ListBean> temps = materialStruct.getData().getList();

									if (temps.size() > 0 && materials != null)
									{
										// The page's list is cleared and refilled in place; the
										// YanshenAdapter is only notified, while the
										// AuthormusicAdapter is also given the list through
										// setData.
										materials.clear();

										if (yanshenAdapter != null)
										{
											for (MaterialStruct.DataBean.ListBean materialBean : temps)
											{
												if (materialBean.getType() == 4)
												{
													materials.add(materialBean);
												}
											}

											yanshenAdapter.notifyDataSetChanged();

										} else if (authormusicAdapter != null)
										{
											for (MaterialStruct.DataBean.ListBean materialBean : temps)
											{
												if (materialBean.getType() == 1)
												{
													materials.add(materialBean);
												}
											}

											authormusicAdapter.setData(materials);

											authormusicAdapter.notifyDataSetChanged();
										}

										// Fallback: if filtering kept nothing, for example five
										// returned items all of type 2 on a YanshenAdapter page, a
										// non-empty description is shown instead; the prepended
										// script makes every img full width with automatic height
										// once the page loads.
										if (materials.size() == 0 && webView != null && !TextUtils.isEmpty(desc))
										{
											webView.loadData("<script type='text/javascript'> \nwindow.onload = function()\n{var $img = document.getElementsByTagName('img');for(var p in  $img){$img[p].style.width = '100%'; $img[p].style.height ='auto'}}</script>" + desc, "text/html", "UTF-8");
											webView.setVisibility(View.VISIBLE);
										}
									}
								} else if (webView != null && !TextUtils.isEmpty(desc))
								{
									webView.loadData("<script type='text/javascript'> \nwindow.onload = function()\n{var $img = document.getElementsByTagName('img');for(var p in  $img){$img[p].style.width = '100%'; $img[p].style.height ='auto'}}</script>" + desc, "text/html", "UTF-8");
									webView.setVisibility(View.VISIBLE);
								}

							} else
							{
								// Any resCode other than 200 only shows the server message, and
								// the page stays empty.
								Utils.ShowToast(mContext, materialStruct.getResMsg());
							}
						}
					}
					break;
				case 3000:
					// The message text in obj is shown as-is in the one-button dialog.
					codeDialog(msg.obj.toString());
					break;
				case 2000:
					// Categories are reloaded before the success dialog so that newly added
					// content gets its own page.
					loadCategoryData();
					codeDialog("添加成功啦，快去查看吧");
					break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setactivitytitle(this);

		mContext = this;
		// The content view must be set before initUi, because initUi looks its views up with
		// findViewById.
		this.setContentView(R.layout.activity_qinziclass);
		initUi();

		loadCategoryData();

		broadcastReceiver = new MyBroadcastReceiver();

		IntentFilter fliter = new IntentFilter();
		fliter.addAction("com.zaldanor.qinziparent");

		// The receiver is registered with Utils.BROADCAST_PERMISSION, so only senders that hold
		// that permission reach it; the actual sub-action travels in the "action" extra.
		registerReceiver(broadcastReceiver,fliter, Utils.BROADCAST_PERMISSION, null);
	}

	private void initUi(){
		// Logs an analytics event on every opening of the screen.
		MobclickAgent.onEvent(mContext,"qinziclass");
		center_title_text = (TextView) findViewById(R.id.center_title_text);
		center_title_text.setText("家庭延伸");

		ImageView left_backbtn = (ImageView) this.findViewById(R.id.left_back_btn);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		right_text.setOnClickListener(this);
		right_text.setText("添加");
		left_backbtn.setVisibility(View.VISIBLE);
		left_backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewPagerIndicatorhuixin = (ViewPagerIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.pvr_user_pager);
	}

	private void loadCategoryData()
	{
		// With no network nothing is requested and nothing retries; pages appear only after a
		// later reload, for example after a successful activation.
		if(checkNetwork()) {
			showNetDialog();
			RequestService.materialCategory(Activity_QinziClass.this, mContext, handler);
		}
	}

	/**
	 * The adapter, list, WebView and description are handed to the request so they come back in
	 * the what 200 Bundle; an empty secondCategoryId requests by first-level id only.
	 */
	private void loadMaterialData(String firstCategoryId,String secondCategoryId, BaseAdapter baseAdapter, List<MaterialStruct.DataBean.ListBean> materials,
								  WebView webView, String description)
	{
		if(checkNetwork()){
			showNetDialog();
			RequestService.getMaterial(Activity_QinziClass.this,mContext,firstCategoryId,secondCategoryId,handler,baseAdapter,materials,webView,description);
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.right_text:
				MobclickAgent.onEvent(mContext,"add_qinziclass");
				Intent intent = new Intent(mContext,
						Activity_Capture.class);
				// Extra code 3 is passed to the capture screen; its scan text returns through
				// onActivityResult under SCAN_CODE.
				intent.putExtra("code",3);
				startActivityForResult(intent, SCAN_CODE);
				break;
		}
	}

	/**
	 * Builds one tab title and one page per top-level category, in response order. A flat list
	 * page (setDonggan) is used when the category has material or no subcategories. Otherwise a
	 * tabbed page is used: setDongganNew for the named category and for categories without
	 * subcategories, and setQinzi for categories with subcategories.
	 */
	private void setTitles()
	{
		if(materialCategoryStruct != null && materialCategoryStruct.getData() != null) {
			List<MaterialCategoryStruct.DataBean> temps = materialCategoryStruct.getData();
			List<String> tags = new ArrayList<String>();
			List<View> pages = new ArrayList<>();

			for(MaterialCategoryStruct.DataBean materialCategory:temps)
			{
				tags.add(materialCategory.getName());

				List<MaterialCategoryStruct.DataBean.SubCategoryBean> categoryBeen = materialCategory.getSubCategory();

				// For this category each subcategory tab is requested by its own id as the
				// first-level id (through setDongganNew), not under the parent id.
				if (materialCategory.getName().equals("动感咕咚"))
				{
					Utils.LogLock("动感咕咚---materialCategory.getName()----"+materialCategory.getName());
					if (materialCategory.isHasMaterial() || (materialCategory.getSubCategory() == null ||
									materialCategory.getSubCategory().size() == 0))
					{
						View dongGan;
						dongGan = LayoutInflater.from(mContext).inflate(R.layout.activity_donggangudong, null);
						pages.add(dongGan);
						setDonggan(dongGan,materialCategory.getId(),materialCategory.getCategoryDescribe(),materialCategory.getType());
					} else
					{
						View dongGan;
						dongGan = LayoutInflater.from(mContext).inflate(R.layout.activity_jiatingyanshen, null);
						pages.add(dongGan);
						setDongganNew(dongGan, categoryBeen);
					}
				} else if (categoryBeen != null && categoryBeen.size() > 0)
				{
					Utils.LogLock("有二级分类---materialCategory.getName()----"+materialCategory.getName());
					if (materialCategory.isHasMaterial())
					{
						View dongGan;
						dongGan = LayoutInflater.from(mContext).inflate(R.layout.activity_donggangudong, null);
						pages.add(dongGan);
						setDonggan(dongGan, materialCategory.getId(), materialCategory.getCategoryDescribe(), materialCategory.getType());
					} else
					{
						View dongGan;
						dongGan = LayoutInflater.from(mContext).inflate(R.layout.activity_jiatingyanshen, null);
						pages.add(dongGan);
						setQinzi(dongGan, categoryBeen, materialCategory.getId());
					}
				} else
				{
					Utils.LogLock("没有二级分类---materialCategory.getName()----"+materialCategory.getName());
					if (materialCategory.isHasMaterial() || (materialCategory.getSubCategory() == null ||
									materialCategory.getSubCategory().size() == 0))//只有一级分类
					{
						View dongGan;
						dongGan = LayoutInflater.from(mContext).inflate(R.layout.activity_donggangudong, null);
						pages.add(dongGan);
						setDonggan(dongGan,materialCategory.getId(),materialCategory.getCategoryDescribe(),materialCategory.getType());
					} else
					{
						View dongGan;
						dongGan = LayoutInflater.from(mContext).inflate(R.layout.activity_jiatingyanshen, null);
						pages.add(dongGan);
						setDongganNew(dongGan, categoryBeen);
					}
				}
			}

			// With no categories the pager keeps no adapter and the indicator is never set up.
			if(tags.size()==0)
				return;
			MyPagerAdapter myPagerAdapter = new MyPagerAdapter(pages);
			viewPager.setAdapter(myPagerAdapter);
			// Up to four pages on each side stay attached, so swiping between nearby categories
			// keeps their loaded content.
			viewPager.setOffscreenPageLimit(4);

			viewPagerIndicatorhuixin.setViewPager(viewPager);
			viewPagerIndicatorhuixin.setItemTextSize(15,16);
			viewPagerIndicatorhuixin.setItemTextColor(getResources().getColor(
					R.color.black_272727), getResources().getColor(R.color.red_f88866));
			// The indicator shows at most three tabs at once: two categories give 2 and five
			// categories give 3.
			if(tags.size()<3){
				viewPagerIndicatorhuixin.setItemCount(tags.size());
			}else{
				viewPagerIndicatorhuixin.setItemCount(3);
			}
			viewPagerIndicatorhuixin.setTabItemTitles(tags);
			viewPagerIndicatorhuixin.setCurrentItem(0);
		}
	}


	/**
	 * With an empty stairId only the description is shown. Otherwise type 1 gets an
	 * AuthormusicAdapter, which is also remembered in authorAdapter, and every other type gets a
	 * YanshenAdapter, each requested with an empty second id. The WebView is only made visible
	 * later, by the handler's fallback.
	 */
	private void setDonggan(View view,String stairId,String describe,int type)
	{
		WebView webView = (WebView) view.findViewById(R.id.wv_picbook);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setTextZoom(200);
		Utils.LogLock("stairId---"+stairId+",type---"+type);

		if (!TextUtils.isEmpty(stairId))
		{
			ListView listView = (ListView) view.findViewById(R.id.xlistview);

			if (type == 1)//音乐
			{
				List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();

                ArrayList<ZDStruct.ParentCCStruct> list = new ArrayList<>();
                // The adapter starts empty; the separate materials list is what the reply refills
                // and hands over with setData.
                final AuthormusicAdapter adapter = new AuthormusicAdapter(this,mContext,list,4);
                authorAdapter = adapter;
				listView.setAdapter(adapter);
				loadMaterialData(stairId, "", adapter, materials,webView,describe);

			}else if (type == 4)
			{
				List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();
				YanshenAdapter adapter = new YanshenAdapter(materials);

				listView.setAdapter(adapter);

				loadMaterialData(stairId, "", adapter, materials,webView,describe);
			} else
			{
				List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();
				YanshenAdapter adapter = new YanshenAdapter(materials);

				listView.setAdapter(adapter);

				loadMaterialData(stairId, "", adapter, materials,webView,describe);
			}

		} else
		{
			webView.setVisibility(View.VISIBLE);
			webView.loadData("<script type='text/javascript'> \nwindow.onload = function()\n{var $img = document.getElementsByTagName('img');for(var p in  $img){$img[p].style.width = '100%'; $img[p].style.height ='auto'}}</script>" + describe, "text/html", "UTF-8");
		}
	}


	/**
	 * Builds a nested pager with one page and one tab TextView per subcategory. A subcategory with
	 * material requests its list using its own id as the first-level id, and one without material
	 * loads its description straight into the WebView.
	 */
	private void setDongganNew(View view,List<MaterialCategoryStruct.DataBean.SubCategoryBean> categoryBeen)
	{
		LinearLayout linearLayout;
		ViewPager qinziViewPager;
		final List<View> pages = new ArrayList<>();
		final List<TextView> textViews = new ArrayList<>();

		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		qinziViewPager = (ViewPager) view.findViewById(R.id.pvr_user_pager);

		int pos = 0;

		for (MaterialCategoryStruct.DataBean.SubCategoryBean subCategoryBean:categoryBeen)
		{
			View qinziContentPage = LayoutInflater.from(mContext).inflate(R.layout.activity_yanshenzi, null);

			ListView listView = (ListView) qinziContentPage.findViewById(R.id.xlistview);
			WebView webView = (WebView) qinziContentPage.findViewById(R.id.wv_picbook);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setBuiltInZoomControls(true);
			String desc = subCategoryBean.getCategoryDescribe();

			if (subCategoryBean.isHasMaterial())
			{
				if (subCategoryBean.getType() == 1)
				{
					List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();
					ArrayList<ZDStruct.ParentCCStruct> list = new ArrayList<>();
					final AuthormusicAdapter adapter = new AuthormusicAdapter(this,mContext,list,4);
					authorAdapter = adapter;
					listView.setAdapter(adapter);
					loadMaterialData(subCategoryBean.getId(), "", adapter, materials, webView, desc);
				} else if (subCategoryBean.getType() == 4)
				{
					List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();
					YanshenAdapter adapter = new YanshenAdapter(materials);
					listView.setAdapter(adapter);
					loadMaterialData(subCategoryBean.getId(), "", adapter, materials, webView, desc);

				} else
				{
					List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();
					YanshenAdapter adapter = new YanshenAdapter(materials);
					listView.setAdapter(adapter);
					loadMaterialData(subCategoryBean.getId(), "", adapter, materials,webView,desc);
				}
			} else
			{
				if (pos <= categoryBeen.size()-1)
				{
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setSupportZoom(true);
					webView.getSettings().setUseWideViewPort(true);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setTextZoom(200);
					webView.loadData("<script type='text/javascript'> \nwindow.onload = function()\n{var $img = document.getElementsByTagName('img');for(var p in  $img){$img[p].style.width = '100%'; $img[p].style.height ='auto'}}</script>" + desc, "text/html", "UTF-8");
				}
			}

			pages.add(qinziContentPage);

			View tabview = LayoutInflater.from(mContext).inflate(R.layout.classification_jiatingyanshen, null);
			linearLayout.addView(tabview);

			TextView classification_tv = (TextView) tabview.findViewById(R.id.classification_tv);
			classification_tv.setText(subCategoryBean.getName());
			// The tag stores the page index; pos grows by one per subcategory, so tab i always
			// selects page i.
			classification_tv.setTag(pos);
			classification_tv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					qinziViewPager.setCurrentItem((int) v.getTag());
				}
			});
			textViews.add(classification_tv);
			pos = pos + 1;
		}

		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(pages);

		qinziViewPager.setAdapter(myPagerAdapter);
		qinziViewPager.setOffscreenPageLimit(4);
		// The page-change listener does not fire for the starting page, so tab 0 is colored
		// explicitly right after.
		qinziViewPager.setOnPageChangeListener(new MyOnPageChangeListener(textViews));
		setTextTitleSelectedColor(textViews, 0);
	}


	/**
	 * Same construction as setDongganNew, except that requests send parentId as the first-level id
	 * and the subcategory id as the second. A description is loaded and made visible only when it
	 * is non-empty.
	 */
	private void setQinzi(View view,List<MaterialCategoryStruct.DataBean.SubCategoryBean> categoryBeen,
						  String parentId)
	{
		LinearLayout linearLayout;
		ViewPager qinziViewPager;
		final List<View> pages = new ArrayList<>();
		final List<TextView> textViews = new ArrayList<>();

		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		qinziViewPager = (ViewPager) view.findViewById(R.id.pvr_user_pager);

		int pos = 0;

		for (MaterialCategoryStruct.DataBean.SubCategoryBean subCategoryBean:categoryBeen)
		{
			View qinziContentPage = LayoutInflater.from(mContext).inflate(R.layout.activity_yanshenzi, null);

			ListView listView = (ListView) qinziContentPage.findViewById(R.id.xlistview);
			WebView webView = (WebView) qinziContentPage.findViewById(R.id.wv_picbook);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setTextZoom(200);
			String desc = subCategoryBean.getCategoryDescribe();

			if (subCategoryBean.isHasMaterial())
			{
				if (subCategoryBean.getType() == 4)
				{
					List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();
					YanshenAdapter adapter = new YanshenAdapter(materials);

					listView.setAdapter(adapter);
					loadMaterialData(parentId, subCategoryBean.getId(), adapter,materials,webView,desc);

				} else if (subCategoryBean.getType() == 1)
				{
					//音乐
					List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();
                    ArrayList<ZDStruct.ParentCCStruct> list = new ArrayList<>();
                    final AuthormusicAdapter adapter = new AuthormusicAdapter(this,mContext,list,4);
                    authorAdapter = adapter;
					listView.setAdapter(adapter);
					loadMaterialData(parentId, subCategoryBean.getId(), adapter, materials,webView,desc);

				} else
				{
					List<MaterialStruct.DataBean.ListBean> materials = new ArrayList<>();
					YanshenAdapter adapter = new YanshenAdapter(materials);

					listView.setAdapter(adapter);

					loadMaterialData(parentId, subCategoryBean.getId(), adapter,materials,webView,desc);
				}
			} else
			{
				if (pos <= categoryBeen.size()-1)
				{
					if (!TextUtils.isEmpty(desc))
					{
						webView.loadData("<script type='text/javascript'> \nwindow.onload = function()\n{var $img = document.getElementsByTagName('img');for(var p in  $img){$img[p].style.width = '100%'; $img[p].style.height ='auto'}}</script>" + desc, "text/html", "UTF-8");
						webView.setVisibility(View.VISIBLE);
					}
				}
			}

			pages.add(qinziContentPage);

			View tabview = LayoutInflater.from(mContext).inflate(R.layout.classification_jiatingyanshen, null);
			linearLayout.addView(tabview);

			TextView classification_tv = (TextView) tabview.findViewById(R.id.classification_tv);
			classification_tv.setText(subCategoryBean.getName());
			classification_tv.setTag(pos);
			classification_tv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					qinziViewPager.setCurrentItem((int) v.getTag());
				}
			});
			textViews.add(classification_tv);
			pos = pos + 1;
		}

		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(pages);

		qinziViewPager.setAdapter(myPagerAdapter);
		qinziViewPager.setOffscreenPageLimit(4);
		qinziViewPager.setOnPageChangeListener(new MyOnPageChangeListener(textViews));
		setTextTitleSelectedColor(textViews, 0);
	}

	/**
	 * Each nested pager gets its own listener bound to its own tab list, so recoloring never
	 * crosses pages.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		private List<TextView> textViews;

		public MyOnPageChangeListener(List<TextView> textViews) {
			this.textViews = textViews;
		}

		@Override
		public void onPageSelected(int position) {
			setTextTitleSelectedColor(textViews, position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {

		}
	}

	/**
	 * Last tapped item, used by MyBroadcastReceiver to raise that item's like count.
	 */
	private int clickedPosition;
	private BaseAdapter clickedAdapter;
	private List<MaterialStruct.DataBean.ListBean> clickedMaterials;

	/**
	 * Used by YanshenAdapter rows; it sets clickedMaterials but leaves mList untouched.
	 */
	private void setClicked(BaseAdapter baseAdapter, List<MaterialStruct.DataBean.ListBean> materials,int position)
	{
		clickedAdapter = baseAdapter;
		clickedMaterials = materials;
		clickedPosition = position;
	}

    ArrayList<ZDStruct.ParentCCStruct> mList;
	/**
	 * Public variant for music items. Both overloads overwrite clickedAdapter and clickedPosition
	 * but set only their own list, so the receiver pairs the latest position with whichever list
	 * its "from" extra names.
	 */
	public void setClicked(BaseAdapter baseAdapter,ArrayList<ZDStruct.ParentCCStruct> materials,int position)
	{
		clickedAdapter = baseAdapter;
		mList = materials;
		clickedPosition = position;
	}

	/**
	 * "updateindexview" refreshes the latest music adapter. "jihuomajihuoupdaate" adds one like to
	 * the remembered item: from mList when from is "music", and from clickedMaterials when from is
	 * "webView".
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			String from = intent.getStringExtra("from");

			if ("updateindexview".equals(action)) {
				if (authorAdapter != null) {
					authorAdapter.notifyDataSetChanged();
				}
			} else if ("jihuomajihuoupdaate".equals(action)) {
				if (!TextUtils.isEmpty(from))
				{
					if (from.equals("music"))
					{
						// The bound check allows indexes 0 to size-1; with three items, position 3
						// is ignored rather than throwing.
						if (clickedAdapter != null && mList != null && clickedPosition <= mList.size() - 1) {
                            ZDStruct.ParentCCStruct materialBean = mList.get(clickedPosition);
							if (materialBean != null) {
                                materialBean.like_count = materialBean.like_count + 1;
								clickedAdapter.notifyDataSetChanged();
							}
						}
					} else if (from.equals("webView"))
					{
						if (clickedAdapter != null && clickedMaterials != null && clickedPosition <= clickedMaterials.size() - 1) {
							MaterialStruct.DataBean.ListBean materialBean = clickedMaterials.get(clickedPosition);
							if (materialBean != null) {
								materialBean.setLikeCount(materialBean.getLikeCount() + 1);
								clickedAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}

		}
	};

	/**
	 * Highlights only the tab at position and greys all the others; an out-of-range position
	 * leaves every tab grey.
	 */
	private void setTextTitleSelectedColor(List<TextView> textViews,int position)
	{
		for(int i=0 ; i<=textViews.size()-1; i++) {
			TextView textView = textViews.get(i);
			if (i == position) {
				textView.setTextColor(getResources().getColor(R.color.red_f88866));
				textView.setBackgroundResource(R.drawable.basegreen_yuan_bg);
			} else {
				textView.setTextColor(getResources().getColor(R.color.grey_999999));
				textView.setBackgroundResource(R.drawable.grey_yuan_bg);
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply for SCAN_CODE is parsed; cancelled scans do nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SCAN_CODE:
					String result = data.getStringExtra("result");
					Utils.LogLock("家庭延伸result=" + result);
					try {
						// Checks run in order and the first match wins: an authorizationCode query
						// parameter first, then the four fixed prefixes, so a text matching
						// several is handled by the earliest branch.
						if (TextUtils.isEmpty(result)){
							Utils.ShowToast(this,"请选择正确的二维码");
						}else if (result.contains("authorizationCode=")) {
							// The authorization code and group code are read as query parameters
							// of the scanned text.
							Map<String, String> map = com.zaldanor.qinziparent.familyExtension.utils.Utils.getUrlParams(result);
							String groupCode = map.get("groupCode");
							String authurl = map.get("authorizationCode");
							activateFamily(mContext,authurl, groupCode);
						} else if(result.contains("https://api.qrcodes-app.example/qr?cdkey")) {
							// Drops a fixed count of leading characters for this prefix, splits
							// the rest on "/", and joins the first two parts with "_" as the code,
							// using the first part as the group: a rest of "G1/K9" gives "G1_K9"
							// and "G1".
							String group = result.substring(40, result.length());
							String[] group_code = group.split("/");
							activateFamily(mContext,group_code[0]+"_"+group_code[1], group_code[0]);
						}else if(result.contains("https://api.qrcodes-app.example/qr?pb")) {
							String group = result.substring(37, result.length());
							String[] group_code = group.split("/");
							activateFamily(mContext,group_code[0]+"_"+group_code[1], group_code[0]);
						}else if(result.contains("http://api.qrcodes-app.example/qr?cdkey")) {
							String group = result.substring(39, result.length());
							String[] group_code = group.split("/");
							activateFamily(mContext,group_code[0]+"_"+group_code[1], group_code[0]);
						}else if(result.contains("http://api.qrcodes-app.example/qr?pb")) {
							String group = result.substring(36, result.length());
							String[] group_code = group.split("/");
							activateFamily(mContext,group_code[0]+"_"+group_code[1], group_code[0]);
						} else {
							Utils.ShowToast(this,"二维码不匹配");
						}
					}catch (Exception e){
						e.printStackTrace();
						Utils.ShowToast(this,"激活失败,请重新扫码");
					}
					break;
			}
		}
	}


	/**
	 * Sends the activation only when the network check passes and the progress dialog is shown;
	 * the handler is passed along with the request.
	 */
	private void activateFamily(Context context, String authurl, String code){
		if (checkNetwork()) {
			showNetDialog();
			RequestService.activateFamily(Activity_QinziClass.this, context, authurl,code, handler);
		}
	}

	private void codeDialog(String content){
		final Dialog dialog = new Dialog(this,R.style.custom_dialog);
		// Dimming and blurring behind the dialog are turned off.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_source, null);

		TextView content_text = (TextView) layout.findViewById(R.id.content);
		content_text.setText(content);


		Button b_delete = (Button) layout.findViewById(R.id.btn_sure);
		Button b_cancel = (Button) layout.findViewById(R.id.btn_cancle);

		dialog.setContentView(layout);
		dialog.show();

		// The cancel button is hidden, leaving one acknowledge button that dismisses, as does a
		// tap on the root layout.
		b_cancel.setVisibility(View.GONE);
		b_delete.setText("我知道了");

		b_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		layout.findViewById(R.id.root_rl).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// swallow clicks on the content so they do not reach the dismissing root
		layout.findViewById(R.id.content_rl).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; skipping it would leak the receiver past the
		// activity.
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Wraps an HTML body with a style that makes images full width and removes margins.
	 */
	private String getHtmlData(String bodyHTML) {
		String head = "<head>"
				+ "<style>img{max-width: 100%; width:100%; height:auto;}"
				+ "*{margin:0px;}</style>"
				+ "</head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}

	/**
	 * Pages are built up front and kept in mListViews. instantiateItem attaches the stored view
	 * and returns the view itself as the key, which isViewFromObject compares by identity.
	 * destroyItem only detaches the view, so its state survives being added again.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returns null, so no pager state is saved for restoring.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Renders material rows from the list it was built with. getItem returns the position, not the
	 * material. Being Serializable lets it be stored in a Bundle as a value.
	 */
	public class YanshenAdapter extends BaseAdapter implements Serializable{
		List<MaterialStruct.DataBean.ListBean> materials;
		YanshenAdapter adapter;
        YanshenAdapter( List<MaterialStruct.DataBean.ListBean> materials){
			this.materials = materials;
			// Keeps a reference to itself because inside the row's anonymous click listener "this"
			// would be the listener, not the adapter.
			adapter = YanshenAdapter.this;
		}
		@Override
		public int getCount() {
			return materials==null?0:materials.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_huixinexpand_yueduitem, null);
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_login_bg);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_eyes = (TextView) convertView.findViewById(R.id.tv_eyes);
				holder.tv_lauds = (TextView) convertView.findViewById(R.id.tv_lauds);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MaterialStruct.DataBean.ListBean material = materials.get(position);
			holder.tv_eyes.setText(material.getPlayCount()+"");
			holder.tv_lauds.setText(material.getLikeCount()+"");
			holder.tv_title.setText(material.getName());

			ImageLoader.getInstance().displayImage(com.zaldanor.qinziparent.familyExtension.utils.Utils.getNetPath(material.getPic()),
					holder.iv_logo, Utils.displayImageOptions(0), null);

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(mContext,
							Activity_Webview_eggs.class);

					intent.putExtra("materialId",material.getId());
					// Opens the web page with type 2 and records the tap, so a later "webView"
					// like broadcast raises this row's count.
					intent.putExtra("type",2);
					intent.putExtra("title",material.getName());
					intent.putExtra("link",com.zaldanor.qinziparent.familyExtension.utils.Utils.getLinkPath(material.getContent()));
					startActivity(intent);
					setClicked(adapter,materials,position);

				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView iv_logo;
			TextView tv_title;
			TextView tv_eyes;
			TextView tv_lauds;
		}
	}
}
