/*
 * Draws and records a nine-dot unlock pattern over a layout of nine circle ImageViews. A touch
 * listener on the image view feeds down, move and up events into handleDown, handleMove and
 * handleUp, which hit-test circles by screen position, light them, extend a Path on a cached
 * bitmap and append each circle's digit (1 to 9) to password. Each circle's tag holds its digit
 * times ten, plus 1 while selected, which is how selected circles are skipped. Subclasses supply
 * checkPassword and the start, change and end callbacks; handleUp schedules a PatternEndTask after
 * 500 ms, and reset prepares the next attempt.
 */
package com.veltanor.channellock;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.veltanor.utils.BitmapCache;
import com.veltanor.utils.DensityUtil;
import com.veltanor.utils.Logger;

import java.util.ArrayList;

public abstract class GraphicLockView 
{
	/**
	 * Key of the drawing bitmap in the shared BitmapCache, which initDefaults clears on
	 * construction.
	 */
	private final String cacheKey = "GraphicLock";

	// Main LockView ----
	private Activity activity;
	private View rootView;
	ImageView imageView;
	/**
	 * The nine circles in layout order, filled by initCircles from circle_0 to circle_8.
	 */
	private ImageView[] circles = new ImageView[9];
	/**
	 * True from a successful start in handleDown until handleUp; handleMove treats false as a
	 * missed start and retries handleDown.
	 */
	private boolean drawing = false;
	private BitmapCache bitmapCache;
	/**
	 * Image view size when the bitmap was made; 0 means no bitmap yet, and a different current
	 * size forces a new one.
	 */
	private int lastImgWidth = 0, lastImgHeight = 0;
	/**
	 * Digits of the chosen circles in order, e.g. "1235"; while it is non-empty handleDown ignores
	 * touches, until reset empties it.
	 */
	String password = "";// 记录、拼接手势密码
	/**
	 * Reused buffer for the image view's screen origin, used to turn circle centres from screen
	 * into view coordinates.
	 */
	private int[] location = new int[2]; // 边界位置参数
	Resources resources ;

	public GraphicLockView(Activity activity, View rootView) {
		initView(activity, rootView, circleDrawables);
	}

	/**
	 * An image view given here is used as is; otherwise initTouchListener looks it up by
	 * R.id.imgView.
	 */
	public GraphicLockView(Activity activity, View rootView, ImageView imageView) {
		this.imageView = imageView;
		// circleDrawables here is the field's default array, because field initializers run before
		// this body.
		initView(activity, rootView, circleDrawables); // default drawables
	}

	public GraphicLockView(Activity activity, View rootView, int[] drawables) {
		initView(activity, rootView, drawables);
	}
	
	public GraphicLockView(Activity activity, View rootView, int[] drawables, ImageView imageView) {
		this.imageView = imageView;
		initView(activity, rootView, drawables);
	}
	
	/**
	 * Order matters: resources must be set before initDefaults reads a colour, and circleDrawables
	 * before initCircles applies the unselected drawable.
	 */
	private void initView(Activity activity, View rootView, int[] drawables) {
		this.activity = activity;
		resources = activity.getResources();
		circleDrawables = drawables;
		this.rootView = rootView;
		
		// 初始化
		initDefaults(); // 初始化默认参数
		initCircles(); // 初始化圆点视图

		// 事件监听
		initTouchListener();
	}

	// 下面是设置类
	public void setDrawables(int[] drawables) {
		// Read again on every setCircleHighlight, so circles already drawn keep their background
		// until their state changes.
		circleDrawables = drawables;
	}
	
	public void setColor(int color) {
		// Stores the colour only; prepareCanvas copies it into a new Paint at the start of each
		// pattern.
		this.color = color;
	}

	// 下面为绘画相关
	private Canvas canvas; // 当前的画布 
	private Paint paint; // 画笔
	private Bitmap cacheBitmap; // 当前的画布对应的位图
	/**
	 * Circles in selection order, including circles added automatically as midpoints; used to
	 * replay the path after a resize.
	 */
	ArrayList<ImageView> selectedViews; // 每次选择的点的视图
	private ImageView lastView; // 最后一次点的视图
	Path path;
	/**
	 * Given in dp and converted to pixels once in initDefaults.
	 */
	private int strokeWidth = 9;
	int color; // 画笔线条颜色
	// 三种状态保存的图片资源
	// 标识小点不同的绘制， 0.不可选中，1.选中没错，2.选中有错
	int[] circleDrawables = {
		R.drawable.graphic_small_white_circle,
		R.drawable.graphic_green_circle_small_white_layerlist,
		R.drawable.graphic_red_circle_small_white_layerlist };

