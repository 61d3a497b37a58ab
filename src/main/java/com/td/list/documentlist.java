/*
 * Shows one kind of document list in a pull-to-refresh ListView or GridView. The kind comes from
 * the "ftype" intent extra, and the session and server base come from the "login" preferences.
 * Getlist fetches the first page through getJSONArray1 or getJSONArray2, stores it in one of five
 * LinkedList fields and binds ListAdapter1 (document rows) or ListAdapter2 (agent and waitPiyue
 * rows) to whichever view onResume made visible. Further pages come from the more button or a
 * scroll to the end, through loadMore1/getMore1 or the MoreTask classes, each sending the current
 * row count as the offset and appending rows. A pull to refresh in list mode runs GetDataTask,
 * which sends the newest row's id, puts the returned rows at the top and reports their count in a
 * toast. Background threads hand list changes back through handler, and the nomoredata flags,
 * isLoadingMore and newsnum carry state between these paths.
 */
package com.td.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshGridView;
import com.td.lib.PullToRefreshListView;
import com.td.model.DocTabConfigInfo;
import com.td.view.documentview;
import com.td.view.documentview2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own scroll listener: onScroll records the last visible position, and
 * onScrollStateChanged starts a page load when that position reaches the adapter's count.
 */
@SuppressLint("NewApi")
public class documentlist extends BaseActivity implements AbsListView.OnScrollListener{
	
	private ImageView loadinggif;
	private AnimationDrawable anim;	
	private LinearLayout layout,nodata_layout;
	private ImageView moreImg,moreImg2;
	private TextView moretext;
	private TextView titleText;
	private RadioGroup radioGroup;
	private LinkedList<Map<String, Object>> mListItems_todo=new LinkedList<Map<String,Object>>();
	private LinkedList<Map<String, Object>> mListItems_over=new LinkedList<Map<String,Object>>();
	/**
	 * Holds the rows of both agent and waitPiyue, as maps keyed q_id, read_flag, subject,
	 * send_time, from_name, has_attachment, subject_color, from_user_id and detail_url, which
	 * ListAdapter2 shows.
	 */
	private LinkedList<Map<String, Object>> mListItems_agent=new LinkedList<Map<String,Object>>();
	//已阅文件的数据
	private LinkedList<Map<String, Object>> mListItems_alreadyread=new LinkedList<Map<String,Object>>();
	//已签收文件的数据
	private LinkedList<Map<String, Object>> mListItems_alreadysign=new LinkedList<Map<String,Object>>();

	private HttpRequest httprequest;
	private PullToRefreshListView mListView;
	private ListView actualListView;
	private GridView actualGridView;
	/**
	 * Each adapter wraps the list object it was built with, so rows appended to that list appear
	 * after notifyDataSetChanged; Getlist's onPostExecute builds a fresh adapter whenever the list
	 * it loaded holds rows.
	 */
	private ListAdapter1 todo_adapter,over_adapter,alreadyread_adapter,alreadysign_adapter;
	private ListAdapter2 agent_adapter;
	private String  Uid,OaUrl,Psession,webVersion,weburl_todo,weburl_over,weburl_agent,weburl_alreadyread,weburl_alreadysign,weburl_waitPiyue;
	
	/**
	 * moreview is the inflated "more" bar: the ListView footer in list mode, and the extra last
	 * cell that ListAdapter1 returns in grid mode; morebutton and loadingLayout inside it swap
	 * visibility while a page loads.
	 */
	private View moreview;
	private RelativeLayout morebutton;
	private RelativeLayout loadingLayout;
	/**
	 * Set once ListorGrid_addView has added moreview as a ListView footer, so later Getlist runs
	 * do not add it a second time.
	 */
	private boolean hadMoreview=false;
	private boolean todo_nomoredata =false;
	private boolean over_nomoredata =false;
	private boolean agent_nomoredata =false;
	/**
	 * Count of rows returned by the last refresh; getRefresh1 and getRefresh2 set it on the
	 * background thread, and showtoast prints it and then resets it to 0. Being static, it is
	 * shared by every instance of this activity.
	 */
	private static int newsnum=0;
	/**
	 * Built in onCreate on the UI thread, so runnables posted to it from the loading threads run
	 * on the UI thread in the order they were posted.
	 */
	private Handler handler;

	/**
	 * Loads the next page of the todo, over or alreadysign list through getMore1 on a thread of its
	 * own, then brings the more button back on the UI thread. The button runs it, and the scroll to
	 * the footer posts it.
	 */
	private final Runnable loadMore1 = new Runnable() {
		// run() itself only starts a thread, so it can be called straight from the button's click
		// handler on the UI thread, or be posted with a delay from onScrollStateChanged.
		public void run() {
			new Thread(new Runnable() {
				public void run() {
					try {
						getMore1(OaUrl+(ftype.equals("todo")?weburl_todo:ftype.equals("over")?weburl_over:weburl_alreadysign),ftype);
					} catch (Exception e) {
						// An exception from getMore1 stops it before it posts its rows, so nothing
						// is appended; the post below still runs.
						e.printStackTrace();
					}
					// Runs whether or not getMore1 succeeded, so the more button comes back even
					// after a failed page or a "NOMOREDATA" answer.
					handler.post(new Runnable() {
						public void run() {
							morebutton.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
						}
					});
				}
			}).start();
		}
	};
	private int lastVisibleIndex;//ListView滑动到的最后一行数据。
	
	private String ftype="todo";//文件列表的类型====todo 待办  over 已办  agent 待收签文件
	
	/**
	 * Saved under IsGridView; onCreate forces it to false for agent, waitPiyue, alreadyread and
	 * alreadysign, so those types start in list mode.
	 */
	private boolean isGridView=false;
	/**
	 * When true, each row of a first page, a refresh, or a getMore1 or toJson1 page must carry a
	 * "tabconfig" array, or getJSONArray throws; its key/value pairs are turned into
	 * DocTabConfigInfo objects.
	 */
	private boolean isMoreThan1102;
	
	//以下是GGridview相关的
	private SharedPreferences Shared;
	private SharedPreferences.Editor Editor;
	private PullToRefreshGridView mGridView;
	private ImageView mTopImageView;
	/**
	 * Screen density from the display metrics; showtoast multiplies 50 by it to get the toast's
	 * top offset, e.g. a density of 1.5 gives 75 pixels.
	 */
	private float density;
	// load more
		private boolean isLoadingMore = false;
		private int mCount = 0;

