/*
 * Shows a full-width loading dialog at the bottom of the screen whose progress bar climbs in timed
 * stages, with an animated shine image that follows the bar's fill. openLoading and closeLoading
 * only post messages to a main-looper Handler, which shows or dismisses the dialog. Showing it
 * also starts a worker thread that repeatedly calls updateCurProgress and posts a redraw message.
 * Stage i climbs to percents[i] over about times[i] seconds. It then waits until setTrueProgress
 * reports a value above that percent, or until maxWaitingTime seconds pass, before moving on. The
 * worker thread and the handler share the stage state through these fields.
 */
package com.mitanix.bestgameload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class LoadingClass {
	private Context mContext;
	//控制进度步长;
	private int[] percents, times;
	//控制更新进度的时间间隔
	private final long[] intervals = new long[] { 10, 20, 30, 40, 50, 60, 70,
			80, 90, 100 };

	private Dialog progressBarDialog = null;
	private ImageView shineImageView;
	//流星图片
	private List<Drawable> shineImgList;
	// 流星图片宽度
	private int shineImgWidth = 0;

	private ProgressBar bar; //控制Loading进度的progressbar

	//消息队列的Type
	private final int MSG_CLOSE_PROGRESSBAR = 1;
	private final int MSG_HANDLE_PROCESS = 2;
	private final int MSG_HANDLE_OVERTIME = 3;
	private final int MSG_SHOW_PROGRESSBAR = 6;

	// 按照顺序取到百分比以及时间
	private int curPercent = 0, curTime = 0;
	// 实际ProgressBar的进度
	private int curProgress = 0;
	//当前步长下对应的时间间隔--默认为10，代表为10ms更新一次
	private long updateInterval = 10;
	// 每执行一次，步长+1
	private volatile int curIndex = 0;
	// 真实游戏进度
	private int trueProgress = 0;
	// 定义超容忍时间
	private long tolerantTime =1;
	// 停止线程标志
	private volatile boolean threadStop = false;
	// 当前的进度线程，再次打开时旧线程随之结束
	private volatile Thread progressThread;
	// 最大等待时间
	private int maxWaitingTime = 0;
	// 是否开始计时
	private boolean inTiming = false;
	//用于流星动画显示
	private int shineIndex = 0;

	private final String TAG = LoadingClass.class.getName();

	public LoadingClass() {
		// Default stages are five steps of 20 points, each taking 2 seconds.
		percents = new int[] { 20, 40, 60, 80, 99 };
		times = new int[] { 2, 2, 2, 2, 2 };
	}

	public void openLoading(Context current) {
		this.mContext = current;
		// All UI work is posted to the main looper, so open and close may be called from any
		// thread.
		this.handler.sendEmptyMessage(MSG_SHOW_PROGRESSBAR);
	}

	public void closeLoading(Context current) {
		this.mContext = current;
		this.handler.sendEmptyMessage(MSG_CLOSE_PROGRESSBAR);
	}


	/**
	 * @description 用来设置进度条的步长和时间
	 */
	public void setPercentAndTime(String per, String t) {
		// Percents must strictly increase, and both lists must have the same nonzero length;
		// otherwise the previous stages stay in place.
		int[] percent = this.stringToInts(per, true);
		int[] time = this.stringToInts(t, false);
		if (percent != null && time != null && percent.length == time.length
				&& percent.length > 0) {
			this.percents = percent;
			this.times = time;
		}
	}

	/**
	 * @description 设置真实进度
	 */
	public void setTrueProgress(String status) {
		try {
			// Non-numeric input keeps the previous value; startProgress resets it to 0 on every
			// open.
			this.trueProgress = Integer.parseInt(status);
		} catch (Exception e) {
			Log.v("xlcw-loadingclass", "trueprogress error");
		}
	}

	/**
	 * @description 设置最大等待时间
	 */
	public void setMaxWaitingTime(String time) {
		try {
			// The value is in seconds; 0 or less turns the overtime timer off.
			this.maxWaitingTime = Integer.parseInt(time);
		} catch (Exception e) {
			Log.v("xlcw-loadingclass", "maxtime error");
		}
	}

	private void startProgress() {
		curPercent = 0;
		curIndex = 0;
		trueProgress = 0;
		curProgress = 0;
		threadStop = false;
		inTiming = false;
		// Each open starts a new thread; an older thread exits because its loop also requires
		// progressThread == this.
		progressThread = new Thread() {
			@Override
			public void run() {
				while (!threadStop && progressThread == this) {
					try {
						LoadingClass.this.updateCurProgress(curIndex);
						Message m = new Message();
						m.what = MSG_HANDLE_PROCESS;
						LoadingClass.this.handler.sendMessage(m);
						// With tolerantTime 1, a 10 ms interval sleeps 9 ms per tick.
						Thread.sleep(updateInterval - tolerantTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		progressThread.start();
	}


	/**
	 * @description 用来处理进度条的消息队列
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CLOSE_PROGRESSBAR:
					// createProgress returns the cached dialog, so this dismisses the same one
					// that was shown, then stops the worker and drops pending redraw and overtime
					// messages.
					LoadingClass.this.createProgress().dismiss();
					threadStop = true;
					handler.removeMessages(MSG_HANDLE_PROCESS);
					handler.removeMessages(MSG_HANDLE_OVERTIME);
					break;
				case MSG_HANDLE_PROCESS:
					LoadingClass.this.bar.setProgress(curProgress);
					LoadingClass.this.setShineProgress(curProgress);
					// The worker stops once the bar is full.
					if (curProgress >= bar.getMax()) {
						threadStop = true;
					}
					break;
				case MSG_HANDLE_OVERTIME:
					// 如果超时了
					if (inTiming && trueProgress <= curPercent
							&& curIndex < (percents.length - 1)) {
						curIndex++;//让当前索引往下一个走
						Log.v(TAG, "超时了curindex ->" + curIndex);
						inTiming =false;
					}
					break;
				case MSG_SHOW_PROGRESSBAR:
					LoadingClass.this.createProgress().show();
					LoadingClass.this.setShineProgress(0);
					startProgress();
					break;
			}
		}
	};

	/**
	 * @description 创建进度条
	 */
	private Dialog createProgress() {
		if (progressBarDialog != null) {
			return progressBarDialog;
		}
		// Style, layout, views and drawables are all looked up by name in the host package at run
		// time.
		progressBarDialog = new Dialog(this.mContext, GetResourceId(this.mContext, "xlcw_best_loadingscroll_FullScreen", "style"));
		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		View progressView = inflater.inflate(GetResourceId(
				this.mContext,"xlcw_best_loadingscroll_ui", "layout"), null);
		progressBarDialog.setContentView(progressView);
		progressBarDialog.setCanceledOnTouchOutside(true);
		progressBarDialog.getWindow().setGravity(Gravity.CENTER);
		// The later BOTTOM gravity replaces CENTER, so the dialog sits at the bottom.
		progressBarDialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = progressBarDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		progressBarDialog.getWindow().setAttributes(lp);
		// A non-focusable window lets key input reach the window behind the dialog.
		progressBarDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		this.bar = (ProgressBar) progressView.findViewById(GetResourceId(
				this.mContext, "xlcw_loading_best_progressbar", "id"));
		this.shineImageView = (ImageView) progressView.findViewById(GetResourceId(
				mContext, "xlcw_best_loadingscroll_shine", "id"));
		shineImageView.setVisibility(View.GONE);
		//初始化流星动画
		if(this.shineImgList==null){
			this.shineImgList = new ArrayList<Drawable>();
			Drawable shineImg;
			for(int i=1;i<13;i++){
				int id = GetResourceId(mContext, "xlcw_best_loadingscroll_shine"+i, "drawable");
				shineImg = getDrawable(this.mContext, id);
				//类似于CSS Layout尺寸
				Rect bounds = new Rect(0,0,shineImg.getIntrinsicWidth(),shineImg.getIntrinsicHeight());
				shineImg.setBounds(bounds);
				this.shineImgList.add(shineImg);
			}
		}
		return this.progressBarDialog;
	}

	private void setShineProgress(int progress){
		//显示流星
		shineImageView.setVisibility(View.VISIBLE);

		//动态设置流星位置 - start
		//设置流星最左边的位置
		int shineImageWidth = this.getShineImageWidth();
		// The head is taken as one seventh of the image width, rounded up.
		int shineImgHeadWidth =  (int)Math.ceil((float)shineImageWidth/7);
		float bar2ScreenSpacing = (float)(this.getScreenWidth(mContext)-bar.getWidth())/2;
		// Example: screen 1080, bar 900, image 140 gives spacing 90, head 20, left -30 and right
		// 1080-90-140+20 = 870.
		int leftPosition = (int)Math.ceil(bar2ScreenSpacing-shineImageWidth+shineImgHeadWidth);
		int rightPositon = (int)Math.ceil(this.getScreenWidth(mContext)-bar2ScreenSpacing-shineImageWidth+shineImgHeadWidth);
		//设置流星背景
		if(this.shineIndex>=this.shineImgList.size()){
			this.shineIndex = 0;
		}
		Drawable shineImg = this.shineImgList.get(shineIndex);
		shineIndex++;
		if(shineImg!=null){
			shineImageView.setBackground(shineImg);
		}
		float scale = ((float)progress)/bar.getMax();
		// Continuing the example at half progress: 900*0.5 - 30 = 420; values past the right limit
		// are clamped to 870.
		float offset = bar.getWidth()*scale+leftPosition;
		int target = (int)Math.ceil(offset);
		if(target>rightPositon){
			target = rightPositon;
		}
		RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams)shineImageView.getLayoutParams();
		arrowParams.leftMargin = target;
		shineImageView.setLayoutParams(arrowParams);
		//动态设置流星位置 - end
	}


	/**
	 * @description 更新当前progress
	 */
	private void updateCurProgress(int index) throws Exception {
		if (index < percents.length) {
			curPercent = percents[index]; //获取目前在percent数组的百分比
			curTime = times[index]; //获取目前在times数组当下的时间
			// The stage target is in bar units; with max 1000 and 20 percent it is 200.
			if (curProgress >= (curPercent * bar.getMax() / 100)) {
				if (trueProgress <= curPercent) {
					if(!inTiming&&maxWaitingTime>0){
						inTiming = true;
						handler.sendEmptyMessageDelayed(MSG_HANDLE_OVERTIME, maxWaitingTime*1000);
					}
					// While waiting for the true progress, the worker polls every 10 ms.
					updateInterval = 10;
				} else {
					inTiming = false;
					handler.removeMessages(MSG_HANDLE_OVERTIME);
					// The true progress already passed this stage, so the next stage is taken in
					// the same tick; recursion ends at a stage not yet reached or past the last
					// index.
					curIndex++;
					updateCurProgress(curIndex);
				}

			} else {
				curProgress += getAddValue(index);
			}
		}

	}

	/**
	 * @description 用来获取每一次进度条步长
	 */
	private int getAddValue(int index) {
		// begin is the stage width in percent points: the first stage uses its own percent, later
		// stages the difference from the previous percent.
		int begin = 0;
		if (index == 0) {
			begin = curPercent;
		}
		if (index > 0) {
			begin = curPercent - percents[index - 1];
		}

		int Multiple = bar.getMax() / 100;
		for (int i = 0; i < intervals.length; i++) {
			// Example: max 1000 gives Multiple 10, and a 20-point stage over 2 s gives 200 units;
			// interval 10 gives 200 ticks and 200 % 200 == 0, so each tick adds 1. If no interval
			// divides evenly, updateInterval keeps its previous value.
			if ((begin * Multiple) % (curTime * 1000 / intervals[i]) == 0) {
				updateInterval = intervals[i];
				break;
			}
		}

		long addTimes = curTime * 1000 / updateInterval;
		float addProgress = ((float) begin * Multiple / addTimes);
		// The fractional part of each step is dropped.
		int addValue = (int) addProgress;
		return addValue;
	}

	/**
	 * 获取流星图片宽度
	 **/
	private int getShineImageWidth(){
		// Measured once from the first frame's bitmap and cached; 0 means not yet measured.
		if(this.shineImgWidth==0){
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), GetResourceId(mContext,"xlcw_best_loadingscroll_shine1", "drawable"), options);
			this.shineImgWidth = bitmap.getWidth();
		}
		return this.shineImgWidth;
	}

	private int[] stringToInts(String s, boolean needCheck) {
		int[] result = null;
		try {
			// Takes comma-separated integers; any parse failure or a null string gives null.
			String[] ss = s.split(",");
			result = new int[ss.length];
			for (int i = 0; i < ss.length; i++) {
				result[i] = Integer.parseInt(ss[i]);
				if (needCheck && i > 0) {
					if (result[i] <= result[i - 1]) {
						return null;
					}
				}

			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public static int GetResourceId(Context context, String name, String type){
		// getIdentifier returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type,context.getPackageName());
	}
	//sdk 17以下getMetrics获取宽高不准，17以上应该用getRealMetrics方法
	//而且要计算虚拟按键
	public static int getScreenWidth(Context context){
		// The context is cast to Activity, so the one passed to openLoading must be an Activity.
		DisplayMetrics dm = new DisplayMetrics();
		if(Build.VERSION.SDK_INT<17) {
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		} else {
			((Activity)context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		}
		int screenWidth  = dm.widthPixels;
		return screenWidth;
	}

	//在API 21以上getDrawable要用另外的方法
	public static Drawable getDrawable(Context context,int resId){
		// API 21 and newer use Context.getDrawable; older levels use Resources.getDrawable.
		if(Build.VERSION.SDK_INT >= 21)
			return context.getDrawable(resId);
		else
			return context.getResources().getDrawable(resId);

	}
}