	private void initDefaults() {
		strokeWidth = DensityUtil.dipToPx(activity, strokeWidth);
		selectedViews = new ArrayList<ImageView>();
		color = resources.getColor(R.color.default_graphy_c);
		bitmapCache = BitmapCache.getInstance();
		// Dropping earlier entries makes the first pattern create a bitmap sized for this view.
		bitmapCache.clear();
	}

	private void initCircles() {
		circles[0] = (ImageView) rootView.findViewById(R.id.circle_0);
		circles[1] = (ImageView) rootView.findViewById(R.id.circle_1);
		circles[2] = (ImageView) rootView.findViewById(R.id.circle_2);
		circles[3] = (ImageView) rootView.findViewById(R.id.circle_3);
		circles[4] = (ImageView) rootView.findViewById(R.id.circle_4);
		circles[5] = (ImageView) rootView.findViewById(R.id.circle_5);
		circles[6] = (ImageView) rootView.findViewById(R.id.circle_6);
		circles[7] = (ImageView) rootView.findViewById(R.id.circle_7);
		circles[8] = (ImageView) rootView.findViewById(R.id.circle_8);

		// 设置tag为10~90
		for (int i = 0; i < 9; i++) {
			// Tag is digit times ten, e.g. circle_4 gets 50; the units digit is the selected flag,
			// so tag / 10 gives the digit and tag % 10 == 0 marks a free circle.
			circles[i].setTag((i + 1) * 10);
			circles[i].setBackgroundDrawable(resources.getDrawable(circleDrawables[0]));
		}
		
		resetCircles();
	}

	// Start handle touch event
	private void initTouchListener() {
		if(imageView == null) {
			imageView = (ImageView) rootView.findViewById(R.id.imgView);
		}
		// 传递touch事件，点击作为监听画线事件的入口，draw都通过invalidate();
		imageView.setOnTouchListener(new GraphicLockTouchListener(this));
	}

	void handleDown(MotionEvent event) 
	{
		// A non-empty password means a pattern is under way or finished and not yet reset, so the
		// touch is ignored.
		if(!"".equals(password)) {
			return;
		}
		
		// Raw coordinates are screen-based, matching the getLocationOnScreen bounds that
		// findCircleAt tests.
		ImageView circleView = findCircleAt(new PointF(event.getRawX(), event.getRawY())); // 代表点View，得到点的view的tag
		// A touch outside every free circle starts nothing; drawing stays false, so the next move
		// retries.
		if (circleView != null) 
		{ // 在有效位置点击
			onPatternStart();
			
			// 视图尺寸变化时清除缓存的bitmap
			if (lastImgWidth != 0 && (lastImgWidth != imageView.getWidth() || lastImgHeight != imageView.getHeight())) 
			{
				cacheBitmap = null;
				bitmapCache.clear();
				Logger.info("handleActionDown", "clearCache bm");
			}

			prepareCanvas();

			lastView = circleView;
			selectedViews.add(circleView);
			// Highlighting turns the tag from e.g. 50 into 51, taking the circle out of later hit
			// tests; the digit appended below is still 51 / 10 = 5.
			setCircleHighlight(lastView, true); // 设置点亮
			// 移动到本点
			PointF circlePoint = lastCenter(); // 点的中心坐标
			// The path is in image-view coordinates, because the bitmap has the image view's size.
			path.moveTo(circlePoint.x, circlePoint.y);

			// 拼接选中点的编号
			password = password + ((Integer) lastView.getTag()) / 10;
		}
	}

