/*
 * Shows a member list in a pull-to-refresh list with a search and filter header, filled with
 * placeholder MyMember objects. onCreate calls initView, which hands off to scollViewss to set up
 * the list; that then calls update to attach the refresh listener and start a refresh at once. A
 * pull-down resets the paging fields, and getDate rebuilds a ten-item first page. Each scroll to
 * the bottom appends ten more, and Jiazai moves mCurIndex forward until it reaches 100. The level
 * and power labels open a MyPopupwindow whose listener writes the picked entry back into the label
 * and restores the window alpha.
 */
package galmezo.activity;

import MyView.MyPopupwindow;
import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;

import adapter.Fzt_MyMember_Adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.MyMember;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

public class MemberManageActivity extends BaseActivity implements View.OnClickListener{
	private View view_header;
	private PullToRefreshListView fzt_MyMember_pulltoRefresh;
	private ListView listView;
	private Fzt_MyMember_Adapter fzt_MyMember_Adapter;	
	private TextView fzt_myMember_tv_titleName,fzt_myMember_tv_delete,fzt_myMember_tv_level,fzt_myMember_tv_power;
	private LinearLayout fzt_myMember_layout_share;
	private RelativeLayout fzt_myMember_relayout_title,fzt_myMember_relayout_notice;
	private ImageView fzt_myMember_img_imgSerch;
	private EditText fzt_myMember_et__key;
	/**
	 * Order matters in both option lists, because a popup item position is used directly as an
	 * index into them.
	 */
	private List<String> list_level=new ArrayList<String>();
	private List<String> list_power=new ArrayList<String>();
	private MyPopupwindow popupwindow;
	private MyPopupwindow.Listener listener;
	private MyTopMnuePopupwindow popupwindow2;
	private MyTopMnuePopupwindow.Listener listener2;
	/**
	 * True for a pull-down refresh and false for a load-more. Jiazai only advances mCurIndex when
	 * this is false.
	 */
	private boolean mIsStart = true;
	/**
	 * 1 means the next getDate rebuilds the first page. getDate sets it to 2 once that is done, so
	 * later calls append instead.
	 */
	private int first=1;
	/**
	 * Number of items the paging logic treats as loaded, capped at 100 by Jiazai.
	 */
	private int mCurIndex = 0;
	private static final int mLoadDataCount = 10;
	private int page=0;
	private int total=0;
	private List<MyMember> list=new ArrayList<MyMember>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_member);
		initView();
		list_level.add("商家会员");
		list_level.add("金钻会员");
		list_level.add("普通会员");
		list_power.add("1-499");
		list_power.add("500-999");
		list_power.add("1000-4999");
		list_power.add("5000-9999");
		list_power.add("10000-99999");
		list_power.add("10万以上");
		
	}
	private void initView() {			
		fzt_myMember_tv_titleName=(TextView) findViewById(R.id.fzt_myMember_tv_titleName);
		fzt_myMember_layout_share=(LinearLayout) findViewById(R.id.fzt_myMember_layout_share);
		fzt_myMember_relayout_title=(RelativeLayout) findViewById(R.id.fzt_myMember_relayout_title);
		
		// The header is inflated without a parent so it can become a list header. The search,
		// level and power views are looked up inside it, not in the activity layout.
		view_header=LayoutInflater.from(this).inflate(R.layout.fzt_myrember_header, null);//动态加载自定义的头布局
		fzt_MyMember_pulltoRefresh=(PullToRefreshListView) findViewById(R.id.fzt_myMember_pulltoRefresh);
		
		fzt_myMember_img_imgSerch=(ImageView) view_header.findViewById(R.id.fzt_myMember_img_imgSerch);		
		fzt_myMember_et__key=(EditText) view_header.findViewById(R.id.fzt_myMember_et_key);	
		fzt_myMember_tv_power=(TextView) view_header.findViewById(R.id.fzt_myMember_tv_power);		
		fzt_myMember_tv_level=(TextView) view_header.findViewById(R.id.fzt_myMember_tv_level);	
		fzt_myMember_tv_delete=(TextView) findViewById(R.id.fzt_myMember_tv_delete);	
		fzt_myMember_relayout_notice=(RelativeLayout) findViewById(R.id.fzt_myMember_relayout_notice);	
		
		fzt_myMember_tv_delete.setOnClickListener(this);
		fzt_myMember_img_imgSerch.setOnClickListener(this);
		fzt_myMember_tv_level.setOnClickListener(this);
		fzt_myMember_tv_power.setOnClickListener(this);
		fzt_myMember_relayout_title.setOnClickListener(this);
		fzt_myMember_layout_share.setOnClickListener(this);
		fzt_myMember_tv_titleName.setText("会员管理");
		scollViewss();	
	}
	private void scollViewss() {
		// Pull-up is off. Scrolling to the bottom is what triggers onPullUpToRefresh instead.
		fzt_MyMember_pulltoRefresh.setPullLoadEnabled(false);// 禁止上拉刷新
		fzt_MyMember_pulltoRefresh.setScrollLoadEnabled(true);// 滑阶滑动到底部时候，可以加载
		
		listView = fzt_MyMember_pulltoRefresh.getRefreshableView();
		
		mCurIndex=10;
		
		// The header is added before setAdapter, which older platform versions require.
		listView.addHeaderView(view_header);
		//去掉默认分割线
		listView.setDivider(null);
		
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		
		//去掉垂直方向的渐变边缘
		listView.setVerticalFadingEdgeEnabled(false);
		
		// These ten placeholders fill the list until the first refresh clears and rebuilds it.
		for (int i = 1; i < 11; i++) {
			list.add(new MyMember());
	   	}
		fzt_MyMember_Adapter=new Fzt_MyMember_Adapter(this, list);
		listView.setAdapter(fzt_MyMember_Adapter);
		update();
	}
	private void update() {
		// 更新数据
		// 设置监听 PullRefreshListView <请注意此处为PullRefreshListView，这个是支持上下拉动的ListView>
		fzt_MyMember_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(	PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新执行的方法
				mIsStart = true;
				first=1;
				page = 0;		
				// Resets to 10 to match the size of the rebuilt first page.
				mCurIndex = 10; 
				getDate();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载执行的方法				
				mIsStart = false;
				page++;				
				getDate();
			}
		});
		
		/** 设置lastupdate */
		PullDowntools.setLastUpdateTime(fzt_MyMember_pulltoRefresh);

		/** 马上进入刷新状态 */
		fzt_MyMember_pulltoRefresh.doPullRefreshing(true,500);
	}

	private void getDate() {
		// Only the first call after a pull-down takes this branch. Every later scroll-to-bottom
		// load goes to the else branch.
		if(first==1){
			//清空第一页
			list.clear();
			
			//模拟数据
			for(int i=0;i<10;i++){
				list.add(new MyMember());
			}
			
			fzt_MyMember_Adapter.notifyDataSetChanged();
			listView.setVerticalScrollBarEnabled(true);
			fzt_MyMember_pulltoRefresh.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			
			// Both pull states are ended so the header and footer indicators stop, whichever one
			// started the load.
			fzt_MyMember_pulltoRefresh.onPullDownRefreshComplete();//刷新完成
			fzt_MyMember_pulltoRefresh.onPullUpRefreshComplete();//刷新完成
			// The more-data flag is set from the list size, so load-more stays enabled while fewer
			// than 100 items are held.
			if(list.size()>=100){
				fzt_MyMember_pulltoRefresh.setHasMoreData(false);
				//设置最后更新时间
				PullDowntools.setLastUpdateTime(fzt_MyMember_pulltoRefresh);
			}else{
				fzt_MyMember_pulltoRefresh.setHasMoreData(true);
			}
			first=2;
		}else{
			//模拟加载数据
			for(int i=0;i<10;i++){
				list.add(new MyMember());
			}
			
			Jiazai(fzt_MyMember_Adapter, mCurIndex, list);
		}
	}
	/**
	 * 加载数据，供初始化和滑动到底部加载更多调用
	 * @param adapter　
	 * @param curIndex　当前索引，和mLoadDataCount一块使用可用于与服务器约定分段取数据
	 * @param dataArray　传入拿到的数据
	 */
	private void Jiazai(Fzt_MyMember_Adapter adapter, int curIndex,List<MyMember> dataArray) {
		boolean allLoaded = true;
		if (!mIsStart) {
			// Example: mCurIndex goes 10, 20 and so on up to 90. At 90, 90 + 10 >= 100, so it is
			// pinned to 100 and the flag becomes false. The ten items getDate just added are still
			// shown.
			if (curIndex + mLoadDataCount >= 100) {// 模拟加载达100条数据时,不再加载数据
				mCurIndex = 100;
				allLoaded = false;
			} else {
				mCurIndex += mLoadDataCount;
			}
		}
		adapter.notifyDataSetChanged();
		fzt_MyMember_pulltoRefresh.onPullDownRefreshComplete();//刷新完成
		fzt_MyMember_pulltoRefresh.onPullUpRefreshComplete();//刷新完成
		// Despite its name, allLoaded true means more data remains and load-more stays active.
		fzt_MyMember_pulltoRefresh.setHasMoreData(allLoaded);
		//设置最后更新时间
		PullDowntools.setLastUpdateTime(fzt_MyMember_pulltoRefresh);
	}

	private void initListItem(List<String> list2, String mesage, int states) {
		
		// The listener is built first because the popup constructor takes it.
		setPopupWindowListener(states);
		// 丢弃旧的弹窗引用
		if (popupwindow != null)
			popupwindow = null;
		// Both popups are anchored to the level label, whichever list is shown.
		popupwindow = new MyPopupwindow(MemberManageActivity.this, list2, mesage, listener, fzt_myMember_tv_level, 2);
		// 设置透明度
		backgroundAlpha(0.3f);

	}

	// 设置屏幕透明状态
	public void backgroundAlpha(float bgAlpha) {//1为不透明，0为全透明
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
        lp.alpha = bgAlpha;  
        getWindow().setAttributes(lp);		
	}

	private void setPopupWindowListener(final int states) {
		if (listener != null)
			listener = null;
		listener = new MyPopupwindow.Listener() {
			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1f);
			}
			@Override
			public void onItemClickListener(int position) {
				// States 1 picks from list_level. Any other value picks from list_power, so
				// position must fall within that list.
				if (states == 1) {
					fzt_myMember_tv_level.setText(list_level.get(position));
				} else {
					fzt_myMember_tv_power.setText(list_power.get(position));
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Every click plays the bg_alpha animation on the tapped view before the click is handled.
		AnimationUtils au1=new AnimationUtils();
		v.startAnimation(au1.loadAnimation(MemberManageActivity.this, R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id.fzt_myMember_tv_delete:
			fzt_myMember_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_myMember_tv_level:
			initListItem(list_level,"请选择会员等级",1);
			break;
		case R.id.fzt_myMember_tv_power:
			initListItem(list_power,"请选择消费能力",2);
			break;
		case R.id.fzt_myMember_relayout_title:
			// Tapping the title bar closes this screen.
			finish();
			break;
		case R.id.fzt_myMember_layout_share:
			// The share menu is delegated to MenuePopinow and anchored on the title bar.
			MenuePopinow.pop(MemberManageActivity.this, fzt_myMember_relayout_title, popupwindow2, listener2);
			break;
		default:
			break;
		}
	}

}