		private String tag="s";
		/**
		 * Reads the session, server base and saved display mode, then sets the title and mode
		 * according to ftype. It then finds the views and starts the first load with Getlist; the
		 * list and grid views themselves are wired later, in onResume.
		 */
		@SuppressLint("NewApi")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.documentlist);
			
			//读取数据
			Shared=getSharedPreferences("login", MODE_PRIVATE);
			Editor=Shared.edit();
			// The same preferences file later stores IsGridView through Editor, in gridView and
			// listView.
			OaUrl=Shared.getString("OaUrl", "");
			Psession=Shared.getString("Psession", "");
			Uid=Shared.getString("UID", "");
			webVersion=Shared.getString("Web_version", "");
			isGridView=Shared.getBoolean("IsGridView", false);
			isMoreThan1102=(Shared.getBoolean("isMoreThan1102", false));
			weburl_todo=getResources().getString(R.string.url_document_todo);
			weburl_over=getResources().getString(R.string.url_document_over);
			weburl_agent=getResources().getString(R.string.url_document_agent);
			weburl_alreadyread=getResources().getString(R.string.url_document_alreadyread);
			weburl_alreadysign=getResources().getString(R.string.url_document_alreadysign);
			weburl_waitPiyue = getString(R.string.url_document_wait_piyue);
			//获取类型
			ftype= getIntent().getStringExtra("ftype");
			
			radioGroup=(RadioGroup)this.findViewById(R.id.radioGroup2);
			titleText=(TextView) this.findViewById(R.id.titleView);
			// The intent must carry ftype, because these checks call ftype.equals, which throws on
			// null. Each type gets its title here, and agent, waitPiyue, alreadyread and
			// alreadysign also force list mode and hide the radio group that switches between list
			// and grid.
			if (ftype.equals("todo")) {
				titleText.setText("待办");
			}else if (ftype.equals("over")) {
				titleText.setText("已办");
			}else if (ftype.equals("agent")) {
				titleText.setText("待签收");
				isGridView=false;
				radioGroup.setVisibility(View.GONE);
			} else if("waitPiyue".equals(ftype)){
				isGridView=false;
				radioGroup.setVisibility(View.GONE);
				titleText.setText(getString(R.string.doc_wait_piyue_text));
			}
			else if (ftype.equals("alreadyread")) {
				titleText.setText("已阅");
				isGridView=false;
				radioGroup.setVisibility(View.GONE);
			}else if (ftype.equals("alreadysign")) {
				titleText.setText("已签收");
				isGridView=false;
				radioGroup.setVisibility(View.GONE);
			}
			layout=(LinearLayout)this.findViewById(R.id.linearLayout1);
			loadinggif=(ImageView)this.findViewById(R.id.imageView2);
			nodata_layout=(LinearLayout)this.findViewById(R.id.nodata_layout);
			// Inflated once with no parent; this single view object is reused as the footer, or as
			// the grid's last cell (see ListAdapter1).
			moreview=this.getLayoutInflater().inflate(R.layout.morebar, null);	
			morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
			moreImg=(ImageView) moreview.findViewById(R.id.img);
			moreImg2=(ImageView) moreview.findViewById(R.id.img2);
			moretext=(TextView)moreview.findViewById(R.id.textView1);
			loadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
			mListView=(PullToRefreshListView) this.findViewById(R.id.documentlist);
			mGridView=(PullToRefreshGridView) this.findViewById(R.id.myGridView);
			
			mTopImageView=(ImageView) findViewById(R.id.btn_backtotop);
			
			httprequest=new HttpRequest();
			anim=new AnimationDrawable();
			loadinggif.setVisibility(View.VISIBLE);
			handler=new Handler();
			
			//监听底部更多按钮的点击事件
			morebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// alreadyread, agent and waitPiyue pages come from AsyncTasks that set
					// isLoadingMore, matching the path their scroll loading takes.
					if (ftype.equals("alreadyread")) {
						isLoadingMore=true;
						new MoreTask1().execute();
					}else if (ftype.equals("agent")) {
						isLoadingMore=true;
						new MoreTask2().execute();
					}else if ("waitPiyue".equals(ftype)) {
						isLoadingMore=true;
						new WaitPiyueMoreTask().execute();
					}else {
						// todo, over and alreadysign load their next page through getMore1 on a
						// thread of its own, as their scroll loading does; the button is hidden
						// until it ends.
						morebutton.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.VISIBLE);
						loadMore1.run();
					}
					
						
				}
			});
			
			//读取进度条的动画
		     anim=(AnimationDrawable) loadinggif.getBackground();
			// The loading image's background is a frame animation; it is stopped and then started
			// so that it runs from the beginning while Getlist works, and Getlist's onPostExecute
			// stops it and hides layout.
			anim.stop();
			anim.start();

			//加载数据
			new Getlist().execute();
			
			
			DisplayMetrics dm=new DisplayMetrics();
			density=getResources().getDisplayMetrics().density;
		}//onCreate()...
		
		private class Getlist extends AsyncTask<Void, Void, String>{
			
			@Override
			protected String doInBackground(Void... params) {
				mCount = 0;
				if (ftype.equals("todo")) {
					try {
						// A "NODATA" answer comes back as an empty list; any exception clears the
						// current list instead, so that onPostExecute shows the no-data layout.
						mListItems_todo=getJSONArray1(OaUrl+weburl_todo,ftype);//type
					} catch (Exception e) {
						e.printStackTrace();
						mListItems_todo.clear();
					}
				}else if (ftype.equals("over")) {
					try {
						mListItems_over=getJSONArray1(OaUrl+weburl_over,ftype);//type
					} catch (Exception e) {
						e.printStackTrace();
						mListItems_over.clear();
					}
				}
				else if (ftype.equals("alreadyread")) {
					try {
						mListItems_alreadyread=getJSONArray1(OaUrl+weburl_alreadyread,ftype);//type
					} catch (Exception e) {
						e.printStackTrace();
						mListItems_alreadyread.clear();
					}
				}
				else if (ftype.equals("alreadysign")) {
					try {
						mListItems_alreadysign=getJSONArray1(OaUrl+weburl_alreadysign,ftype);//type
					} catch (Exception e) {
						e.printStackTrace();
						mListItems_alreadysign.clear();
					}
				} else if("waitPiyue".equals(ftype)){
					try {
						// waitPiyue rows share mListItems_agent and its parser with agent; only
						// the URL differs.
						mListItems_agent = getJSONArray2(OaUrl + weburl_waitPiyue, ftype);
					} catch (Exception e) {
						e.printStackTrace();
						mListItems_agent.clear();
					}
					
				} else {
					try {
						mListItems_agent = getJSONArray2(OaUrl
								+ weburl_agent, ftype);
					} catch (Exception e) {
						e.printStackTrace();
						mListItems_agent.clear();
					}
				}

				return "OK";
			}
			
			@SuppressWarnings("rawtypes")
			@Override
			protected void onPostExecute(String result) {

				// Runs on the UI thread: it ends the loading animation and the pull-to-refresh
				// state, then picks what to show from the row count.
				anim.stop();
				layout.setVisibility(View.GONE);
				//停止刷新动画
				if (isGridView) {
					mGridView.onRefreshComplete();
				}else {
					mListView.onRefreshComplete();
				}
				
				try {
						if (ftype.equals("todo")) {
							if (mListItems_todo.size()==0) {
								ListorGrid_setVisibility(View.GONE);
								nodata_layout.setVisibility(View.VISIBLE);
								mTopImageView.setVisibility(View.GONE);
							}else if (mListItems_todo.size()<10) {
								todo_adapter=new ListAdapter1(getApplicationContext(), mListItems_todo);
								ListorGrid_setAdapter( todo_adapter);
								mTopImageView.setVisibility(View.GONE);
							}else {
						
							// The footer decision looks at the other lists' flags and sizes, not
							// at the current list's. When either of those flags is set, it instead
							// re-attaches this activity as the scroll listener and resets
							// moretext, which a "NOMOREDATA" answer had changed.
							if (!over_nomoredata && !agent_nomoredata) {
								if (mListItems_over.size()<10||mListItems_agent.size()<10) {
									//加载更多的按钮
									ListorGrid_addView(moreview);
								}
							}else {
								//恢复滚动监听，添加moretext提示
								ListorGrid_setOnScrollListener_this();
								moretext.setText(R.string.lookmorecontent);
							}
								ListorGrid_setVisibility(View.VISIBLE);
								nodata_layout.setVisibility(View.GONE);
								todo_adapter=new ListAdapter1(getApplicationContext(), mListItems_todo);
								ListorGrid_setAdapter( todo_adapter);
							}
						} else if (ftype.equals("over")) {
							if (mListItems_over.size() == 0) {
								ListorGrid_setVisibility(View.GONE);
								nodata_layout.setVisibility(View.VISIBLE);
								mTopImageView.setVisibility(View.GONE);
							} else if (mListItems_over.size() < 10) {
								over_adapter = new ListAdapter1(
										getApplicationContext(),
										mListItems_over);
								ListorGrid_setAdapter(over_adapter);
								mTopImageView.setVisibility(View.GONE);
							} else {

								if (!todo_nomoredata && !agent_nomoredata) {
									if (mListItems_todo.size() < 10||mListItems_agent.size() < 10) {
										// 加载更多的按钮
										ListorGrid_addView(moreview);
									}
								} else {
									// 恢复滚动监听，添加moretext提示
									ListorGrid_setOnScrollListener_this();
									moretext.setText(R.string.lookmorecontent);
								}
								ListorGrid_setVisibility(View.VISIBLE);
								nodata_layout.setVisibility(View.GONE);
								over_adapter = new ListAdapter1(
										getApplicationContext(),
										mListItems_over);
								ListorGrid_setAdapter(over_adapter);
							}
						}
					else if (ftype.equals("alreadyread")) {
						
						if (mListItems_alreadyread.size()==0) {
							ListorGrid_setVisibility(View.GONE);
							nodata_layout.setVisibility(View.VISIBLE);
							mTopImageView.setVisibility(View.GONE);
						}else if (mListItems_alreadyread.size()<10) {
							alreadyread_adapter=new ListAdapter1(getApplicationContext(), mListItems_alreadyread);
							ListorGrid_setAdapter( alreadyread_adapter);
							mTopImageView.setVisibility(View.GONE);
						}else {
						
							if (!todo_nomoredata && !agent_nomoredata) {
								if (mListItems_todo.size()<10||mListItems_agent.size()<10) {
									//加载更多的按钮
									ListorGrid_addView(moreview);
								}
							}else {
								//恢复滚动监听，添加moretext提示
								ListorGrid_setOnScrollListener_this();
								moretext.setText(R.string.lookmorecontent);
							}
							ListorGrid_setVisibility(View.VISIBLE);
								nodata_layout.setVisibility(View.GONE);
								alreadyread_adapter=new ListAdapter1(getApplicationContext(), mListItems_alreadyread);
								ListorGrid_setAdapter( alreadyread_adapter);
							}
					}else if (ftype.equals("alreadysign")) {
						
						if (mListItems_alreadysign.size()==0) {
							ListorGrid_setVisibility(View.GONE);
							nodata_layout.setVisibility(View.VISIBLE);
							mTopImageView.setVisibility(View.GONE);
						}else if (mListItems_alreadysign.size()<10) {
							alreadysign_adapter=new ListAdapter1(getApplicationContext(), mListItems_alreadysign);
							ListorGrid_setAdapter( alreadysign_adapter);
							mTopImageView.setVisibility(View.GONE);
						}else {
						
							if (!todo_nomoredata && !agent_nomoredata) {
								if (mListItems_todo.size()<10||mListItems_agent.size()<10) {
									//加载更多的按钮
									ListorGrid_addView(moreview);
								}
							}else {
								//恢复滚动监听，添加moretext提示
								ListorGrid_setOnScrollListener_this();
								moretext.setText(R.string.lookmorecontent);
							}
							ListorGrid_setVisibility(View.VISIBLE);
								nodata_layout.setVisibility(View.GONE);
								alreadysign_adapter=new ListAdapter1(getApplicationContext(), mListItems_alreadysign);
								ListorGrid_setAdapter( alreadysign_adapter);
							}
					} else {
						
					// This last branch covers agent, waitPiyue and any other ftype, and binds
					// ListAdapter2 to mListItems_agent.
					if (mListItems_agent.size()==0) {
						ListorGrid_setVisibility(View.GONE);
						nodata_layout.setVisibility(View.VISIBLE);
						mTopImageView.setVisibility(View.GONE);
					}else if (mListItems_agent.size()<10) {
						agent_adapter=new ListAdapter2(getApplicationContext(), mListItems_agent);
						ListorGrid_setAdapter( agent_adapter);
						mTopImageView.setVisibility(View.GONE);
					}else {
					
						if (!over_nomoredata && !todo_nomoredata) {
							if (mListItems_over.size()<10||mListItems_todo.size()<10) {
								//加载更多的按钮
								ListorGrid_addView(moreview);
							}
						}else {
							//恢复滚动监听，添加moretext提示
							ListorGrid_setOnScrollListener_this();
							moretext.setText(R.string.lookmorecontent);
						}
						ListorGrid_setVisibility(View.VISIBLE);
							nodata_layout.setVisibility(View.GONE);
							agent_adapter=new ListAdapter2(getApplicationContext(), mListItems_agent);
							ListorGrid_setAdapter( agent_adapter);
						}
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				super.onPostExecute(result);
			}
		}//Getlist()...

	/**
	 * Makes the list or the grid visible according to isGridView, checks the matching radio
	 * button, and wires the back-to-top, refresh, item click and scroll listeners; gridView and
	 * listView call it again to switch modes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isGridView) {

			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);

			radioGroup.check(R.id.radioGrid);

			mGridView.setBackToTopView(mTopImageView);
			actualGridView = mGridView.getRefreshableView();
			// In grid mode a pull reloads the whole first page through Getlist; in list mode it
			// runs GetDataTask, which only adds newer rows at the top.
			mGridView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
						@Override
						public void onRefresh() {
							new Getlist().execute();
						}
					});
			// The display size is only logged.
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			System.out.println("当前手机的屏幕大小为；；；；" + width + "X" + height);
		}

		else {
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			radioGroup.check(R.id.radioList);

			mListView.setBackToTopView(mTopImageView);
			actualListView = mListView.getRefreshableView();
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new GetDataTask().execute();
				}
			});

		}
		// actualGridView or actualListView was fetched above in the same mode, so these listeners
		// go to the view that is now visible.
		if (isGridView) {
			actualGridView.setOnItemClickListener(new ClickEvent());
			actualGridView.setOnScrollListener(this);
		} else {
			actualListView.setOnItemClickListener(new ClickEvent());
			actualListView.setOnScrollListener(this);
			actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}
	/**
	 * Saves grid mode under IsGridView, which onCreate reads on the next start, and calls onResume
	 * to show the grid and attach its listeners.
	 */
	public void gridView(View v) {
		isGridView = true;
		Editor.putBoolean("IsGridView", true);
		Editor.commit();
		onResume();
	}

	/**
	 * Saves list mode under IsGridView and calls onResume to show the list and attach its
	 * listeners.
	 */
	public void listView(View v) {
		isGridView = false;
		Editor.putBoolean("IsGridView", false);
		Editor.commit();
		onResume();
	}
	
	
	//gridview 和listview 共同操作的方法
	public void ListorGrid_setOnScrollListener_this(){
		// The ListorGrid_ helpers send each call to actualGridView or actualListView according to
		// isGridView, so onResume must have fetched that view first.
		if (isGridView) {
			actualGridView.setOnScrollListener(documentlist.this);
		} else {
			actualListView.setOnScrollListener(documentlist.this);
		}
	}
	/**
	 * Called when a "NOMOREDATA" answer arrives, so that scrolling to the end no longer starts
	 * page loads.
	 */
	public void ListorGrid_setOnScrollListener_null(){
		if (isGridView) {
			actualGridView.setOnScrollListener(null);
		} else {
			actualListView.setOnScrollListener(null);
		}
	}
	public void ListorGrid_setVisibility(int i){
		if (isGridView) {
			actualGridView.setVisibility(i);
		} else {
			actualListView.setVisibility(i);
		}
	}
	public void ListorGrid_setAdapter(BaseAdapter ada){
		if (isGridView) {
			actualGridView.setAdapter(ada);
		} else {
			actualListView.setAdapter(ada);
		}
	}
	/**
	 * Adds moreview as a ListView footer only once; in grid mode it adds nothing, because
	 * ListAdapter1 returns moreview itself as an extra last cell.
	 */
	public void ListorGrid_addView(View v){
		if (!isGridView&&!hadMoreview) {
			actualListView.addFooterView(moreview);
			actualListView.setFooterDividersEnabled(false);
			hadMoreview=true;
		}
	}
	
	//解析JSON数据 1
		@SuppressWarnings("unchecked")
		private void  toJson1(String jsonstr) throws JSONException{
			// Parses a MoreTask1 page and appends each row to the list named by ftype, notifying
			// alreadyread_adapter after each row. On "NOMOREDATA" it first turns off scroll
			// loading and the more bar, and sets over_nomoredata.
			if (jsonstr.equals("\"NOMOREDATA\"")) {				
				//没有更多的数据
				ListorGrid_setOnScrollListener_null();
				moreview.setOnClickListener(null);
				moretext.setText(R.string.all_been_loaded);
				over_nomoredata =true;	
			}
			// After a "NOMOREDATA" answer, the JSONArray constructor throws on that quoted string
			// and MoreTask1 catches the exception, so no rows are added.
			JSONArray jArray=new JSONArray(jsonstr);
			int count=jArray.length();
			//将json数据解析
			for (int i = 0; i < count; i++) {
				JSONObject object=jArray.getJSONObject(i);		
					// getString throws JSONException when a key is missing, so an incomplete row
					// ends the page, and the rows before it stay appended.
					String q_id=object.getString("q_id");
					String doc_title=object.getString("doc_title");
					String type=object.getString("type");
					String detail_url=object.getString("detail_url");
					@SuppressWarnings("rawtypes")
					List config = new ArrayList<DocTabConfigInfo>();
					if (isMoreThan1102) {
						DocTabConfigInfo tabconfig;
						JSONArray array = object.getJSONArray("tabconfig");
						for (int j = 0; j < array.length(); j++) {
							tabconfig=new DocTabConfigInfo();
							JSONObject obj2 = array.getJSONObject(j);
							String key=obj2.getString("key");
							String value=obj2.getString("value");
							tabconfig.setKey(key);
							tabconfig.setValue(value);
							config.add(tabconfig);
						}
					}
					Map<String, Object> map1=new HashMap<String, Object>();
					map1.put("q_id", q_id);
					map1.put("doc_title", doc_title);
					map1.put("type", type);
					map1.put("detail_url", detail_url);
					if(ftype.equals("todo"))
					{
						mListItems_todo.add(map1);
					}else if (ftype.equals("alreadyread")) {
						map1.put("tabconfig", config);
						mListItems_alreadyread.add(map1);
					}else if (ftype.equals("alreadysign")) {
						mListItems_alreadysign.add(map1);
					}
					else {
						mListItems_over.add(map1);
					}
					alreadyread_adapter.notifyDataSetChanged();
					
			}//for()...
		}
		
		
		//解析JSON数据 2
		private void  toJson2(String jsonstr) throws JSONException{
			if (jsonstr.equals("\"NOMOREDATA\"")) {				
				//没有更多的数据
				ListorGrid_setOnScrollListener_null();
				moreview.setOnClickListener(null);
				moretext.setText(R.string.all_been_loaded);
				agent_nomoredata =true;	
			}
			// As in toJson1, a "NOMOREDATA" string makes this constructor throw, and the calling
			// task catches it.
			JSONArray jArray=new JSONArray(jsonstr);
			int count=jArray.length();
			//将json数据解析
			for (int i = 0; i < count; i++) {
				JSONObject object=jArray.getJSONObject(i);
				
					String q_id=object.getString("q_id");
					String read_flag=object.getString("read_flag");
					String subject=object.getString("subject");
					String send_time=object.getString("send_time");
					String from_name=object.getString("from_name");
					String has_attachment=object.getString("has_attachment");
					String subject_color=object.getString("subject_color");
					String from_user_id=object.getString("from_user_id");
					String detail_url=object.getString("detail_url");

					Map<String, Object> map2=new HashMap<String, Object>();
					map2.put("q_id", q_id);
					map2.put("read_flag", read_flag);
					map2.put("subject", subject);
					map2.put("send_time", send_time);
					map2.put("from_name", from_name);
					map2.put("has_attachment", has_attachment);
					map2.put("subject_color", subject_color);
					map2.put("from_user_id", from_user_id);
					map2.put("detail_url", detail_url);
					if(ftype.equals("todo"))
					{
						mListItems_todo.add(map2);
					}else if (ftype.equals("over")) {
						mListItems_over.add(map2);
					}
					else {
						mListItems_agent.add(map2);
					}
					
			}//for()...
			agent_adapter.notifyDataSetChanged();
		}


	/**
	 * Runs on loadMore1's background thread: it requests the page after the rows already held,
	 * parses it into moreItems off the UI thread, and posts the append and the adapter notify to
	 * handler.
	 */
	@SuppressWarnings("unchecked")
	public void getMore1(String url,String category) throws Exception{
		String jstr = null;
		if (category.equals("todo")) {
			// The offset is the current row count as text, e.g. 20 held rows send "20", so the
			// next page starts after them; the third argument is "document_todo", "document_over"
			// or empty, depending on category.
			jstr = httprequest.getDataMore(url, Psession,"document_todo",String.valueOf(mListItems_todo.size()));
		}else if (category.equals("alreadyread")) {
			jstr = httprequest.getDataMore(url, Psession,"",String.valueOf(mListItems_alreadyread.size()));
		}else if (category.equals("alreadysign")) {
			jstr = httprequest.getDataMore(url, Psession,"",String.valueOf(mListItems_alreadysign.size()));
		}
		else{
			jstr = httprequest.getDataMore(url, Psession, "document_over",String.valueOf(mListItems_over.size()));
		}
		if (jstr.equals("\"NOMOREDATA\"")) {
			handler.post(new Runnable() {
				public void run() {
					if (category.equals("todo")) {
						//没有更多的数据
						ListorGrid_setOnScrollListener_null();				
						moreview.setOnClickListener(null);
						moretext.setText(R.string.all_been_loaded);
						todo_nomoredata=true;
					}else if (category.equals("over")) {
						//没有更多的数据
						ListorGrid_setOnScrollListener_null();			
						moreview.setOnClickListener(null);
						moretext.setText(R.string.all_been_loaded);
						over_nomoredata=true;
					}
				}
			});
		}
		// Filled off the UI thread, so the list an adapter reads is changed only by the runnable
		// posted below.
		final LinkedList<Map<String, Object>> moreItems=new LinkedList<Map<String, Object>>();
		JSONArray array=new JSONArray(jstr);
		int count=array.length();
		for (int i = 0; i < count; i++) {
			JSONObject object=array.getJSONObject(i);

			String q_id=object.getString("q_id");
			String doc_title=object.getString("doc_title");
			String type=object.getString("type");
			String detail_url=object.getString("detail_url");
			@SuppressWarnings("rawtypes")
			List config = new ArrayList<DocTabConfigInfo>();
			if (isMoreThan1102) {
				DocTabConfigInfo tabconfig;
				JSONArray array2 = object.getJSONArray("tabconfig");
				for (int j = 0; j < array2.length(); j++) {
					tabconfig=new DocTabConfigInfo();
					JSONObject obj2 = array2.getJSONObject(j);
					String key=obj2.getString("key");
					String value=obj2.getString("value");
					tabconfig.setKey(key);
					tabconfig.setValue(value);
					config.add(tabconfig);
				}
			}
			
			Map<String, Object> map1=new HashMap<String, Object>();
			map1.put("q_id", q_id);
			map1.put("doc_title", doc_title);
			map1.put("type", type);
			map1.put("detail_url", detail_url);
			map1.put("tabconfig", config);	
			if (category.equals("alreadyread")) {
				// alreadyread rows keep fresh_id, which getRefresh1 sends as the newest id for
				// that list; optString gives "" when the key is absent.
				map1.put("fresh_id", object.optString("fresh_id"));
			}
			moreItems.add(map1);
		}
		// The shown list grows on the UI thread, where its adapter reads it.
		handler.post(new Runnable() {
			public void run() {
				if (category.equals("todo")) {
					mListItems_todo.addAll(moreItems);
				} else if (category.equals("alreadyread")) {
					mListItems_alreadyread.addAll(moreItems);
				}
				else if (category.equals("alreadysign")) {
					mListItems_alreadysign.addAll(moreItems);
				}
				else {
					mListItems_over.addAll(moreItems);
				}
				if (category.equals("todo")) {
					todo_adapter.notifyDataSetChanged();
				}else if (category.equals("alreadysign")) {
					alreadysign_adapter.notifyDataSetChanged();
				}else {
					over_adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Fetches the next agent page, with "document_agent" and the agent row count as the offset,
	 * appends its rows to the list named by category, and notifies agent_adapter. On "NOMOREDATA"
	 * it changes views directly and sets agent_nomoredata.
	 */
	public void getMore2(String url,String category) throws Exception{
		
		String jstr=httprequest.getDataMore(url, Psession,"document_agent", String.valueOf(mListItems_agent.size()));
		if (jstr.equals("\"NOMOREDATA\"")) {
			//没有更多的数据
			ListorGrid_setOnScrollListener_null();			
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			agent_nomoredata=true;
		}
		JSONArray array=new JSONArray(jstr);
		int count=array.length();
		for (int i = 0; i < count; i++) {
			JSONObject object=array.getJSONObject(i);

			String q_id=object.getString("q_id");
			String read_flag=object.getString("read_flag");
			String subject=object.getString("subject");
			String send_time=object.getString("send_time");
			String from_name=object.getString("from_name");
			String subject_color=object.getString("subject_color");
			String has_attachment=object.getString("has_attachment");
			String from_user_id=object.getString("from_user_id");
			String detail_url=object.getString("detail_url");

			Map<String, Object> map2=new HashMap<String, Object>();
			if (category.equals("alreadyread")) {
				map2.put("fresh_id", object.optString("fresh_id"));
			}
			map2.put("q_id", q_id);
			map2.put("read_flag", read_flag);
			map2.put("subject", subject);
			map2.put("send_time", send_time);
			map2.put("from_name", from_name);
			map2.put("has_attachment", has_attachment);
			map2.put("subject_color", subject_color);
			map2.put("from_user_id", from_user_id);
			map2.put("detail_url", detail_url);
			if (category.equals("todo")) {
				mListItems_todo.add(map2);
			} else if (category.equals("over")) {
				mListItems_over.add(map2);
			}
			else {
				mListItems_agent.add(map2);
			}
		}
		agent_adapter.notifyDataSetChanged();
	}
		
		//实现ListView的刷新功能
		private class GetDataTask extends AsyncTask<Void, Void, String>{

			/**
			 * List-mode pull to refresh: it fetches the rows newer than the top one for the
			 * current ftype, then notifies that type's adapter, ends the refresh state and shows
			 * the new-row count.
			 */
			@Override
			protected String doInBackground(Void... params) {
				
				// Each branch catches its own failure, including the empty list from which
				// getRefresh1 or getRefresh2 cannot read a first row; onPostExecute still ends the
				// refresh, and the toast reports no new rows, since newsnum stays 0.
				if (ftype.equals("todo")) {
					try {
					getRefresh1(OaUrl+weburl_todo);
				} catch (Exception e) {
					e.printStackTrace();		
				}
				}else if(ftype.equals("over")){
					
					try {
						getRefresh1(OaUrl+weburl_over);
					} catch (Exception e) {
						e.printStackTrace();		
					}
				}else if(ftype.equals("alreadyread")){
					
					try {
						getRefresh1(OaUrl+weburl_alreadyread);
					} catch (Exception e) {
						e.printStackTrace();		
					}
				}
				
				else if(ftype.equals("alreadysign")){
					
					try {
						getRefresh1(OaUrl+weburl_alreadysign);
					} catch (Exception e) {
						e.printStackTrace();		
					}
				}
				else if("waitPiyue".equals(ftype)){
					
					try {
						getRefresh2(OaUrl+weburl_waitPiyue);
					} catch (Exception e) {
						e.printStackTrace();		
					}
					
				}
				else {
					//刷新“待收签文件”相关item
					try {
						getRefresh2(OaUrl+weburl_agent);
					} catch (Exception e) {
						e.printStackTrace();		
					}
				}
				return "OK";
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				// agent_adapter covers agent, waitPiyue and any other type.
				if (ftype.equals("todo")) {
						todo_adapter.notifyDataSetChanged();
				}else if (ftype.equals("over")) {
					over_adapter.notifyDataSetChanged();
				}
				else if (ftype.equals("alreadyread")) {
					alreadyread_adapter.notifyDataSetChanged();
				}
				else if (ftype.equals("alreadysign")) {
					alreadysign_adapter.notifyDataSetChanged();
				}else {
					agent_adapter.notifyDataSetChanged();
				}
				if (isGridView) {
					mGridView.onRefreshComplete();
				}else{
				mListView.onRefreshComplete();
				}
				showtoast();
				super.onPostExecute(result);
			}
		}
		/**
		 * 更新文件列表头部数据===文件状态为"todo"、"over"、"alreadyread"和"alreadysign"
		 * @throws Exception 
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public void getRefresh1(String address) throws Exception{
			String type="";
			Map<String, Object> map1;
			String LATEST_ID;
			if (ftype.equals("todo")) {
				LATEST_ID=(String)mListItems_todo.get(0).get("q_id");
			}else if (ftype.equals("alreadyread")) {
				LATEST_ID=(String)mListItems_alreadyread.get(0).get("fresh_id");
			}
			else if (ftype.equals("alreadysign")) {
				LATEST_ID=(String)mListItems_alreadysign.get(0).get("q_id");
			}
			else {
				LATEST_ID=(String)mListItems_over.get(0).get("q_id");
			}
			System.out.println("documentlist---getRefresh1---LATEST_ID=="+LATEST_ID);
			
			//发起请求，获取信息
			String jstr=httprequest.getDataRefresh(address, Psession, "document", LATEST_ID);
			
			// The answer, requested with "document" and that id, is parsed as a JSON array of the
			// newer rows.
			JSONArray array=new JSONArray(jstr);
			int count=array.length();
			
			// Set before the rows are parsed, so showtoast reports the array length even if a row
			// then fails to parse.
			newsnum=count;
			final LinkedList<Map<String, Object>> newItems=new LinkedList<Map<String, Object>>();
			for (int i = 0; i < count; i++) {
				JSONObject object=array.getJSONObject(i);

				String q_id=object.getString("q_id");
				String doc_title=object.getString("doc_title");
				type=object.getString("type");
				String detail_url=object.getString("detail_url");
				List config = new ArrayList<DocTabConfigInfo>();
				if (isMoreThan1102) {
					DocTabConfigInfo tabconfig;
					JSONArray array2 = object.getJSONArray("tabconfig");
					for (int j = 0; j < array2.length(); j++) {
						tabconfig=new DocTabConfigInfo();
						JSONObject obj2 = array2.getJSONObject(j);
						String key=obj2.getString("key");
						String value=obj2.getString("value");
						tabconfig.setKey(key);
						tabconfig.setValue(value);
						config.add(tabconfig);
					}
				}
				
				map1=new HashMap<String, Object>();
				if (ftype.equals("alreadyread")) {
					map1.put("fresh_id", object.optString("fresh_id"));
				}
				map1.put("q_id", q_id);
				map1.put("doc_title", doc_title);
				map1.put("type", type);
				map1.put("detail_url", detail_url);
				map1.put("tabconfig", config);
				// addFirst reverses the answer: rows A, B, C end up as C, B, A, and addAll(0, ...)
				// below places C at the very top, above the old rows.
				newItems.addFirst(map1);
							
			}//for()...
			// The shown list changes on the UI thread, before GetDataTask notifies its adapter.
			handler.post(new Runnable() {
				public void run() {
					if(ftype.equals("todo"))
					{
						mListItems_todo.addAll(0, newItems);
					}else if (ftype.equals("alreadyread")) {
						mListItems_alreadyread.addAll(0, newItems);
					}
					else if (ftype.equals("alreadysign")) {
						mListItems_alreadysign.addAll(0, newItems);
					}
					else {
						mListItems_over.addAll(0, newItems);
					}
				}
			});

		}
		/**
		 * 更新文件列表头部数据===文件状态为"agent"和"waitPiyue"
		 * @throws  Exception 
		 */
		public void getRefresh2(String url) throws Exception{
			Map<String, Object> map2;
			String LATEST_ID;

				// agent and waitPiyue both refresh from the q_id of the first row of
				// mListItems_agent; an empty list makes get(0) throw, and GetDataTask catches it.
				LATEST_ID=(String)mListItems_agent.get(0).get("q_id");
				
				//发起请求，获取信息
				String jstr=httprequest.getDataRefresh(url, Psession, "email", LATEST_ID);
				
				// This request sends "email" as its type argument, where getRefresh1 sends
				// "document".
				JSONArray array=new JSONArray(jstr);
				int count=array.length();
				newsnum=count;
				final LinkedList<Map<String, Object>> newItems=new LinkedList<Map<String, Object>>();
				for (int i = 0; i < count; i++) {
					JSONObject object=array.getJSONObject(i);		
						
						String q_id=object.getString("q_id");
						String read_flag=object.getString("read_flag");
						String subject=object.getString("subject");
						String send_time=object.getString("send_time");
						String from_name=object.getString("from_name");
						String has_attachment=object.getString("has_attachment");
						String subject_color=object.getString("subject_color");
						String from_user_id=object.getString("from_user_id");
						String detail_url=object.getString("detail_url");
						
						map2=new HashMap<String, Object>();
						if (ftype.equals("alreadyread")) {
							map2.put("fresh_id", object.optString("fresh_id"));
						}						
						map2.put("q_id", q_id);
						map2.put("read_flag", read_flag);
						map2.put("subject", subject);
						map2.put("send_time", send_time);
						map2.put("from_name", from_name);
						map2.put("has_attachment", has_attachment);
						map2.put("subject_color", subject_color);
						map2.put("from_user_id", from_user_id);
						map2.put("detail_url", detail_url);
						// The same reversal as in getRefresh1: the answer's last row ends up first
						// in the list.
						newItems.addFirst(map2);
						
				}
				// As in getRefresh1, the shown list changes on the UI thread.
				handler.post(new Runnable() {
					public void run() {
						mListItems_agent.addAll(0, newItems);
					}
				});
	
		}
		
		//显示更新新闻的条数
		public void showtoast(){
			// Builds a custom toast from R.layout.toast to report newsnum, which the last refresh
			// set.
			View toastView=this.getLayoutInflater().inflate(R.layout.toast, null);
			Toast toast=new Toast(getApplicationContext());
			toast.setView(toastView);
			TextView newdocument=(TextView)toastView.findViewById(R.id.toastinfo);	
			// 0 shows the no_newdocument text, and a count such as 3 shows "3" followed by the
			// item_newdocumet text; either way the toast spans the top, 50 × density pixels down.
			if (newsnum==0) {
				newdocument.setText(getString(R.string.no_newdocument));
				newdocument.setTextColor(Color.WHITE);
				toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, (int)(50*density));
				toast.show();
			}else {
				String item=getString(R.string.item_newdocumet);
				newdocument.setText(String.valueOf(newsnum)+item);
				newdocument.setTextColor(Color.WHITE);
				toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, (int)(50*density));
				toast.show();
			}
			// Reset so that a later refresh which fails before setting newsnum reports no new
			// rows.
			newsnum=0;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			
			// For example, a first visible position of 18 with 3 rows visible gives 20.
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			Log.i("我是个已读的好人", String.valueOf(lastVisibleIndex));

		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load starts when lastVisibleIndex equals the adapter's count. With no header view,
			// 20 rows fill positions 0 to 19 and the footer sits at 20, so once the footer shows,
			// 20 == getCount().
			if (ftype.equals("todo")) {
				// This branch, like over and alreadysign, has no isLoadingMore or scroll-state
				// guard. The button is hidden while a page loads, so a second scroll-state change
				// then does not ask for the same page again.
				if (lastVisibleIndex == todo_adapter.getCount() && morebutton.getVisibility() == View.VISIBLE) {
					morebutton.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					// loadMore1 runs 2000 ms later, with the loading bar already showing, and
					// restores the button when its page ends.
					handler.postDelayed(loadMore1, 2000);
					
				} 
			}else if (ftype.equals("over")) {
				if (lastVisibleIndex == over_adapter.getCount() && morebutton.getVisibility() == View.VISIBLE) {
					morebutton.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					handler.postDelayed(loadMore1, 2000);
				}
			}
			
			
			
			else if (ftype.equals("alreadyread")) {
				// alreadyread, agent and waitPiyue wait for SCROLL_STATE_IDLE and check
				// isLoadingMore instead of the button's visibility; the flag is set here and
				// cleared in the task's onPostExecute, and the task starts 500 ms later.
				if (lastVisibleIndex == alreadyread_adapter.getCount()&&!isLoadingMore&&scrollState==SCROLL_STATE_IDLE) {
					isLoadingMore=true;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new MoreTask1().execute();
						}
					}, 500);
				}
			}else if (ftype.equals("alreadysign")) {
				if (lastVisibleIndex == alreadysign_adapter.getCount() && morebutton.getVisibility() == View.VISIBLE) {
					morebutton.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					handler.postDelayed(loadMore1, 2000);
				}
			}else if (ftype.equals("agent")) {
				if (lastVisibleIndex == agent_adapter.getCount()&&!isLoadingMore&&scrollState==SCROLL_STATE_IDLE) {
					isLoadingMore=true;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								new MoreTask2().execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);
				}
			} else if ("waitPiyue".equals(ftype) && lastVisibleIndex == agent_adapter.getCount() && !isLoadingMore
					&& scrollState == SCROLL_STATE_IDLE) {
				// waitPiyue compares against agent_adapter, because its rows live in
				// mListItems_agent.
				isLoadingMore = true;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							new WaitPiyueMoreTask().execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);
			}
		}

		

		
		

		/**
		 * 第一次启动，获取JSONrry
		 * @throws Exception 
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public LinkedList<Map<String, Object>> getJSONArray1(String url,String category) throws Exception{
			System.out.println("documentlist----------getJSONArray1");
			// Fetches a first page with getDataList ("document" and Uid) and returns it as a new
			// list of row maps, which the caller stores.
			LinkedList<Map<String, Object>> mListItems=new LinkedList<Map<String, Object>>();
			String jstr=httprequest.getDataList(url, Psession, "document", Uid);//type

			// "NODATA" skips parsing, so an empty list is returned.
			if (jstr.equals("\"NODATA\"")) {

			}else {
				//退出登录
				if (jstr.equals("IsLost")) {
					// On "IsLost", opens the login screen with RELOGIN set and finishes this
					// activity; the parse below then throws on that text, and Getlist's catch
					// clears the list.
					Intent intent=new Intent();
					intent.putExtra("RELOGIN", "isLost");
					intent.setClass(documentlist.this, login.class);
					startActivity(intent);
					finish();
					}
					JSONArray array=new JSONArray(jstr);
					int count=array.length();
				
					//将json数据解析
					for (int i = 0; i < count; i++) {
						JSONObject object=array.getJSONObject(i);
					
							String q_id=object.getString("q_id");
							// Only doc_title uses optString, giving "" when it is absent; the
							// other keys, thumbnailUrl included, must be present or the whole page
							// fails.
							String doc_title=object.optString("doc_title");
							String type=object.getString("type");
							String detail_url=object.getString("detail_url");	
							String thumbnailUrl=object.getString("thumbnailUrl");				
							List config = new ArrayList<DocTabConfigInfo>();
							if (isMoreThan1102) {
								DocTabConfigInfo tabconfig;
								JSONArray array2 = object.getJSONArray("tabconfig");
								for (int j = 0; j < array2.length(); j++) {
									tabconfig=new DocTabConfigInfo();
									JSONObject obj2 = array2.getJSONObject(j);
									String key=obj2.getString("key");
									String value=obj2.getString("value");
									tabconfig.setKey(key);
									tabconfig.setValue(value);
									config.add(tabconfig);
								}
							}
							Map<String, Object> map=new HashMap<String, Object>();
							if (category.equals("alreadyread")) {
								map.put("fresh_id", object.optString("fresh_id"));
							}
							map.put("q_id", q_id);
							map.put("doc_title", doc_title);
							map.put("type", type);
							map.put("detail_url", detail_url);
							map.put("thumbnailUrl", thumbnailUrl);
							map.put("tabconfig", config);
							mListItems.add(map);
						}
					}
			return mListItems;
		
		}
		/**
		 * Sends the same request as getJSONArray1 but parses agent-style rows with sender, time,
		 * color and attachment fields; these rows carry no thumbnailUrl and no tabconfig.
		 */
		public LinkedList<Map<String, Object>> getJSONArray2(String url,String category) throws Exception{
			LinkedList<Map<String, Object>> mListItems=new LinkedList<Map<String, Object>>();
			String jstr=httprequest.getDataList(url, Psession, "document", Uid);//type

			if (jstr.equals("\"NODATA\"")) {

			}else {
				//退出登录
				if (jstr.equals("IsLost")) {
					Intent intent=new Intent();
					intent.putExtra("RELOGIN", "isLost");
					intent.setClass(documentlist.this, login.class);
					startActivity(intent);
					finish();
					}
					JSONArray array=new JSONArray(jstr);
					int count=array.length();
					//将json数据解析
					for (int i = 0; i < count; i++) {
						JSONObject object=array.getJSONObject(i);

							String q_id=object.getString("q_id");
							String read_flag=object.getString("read_flag");
							String subject=object.getString("subject");
							String send_time=object.getString("send_time");
							String from_name=object.getString("from_name");
							String subject_color=object.getString("subject_color");
							String has_attachment=object.getString("has_attachment");
							String from_user_id=object.getString("from_user_id");
							String detail_url=object.getString("detail_url");
							
							Map<String, Object> map=new HashMap<String, Object>();
							if (category.equals("alreadyread")) {
								map.put("fresh_id", object.optString("fresh_id"));
							}
							map.put("q_id", q_id);
							map.put("read_flag", read_flag);
							map.put("subject", subject);
							map.put("send_time", send_time);
							map.put("from_name", from_name);
							map.put("has_attachment", has_attachment);
							map.put("subject_color", subject_color);
							map.put("from_user_id", from_user_id);
							map.put("detail_url", detail_url);
							mListItems.add(map);
						}
					}
			return mListItems;
		
		}
		public void todo(View v){
			
			ftype="todo";
			if ((mListItems_todo.size()>0)&&(over_nomoredata == false || agent_nomoredata == false )) {
				ListorGrid_setVisibility( View.VISIBLE);
				nodata_layout.setVisibility(View.GONE);
				ListorGrid_setAdapter(todo_adapter);
				}else if ((todo_nomoredata == true)&&(over_nomoredata == false || agent_nomoredata == false)) {
					new Getlist().execute();
				}else if ((todo_nomoredata == true)&&(over_nomoredata == true || agent_nomoredata == true)) {
					ListorGrid_setAdapter(todo_adapter);
				}else {
					new Getlist().execute();
				}
		}
		/**
		 * Shows the held over rows with over_adapter, or loads them through Getlist when the list
		 * is empty.
		 */
		public void over(View v){
			
			ftype="over";
			if(mListItems_over!=null&&mListItems_over.size()!=0){
			ListorGrid_setVisibility( View.VISIBLE);
			nodata_layout.setVisibility(View.GONE);
			ListorGrid_setAdapter(over_adapter);
			}else {
				new Getlist().execute();
			}
		}
		
		
		
		/**
		 * Reuses alreadyread_adapter when mListItems_over holds rows; otherwise it runs Getlist,
		 * which loads the alreadyread list because ftype was set first.
		 */
		public void alreadyread(View v){
			
			ftype="alreadyread";
			if(mListItems_over!=null&&mListItems_over.size()!=0){
			ListorGrid_setVisibility( View.VISIBLE);
			nodata_layout.setVisibility(View.GONE);
			ListorGrid_setAdapter(alreadyread_adapter);
			}else {
				new Getlist().execute();
			}
		}
		/**
		 * Reuses alreadysign_adapter when mListItems_over holds rows; otherwise Getlist loads the
		 * alreadysign list.
		 */
		public void alreadysign(View v){
			
			ftype="alreadysign";
			if(mListItems_over!=null&&mListItems_over.size()!=0){
			ListorGrid_setVisibility( View.VISIBLE);
			nodata_layout.setVisibility(View.GONE);
			ListorGrid_setAdapter(alreadysign_adapter);
			}else {
				new Getlist().execute();
			}
		}
		
		
		/**
		 * Rebinds agent_adapter when agent rows are held; otherwise Getlist loads them.
		 */
		public void agent(View v){
			
			ftype="agent";
			if(mListItems_agent!=null&&mListItems_agent.size()!=0){
			ListorGrid_setVisibility( View.VISIBLE);
			nodata_layout.setVisibility(View.GONE);
			ListorGrid_setAdapter(agent_adapter);
			}else {
				new Getlist().execute();
			}
		}
		
		/**
		 * Loads the next agent page: onPreExecute swaps the button for the loading bar,
		 * doInBackground sends the agent row count as the offset, and onPostExecute clears
		 * isLoadingMore, appends rows through toJson2 and brings the button back.
		 */
		class MoreTask2 extends AsyncTask<Void, Void, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				String jstr = null;
				jstr = httprequest.getDataMore(OaUrl + weburl_agent,
						Psession, "document_agent",
						String.valueOf(mListItems_agent.size()));

				return jstr;
			}

			@Override
			protected void onPostExecute(String jstr) {
				super.onPostExecute(jstr);
				// Cleared before parsing, so it is false again even when toJson2 throws.
				isLoadingMore = false;
				try {
					toJson2(jstr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				morebutton.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
		   		agent_adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Follows the same steps as MoreTask2 for alreadyread, with an empty type argument, the
		 * alreadyread row count as the offset, and toJson1 as the parser.
		 */
		class MoreTask1 extends AsyncTask<Void, Void, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				String jstr = null;
				jstr = httprequest.getDataMore(OaUrl
						+ weburl_alreadyread, Psession, "",
						String.valueOf(mListItems_alreadyread.size()));
				return jstr;
			}

			@Override
			protected void onPostExecute(String jstr) {
				super.onPostExecute(jstr);
				// Cleared before parsing, so it is false again even when toJson1 throws.
				isLoadingMore=false;
				try {
					toJson1(jstr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				morebutton.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
		   		alreadyread_adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Follows the same steps as MoreTask2, against weburl_waitPiyue; it sends "document_agent"
		 * and the size of mListItems_agent, where the waitPiyue rows are kept.
		 */
		class WaitPiyueMoreTask extends AsyncTask<Void, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				String jstr = null;
				jstr = httprequest.getDataMore(OaUrl
						+ weburl_waitPiyue, Psession, "document_agent",
						String.valueOf(mListItems_agent.size()));
				return jstr;
			}

			@Override
			protected void onPostExecute(String jstr) {
				super.onPostExecute(jstr);
				isLoadingMore = false;
				try {
					toJson2(jstr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				morebutton.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				agent_adapter.notifyDataSetChanged();
			}
		}
		
		
		/**
		 * Closes this screen.
		 */
		public void OnBackToMain(View v) {
			finish();
		}
		
		/**
		 * Reloads the first page each time the activity comes back after being stopped, e.g. after
		 * returning from a document screen; alreadyread keeps its held rows instead.
		 */
		@Override
		protected void onRestart() {
			if (!ftype.equals("alreadyread")) {
				new Getlist().execute();
			}
			super.onRestart();
		}
		
		/**
		 * Opens the tapped row: q_id and the detail path come from hidden TextViews that the
		 * adapters fill, and the full address is getDetailAddress(OaUrl) followed by that path.
		 */
		private class ClickEvent implements AdapterView.OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						String doc_url = "";
						String q_id = "";
						String title = "";
						String urlAdress="";
						Intent intent;
						TextView tv_doc_url = (TextView) view.findViewById(R.id.detail_urlText);
						
						TextView tv_q_id= (TextView) view.findViewById(R.id.q_idText);
						q_id = (String) tv_q_id.getText();
						
						doc_url = (String) tv_doc_url.getText();
						urlAdress=httprequest.getDetailAddress(OaUrl)+doc_url;
						
						// alreadyread opens documentview2 and passes the row's tabconfig list,
						// cast to Serializable; every other type opens documentview.
						if ("alreadyread".equals(ftype)) {
							intent = new Intent(documentlist.this, documentview2.class);
							int alreadyreadSize = mListItems_alreadyread.size();
							@SuppressWarnings("unchecked")
							List<DocTabConfigInfo> tabConfigList = (List<DocTabConfigInfo>) mListItems_alreadyread
							.get(position).get("tabconfig");
							title=mListItems_alreadyread.get(position).get("doc_title").toString();
							intent.putExtra("tabconfig", (Serializable)tabConfigList);
						}else {
							// todo, over and alreadysign rows carry doc_title in their own list;
							// agent and waitPiyue rows carry subject in the agent list.
							LinkedList<Map<String, Object>> rows = "todo".equals(ftype) ? mListItems_todo
									: "over".equals(ftype) ? mListItems_over : "alreadysign".equals(ftype) ? mListItems_alreadysign : null;
							title = rows != null ? rows.get(position).get("doc_title").toString()
									: mListItems_agent.get(position).get("subject").toString();
							intent = new Intent(documentlist.this, documentview.class);
						}
							
							// Both screens get the same four extras: the full detail address,
							// q_id, the current ftype and the title.
							intent.putExtra("detail_url", urlAdress);
							intent.putExtra("q_id", q_id);
							intent.putExtra("ftype", ftype);
							intent.putExtra("title",title);
							startActivity(intent);
							
						
						
			}
		}
		
		/**
		 * Shows agent-style rows; every getView inflates a new view, because convertView is not
		 * reused.
		 */
		public class ListAdapter2 extends BaseAdapter{
			private LayoutInflater inflater;
			private LinkedList<Map<String, Object>> list;
			public ListAdapter2(Context context,LinkedList<Map<String, Object>> list) {
				inflater=LayoutInflater.from(context);
				this.list=list;
			}


			@Override
			public int getCount() {
				return list.size() ;
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				
				
				View view;
				// The grid cell and the list row use different layouts but share the view ids read
				// below.
				if (isGridView) {
					view=inflater.inflate(R.layout.document_grid_adapter, null);
					
				}else {
					view=inflater.inflate(R.layout.documentitem2, null);
				}
				
				//通过findview得到界面对应的控件
				TextView from_nameText=(TextView)view.findViewById(R.id.from_nameText);
				TextView subjectText=(TextView)view.findViewById(R.id.subjectText);
				TextView send_timeText=(TextView) view.findViewById(R.id.send_timeText);
				TextView q_idText=(TextView) view.findViewById(R.id.q_idText);
				TextView subject_colorText=(TextView) view.findViewById(R.id.subject_colorText);
				TextView from_user_idText=(TextView) view.findViewById(R.id.from_user_idText);
				TextView detail_urlText=(TextView) view.findViewById(R.id.detail_urlText);
				ImageView attachView=(ImageView) view.findViewById(R.id.attachView);
				
				
				// In grid mode, each getView starts a DownloadBitmapTask that loads OaUrl plus the
				// row's thumbnailUrl into the cell's image.
				if (isGridView) {
					ImageView img=(ImageView) view.findViewById(R.id.img);
					
					String thumbnailUrl=(String) list.get(position).get("thumbnailUrl");
					
					DownloadBitmapTask downloadBitmapTask=new DownloadBitmapTask( OaUrl + thumbnailUrl, Psession, img);
					downloadBitmapTask.execute();
				}
				
				// q_id, detail_url, from_user_id and subject_color also go into TextViews;
				// ClickEvent reads q_id and detail_url back from them.
				from_nameText.setText((String) list.get(position).get("from_name"));
				subjectText.setText((String)list.get(position).get("subject"));
				send_timeText.setText((String) list.get(position).get("send_time"));
				q_idText.setText((String) list.get(position).get("q_id"));
				from_user_idText.setText((String) list.get(position).get("from_user_id"));
				detail_urlText.setText((String) list.get(position).get("detail_url"));
				String read_flag=(String) list.get(position).get("read_flag");
				String has_attachment=(String) list.get(position).get("has_attachment");
				subject_colorText.setText((String) list.get(position).get("subject_color"));
				
				// has_attachment "1" shows the attachment icon; any other value leaves the icon as
				// the layout sets it.
				if (has_attachment.equals("1")) {					
					attachView.setVisibility(View.VISIBLE);
				}

				return view;
			}
			
		}
		/**
		 * Shows document rows (title, type, q_id, detail path) as list rows or grid cells, and
		 * supplies the more bar as the last grid cell.
		 */
		public class ListAdapter1 extends BaseAdapter{
			private LayoutInflater inflater;
			private LinkedList<Map<String, Object>> list;
			public ListAdapter1(Context context,LinkedList<Map<String, Object>> list) {
				inflater=LayoutInflater.from(context);
				this.list=list;
			}

			/**
			 * Grid mode reports one extra position, list.size(), which getView answers with
			 * moreview; list mode leaves the more bar to the ListView footer.
			 */
			@Override
			public int getCount() {
				/*网格模式下多出一项用于显示moreview*/
				if (isGridView) {
					return list.size()+1 ;
				}else {
					
					return list.size();
				}
				
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				
				System.out.println("documentlist---s===" + tag);
				// E.g. 12 rows in grid mode: positions 0 to 11 are rows, and position 12 returns
				// the shared moreview with its images shown.
				if (position==list.size()) {
					 System.out.println("isGridView&&moreViewEnable&& position == list.size()");
					 moreImg.setVisibility(View.VISIBLE);
					 moreImg2.setVisibility(View.VISIBLE);
					 
					return moreview;					
				}else {
					// In list mode, the more bar's images are hidden each time a row is bound.
					if (!isGridView) {
						moreImg.setVisibility(View.GONE);
						moreImg2.setVisibility(View.GONE);					
					}
				}
				
				if (isGridView) {
					view=inflater.inflate(R.layout.document_grid_adapter, null);
					
				}else {
					view=inflater.inflate(R.layout.documentitem1, null);
				}
				
				
								

				//通过findview得到界面对应的控件
				TextView typeText=(TextView)view.findViewById(R.id.typeText);
				TextView doc_titleText=(TextView)view.findViewById(R.id.doc_titleText);
				TextView q_idText=(TextView) view.findViewById(R.id.q_idText);
				TextView detail_urlText=(TextView) view.findViewById(R.id.detail_urlText);
				// Grid cells start a thumbnail download for OaUrl plus the row's thumbnailUrl on
				// every getView call.
				if (isGridView) {
					ImageView img=(ImageView) view.findViewById(R.id.img);
					
					String thumbnailUrl=(String) list.get(position).get("thumbnailUrl");
					
					DownloadBitmapTask downloadBitmapTask=new DownloadBitmapTask( OaUrl + thumbnailUrl, Psession, img);
					downloadBitmapTask.execute();
				}
				
				// q_id and detail_url go into hidden TextViews, from which ClickEvent reads them
				// on a tap.
				q_idText.setText((String) list.get(position).get("q_id"));
				doc_titleText.setText((String)list.get(position).get("doc_title"));
				typeText.setText((String) list.get(position).get("type"));
				detail_urlText.setText((String) list.get(position).get("detail_url"));

				return view;
			}
			
		}//ListAdapter...
		
		/**
		 * Loads one row's thumbnail: doInBackground fetches OaUrl plus its thumbnailUrl with the
		 * session through GetImageBitmap, and onPostExecute sets the bitmap on the given ImageView
		 * on the UI thread.
		 */
		private class GetThumbnailBitmap extends AsyncTask<Void, Void, String>{
			
			int position;
			private LinkedList<Map<String, Object>> list;
			Bitmap bitmap;
			ImageView imageView;
			
			public GetThumbnailBitmap(LinkedList<Map<String, Object>> mlist,int mposition,ImageView img) {
				position=mposition;
				list=mlist;
				imageView=img;
				
			}
			
			@Override
			protected String doInBackground(Void... arg0) {
				
				String thumbnailUrl=(String) list.get(position).get("thumbnailUrl");
				
				bitmap=httprequest.GetImageBitmap(OaUrl + thumbnailUrl, Psession);
				return "OK";				
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				imageView.setImageBitmap(bitmap);
				super.onPostExecute(result);
			}
			
		}
		
		
}