	/**
	 * Reuses the cached bitmap when present, else creates one at the image view's current size and
	 * records that size. A new Canvas, Paint and Path are made on each call, so an earlier path is
	 * dropped and the current colour applies.
	 */
	private void prepareCanvas() {
		// 获取缓存的bitmap并创建canvas
		cacheBitmap = bitmapCache.get(cacheKey);
		if (cacheBitmap == null) {
			Logger.info("handleActionDown", "create bm");
			cacheBitmap = Bitmap.createBitmap(imageView.getWidth(),
					imageView.getHeight(), Bitmap.Config.ARGB_8888);
			bitmapCache.put(cacheBitmap, cacheKey);
			lastImgWidth = imageView.getWidth();
			lastImgHeight = imageView.getHeight();
			Logger.info("handleActionDown", "mImgWidth =" + lastImgWidth);
			Logger.info("handleActionDown", "mImgHeight =" + lastImgHeight);
		}
		Logger.info("handleActionDown", "mImgView.getWidth() =" + imageView.getWidth());
		Logger.info("handleActionDown", "mImgView.getHeight() =" + imageView.getHeight());

		canvas = new Canvas(cacheBitmap); // 创建画布
		paint = new Paint();
		path = new Path();
		// 定义画笔
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);// 尖端圆滑
		paint.setStrokeJoin(Paint.Join.ROUND); // 结点处圆滑
		// Showing the bitmap in the image view lets later canvas draws appear after invalidate.
		imageView.setImageBitmap(cacheBitmap);

		// 绘制允许的标志
		drawing = true;
	}

	void handleMove(MotionEvent event) 
	{
		// A move with no started pattern is handled as a down, so sliding onto a circle from
		// outside starts the pattern.
		if (!drawing) {
			handleDown(event);
			return;
		}

		// On a resize mid-pattern, the bitmap is rebuilt and the path replayed through each
		// selected circle centre, converted from screen to view coordinates.
		if (lastImgWidth != 0 && (lastImgWidth != imageView.getWidth() ||
				lastImgHeight != imageView.getHeight())) {
			/* 重新创建bitmap */
			cacheBitmap = null;
			bitmapCache.clear(); // 清除缓存
			Logger.info("handleActionDown", "clearCache bm");

			prepareCanvas();

			if (selectedViews.size() > 0) { // 将之前选中的重新画一遍
				imageView.getLocationOnScreen(location);
				PointF start = getCircleCenter(selectedViews.get(0));
				path.moveTo(start.x - location[0], start.y - location[1]);
				for (int i = 1; i < selectedViews.size(); i++) {
					PointF middle = getCircleCenter(selectedViews.get(i));
					path.lineTo(middle.x - location[0], middle.y - location[1]);
				}
			}
			clearCanvas();
			canvas.drawPath(path, paint);
		}

		// Each move wipes the bitmap and redraws the whole path plus the line to the finger
		// instead of adding to the last frame.
		clearCanvas(); // 清空画布的线条
		// Selected circles are skipped, so staying over the last circle adds nothing.
		ImageView newCircleView = findCircleAt(new PointF(event.getRawX(), event.getRawY()));
		if (null != newCircleView) // 在有效位置点击
		{
			// 处理中点
			ImageView middleCircleView = findMiddleCircle(lastView, newCircleView);
			// A jump across a free circle, e.g. from 1 to 3 with the midpoint over 2, adds that
			// circle first so the digits read 1, 2, 3.
			if (middleCircleView != null) {
				lastView = middleCircleView;
				selectedViews.add(middleCircleView);
				setCircleHighlight(lastView, true);
				PointF circlePoint = lastCenter();
				path.lineTo(circlePoint.x, circlePoint.y);
				password = password + ((Integer) lastView.getTag()) / 10;
			}
			// 处理最后一个点
			selectedViews.add(newCircleView);
			lastView = newCircleView;
			setCircleHighlight(lastView, true);
			PointF circlePoint = lastCenter();
			path.lineTo(circlePoint.x, circlePoint.y);

			// 拼接选中点的编号
			password = password + ((Integer) lastView.getTag()) / 10;
			// Reported after both the midpoint circle and the new circle have been appended.
			onPatternChanged(password);
		}

		// 绘制当前密码
		canvas.drawPath(path, paint);
		// 绘制最后一点到当前手指的连线
		PointF lastPoint = lastCenter(); // 最后一个点的中心坐标
		// getX and getY are relative to the touched image view, the same space as lastCenter.
		canvas.drawLine(lastPoint.x, lastPoint.y, event.getX(), event.getY(), paint);

		// 显示
		imageView.invalidate();
	}

	/**
	 * Redraws the final path without the line to the finger, clears drawing, and after 500 ms on
	 * this thread's Handler runs a PatternEndTask for this view; password stays set, so touches
	 * are ignored until reset.
	 */
	final void handleUp(MotionEvent event) 
	{
		// An up with no started pattern, e.g. a tap between circles, does nothing.
		if (!drawing)
		{ // 未曾开始绘制
			return;
		}
		
		clearCanvas(); // 清空画布
		onPatternEnd();
		canvas.drawPath(path, paint);
		imageView.invalidate(); // 用于绘制弹起之后的路径
		drawing = false;
		new Handler().postDelayed(new PatternEndTask(this), 500);
	}

	/**
	 * Screen centre minus the image view's screen origin, e.g. centre (300, 900) with the view at
	 * (0, 600) gives (300, 300).
	 */
	private PointF lastCenter() {
		PointF lastPoint = getCircleCenter(lastView); // 最后一个点的中心坐标
		imageView.getLocationOnScreen(location);
		lastPoint = new PointF(lastPoint.x - location[0], lastPoint.y - location[1]);
		return lastPoint;
	}

	// ------------------------------------------------
	// utils functions

	private ImageView findCircleAt(PointF point) 
	{
		// Returns the first free circle whose screen bounds strictly contain the point, or null;
		// points on an edge don't match.
		for (int i = 0; i < circles.length; i++) 
		{
			ImageView cv = circles[i];
			if (((Integer) cv.getTag()) % 10 == 0) 
			{ // 已选中的点不参与查找
				int location[] = new int[2];
				cv.getLocationOnScreen(location); // 得到view左上角的位置，不是中心点
				int left = location[0];
				int top = location[1];
				if (point.x > left && point.y > top && point.x < left + cv.getWidth()	&& point.y < top + cv.getHeight()) 
				{ // 看点是否在视图范围内
					return cv; // 在范围内
				}
			}
		}

		return null;
	}

	/**
	 * Returns a free circle lying under the midpoint of the two circle centres, or null.
	 */
	private ImageView findMiddleCircle(ImageView cv1, ImageView cv2) 
	{
		PointF point1 = getCircleCenter(cv1);
		PointF point2 = getCircleCenter(cv2);
		// 找到两点中间是否还有可跳起的点
		return findCircleAt(new PointF((point1.x + point2.x) / 2, (point1.y + point2.y) / 2));
	}

	/**
	 * Screen centre using integer halves, e.g. left 120 and width 81 give x = 160.
	 */
	private PointF getCircleCenter(ImageView cv) 
	{
		int location[] = new int[2];
		cv.getLocationOnScreen(location); // x, y 得到view左上角的位置，不是中心点
		
		return new PointF(location[0] + cv.getWidth() / 2, location[1] + cv.getHeight() / 2);
	}

	/**
	 * Paints the whole bitmap transparent with CLEAR, then restores SRC so later strokes draw
	 * normally; does nothing before the first prepareCanvas.
	 */
	private void clearCanvas() 
	{
		if(canvas == null || paint == null){
			return;
		}
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		imageView.invalidate();
	}

	/**
	 * Empties the selection, wipes the bitmap, frees all nine circles and empties password, so
	 * handleDown accepts a new pattern.
	 */
	public void reset() 
	{
		selectedViews.clear();
		clearCanvas();
		resetCircles();
		password = "";
	}

	/**
	 * Keeps the tens digit and sets the units digit to 1 when highlighted or 0 otherwise, e.g. 30
	 * and 31, swapping the background between circleDrawables[1] and [0].
	 */
	private void setCircleHighlight(ImageView cv, boolean highlight) {
		// 更改view的状态drawable和tag
		int tag = (Integer) cv.getTag();
		int other;
		if (highlight) {
			cv.setBackgroundDrawable(resources.getDrawable(circleDrawables[1]));
			other = tag / 10 * 10 + 1;
		} else {
			cv.setBackgroundDrawable(resources.getDrawable(circleDrawables[0]));
			other = tag / 10 * 10;
		}
		cv.setTag(other);
	}

	private void resetCircles() {
		for (int i = 0; i < 9; i++) {
			setCircleHighlight(circles[i], false);
		}
	}
	
	
	// abstract method
	public abstract boolean checkPassword(String pass);

	// callbacks for the pattern events
	public void onPatternChanged(String password) {}; // 绘制中
	public void onPatternStart() {}; // 绘制开始
	public void onPatternEnd() {}; // 绘制结束
}
