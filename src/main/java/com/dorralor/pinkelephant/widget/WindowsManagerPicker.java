/*
 * Shows one text item from a list in a floating overlay window that scrolls the text upward on its
 * own. The window can be dragged or resized by touch, paged through the list, rotated, or shrunk
 * into a floating ball. init must run first with a Context, because the constructors, inflation
 * and preference reads all use the static mContext. A static factory builds the instance, and
 * createFloatingWindows adds the window and calls initView, which binds the controls, applies
 * stored style preferences and starts ScrollRunnable on mHandler. Each touch on the container
 * records its edges and drag zone (from getDirection) on down, and delDrag then adjusts those
 * edges and moves or resizes the window through the shared layoutParams.
 */
package com.dorralor.pinkelephant.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.assistant.model.SelectedTextsDetialModel;
import com.dorralor.pinkelephant.home.model.MyTextModel;
import com.dorralor.pinkelephant.utils.SPUtils;

/**
 * One object listens to every button in the overlay, and the last instance built is kept in a
 * static field.
 */
public class WindowsManagerPicker implements View.OnClickListener {
    /**
     * Replaced on every newInstances call and cleared only by onDestroy.
     */
    private static WindowsManagerPicker mPicker;
    /**
     * Static and set only by init; every system service lookup, inflation and SharedPreferences
     * read goes through it.
     */
    private static Context mContext;

    private static final int DOWN_MESSAGE_WHAT = 200;
    private static final int UP_MESSAGE_WHAT = 100;
    /**
     * Touched only in setWindowManagerXY, and only when non-null; it is then moved between two
     * fixed positions depending on where the finger is.
     */
    private View mRecoveryView;
    private WindowManager.LayoutParams mRecoveryParams;
    protected int screenWidth;
    protected int screenHeight;

    // 核心类
    private WindowManager windowManager;
    /**
     * Root of the overlay. Null means no window is attached, which createFloatingWindows and
     * removeFloatingView both test before acting.
     */
    private DragScaleView rlContainer;
    /**
     * Inner layout that ivRevolve rotates by 90 degrees, and that setWindowManagerWH resizes with
     * swapped sides while horizontal.
     */
    private RelativeLayout rlContainer2;
    private RelativeLayout rlMid;

    private NestedScrollView scrollView;
    /**
     * Lets the phone vibrate only once per entry into the recovery zone; leaving the zone sets it
     * back to true.
     */
    private boolean canVibratio = true;
    /**
     * Raw screen coordinates of the previous touch event; each move delta is measured against
     * them.
     */
    protected int lastX;
    protected int lastY;
    //图片
    private ImageView ivClose;
    private ImageView ivRefresh;
    private ImageView ivRevolve;
    private ImageView ivLarge;
    private ImageView ivPlay;
    private ImageView ivStart;
    private ImageView ivPrew;
    private ImageView ivNext;
    private ImageView ivbefore;
    private ImageView ivHidden;
    private TextView tvBackStart;
    private TextView tvText;
    private ImageView fastback;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the picker; ScrollRunnable runs on it.
     */
    private final Handler mHandler = new Handler();
    private boolean isRevolve = false;
    /**
     * True while auto-scroll is paused and false while it runs; it starts false because initView
     * starts scrolling at once, and each pause or resume flips it.
     */
    private boolean isStart = false;
    /**
     * Set together with the 90-degree rotation and read only by setWindowManagerWH.
     */
    private boolean isHorizontal = false;
    /**
     * Not assigned anywhere in this class, so it stays 0, the edge clamps reduce to plain screen
     * bounds, and the minimum window side is 200 px.
     */
    private int offset = 0;
    /**
     * Set to 1 by the first corner resize; together with isRevolve it lifts the left-edge clamp in
     * left().
     */
    private int type = 0;
    /**
     * Read from preferences; each scroll tick moves speed/10 px by integer division, so 25 gives 2
     * px and any value under 10 gives 0.
     */
    private int speed;
    private Activity mActivity;
    private SelectedTextsDetialModel selectedTexts;
    private MyTextModel content;
    /**
     * Index into whichever list from selects; the paging buttons keep it between 0 and the list
     * size minus 1.
     */
    private int position;
    /**
     * A value of 2 makes every text read use content; any other value uses selectedTexts.
     */
    private int from;

    /**
     * Leaves content null, so from must not be 2 for this instance.
     */
    private WindowsManagerPicker(Activity activity, SelectedTextsDetialModel content, int position, int from) {
        mActivity = activity;
        this.selectedTexts = content;
        this.position = position;
        this.from = from;
        initScreenW_H();
    }

    /**
     * Leaves selectedTexts null, so from must be 2 for this instance.
     */
    private WindowsManagerPicker(Activity activity, MyTextModel content, int position, int from) {
        mActivity = activity;
        this.content = content;
        this.position = position;
        this.from = from;
        initScreenW_H();
    }

    /**
     * To obtain the length and width of the screen
     */
    protected void initScreenW_H() {
        // 40 px is taken off the height, and bottom() later clamps the window's bottom edge to
        // this reduced value.
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels - 40;
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 来自其他界面要注意传递context为全局
     */
    public static void init(Context context) {
        // Must be called before newInstances, because the constructors read the screen size
        // through mContext.
        mContext = context;
    }

    /**
     * Each call builds a fresh instance and overwrites mPicker without removing an earlier
     * instance's window; onDestroy on the old one removes that.
     */
    public static WindowsManagerPicker newInstances(Activity activity, MyTextModel content, int position, int from) {
        synchronized (WindowsManagerPicker.class) {
            synchronized (WindowsManagerPicker.class) {
                mPicker = new WindowsManagerPicker(activity, content, position, from);
            }
        }
        return mPicker;
    }

    public static WindowsManagerPicker newInstances(Activity activity, SelectedTextsDetialModel content, int position, int from) {
        synchronized (WindowsManagerPicker.class) {
            synchronized (WindowsManagerPicker.class) {
                mPicker = new WindowsManagerPicker(activity, content, position, from);
            }
        }
        return mPicker;
    }

    /**
     * The window parameters shared by dragging, resizing and rotation; each change is applied with
     * updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Does nothing if the window already exists and returns quietly if no WindowManager is
     * available; any touch or click handling needs it to have run first.
     */
    public void createFloatingWindows() {
        if (rlContainer == null) {
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return;
            }
            rlContainer = (DragScaleView) LayoutInflater.from(mContext).inflate(R.layout.popu_suspended, null);
            layoutParams = new WindowManager.LayoutParams();
            // 格式
            layoutParams.format = PixelFormat.RGBA_8888;
            // 设置flag
            int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // 如果设置了WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE，弹出的View收不到Back键的事件
            layoutParams.flags = flags;
            // On API 26 and later only TYPE_APPLICATION_OVERLAY is allowed for overlays; both
            // types need the draw-over-other-apps permission.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The fixed height replaces the WRAP_CONTENT set just above: 900 px on screens at
            // least 1080 px wide, 500 px otherwise, while the width stays wrap-content.
            if (screenWidth >= 1080) {
                layoutParams.height = 900;
            } else {
                layoutParams.height = 500;
            }
            layoutParams.x = 0;
            layoutParams.y = 0;
            windowManager.addView(rlContainer, layoutParams);
            initView();

        }

    }

    private void initView() {
        ivClose = rlContainer.findViewById(R.id.ivClose);
        ivRefresh = rlContainer.findViewById(R.id.ivRefresh);
        tvText = rlContainer.findViewById(R.id.tvText);
        ivRevolve = rlContainer.findViewById(R.id.ivRevolve);
        ivLarge = rlContainer.findViewById(R.id.ivLarge);
        ivPlay = rlContainer.findViewById(R.id.ivPlay);
        scrollView = rlContainer.findViewById(R.id.scrollView);

        tvBackStart = rlContainer.findViewById(R.id.tvBackStart);
        rlContainer2 = rlContainer.findViewById(R.id.rlContainer2);
        rlMid = rlContainer.findViewById(R.id.rlMid);
        ivHidden = rlContainer.findViewById(R.id.ivHidden);
        fastback = rlContainer.findViewById(R.id.fastback);
        ivbefore = rlContainer.findViewById(R.id.ivbefore);
        ivStart = rlContainer.findViewById(R.id.ivStart);
        ivPrew = rlContainer.findViewById(R.id.ivPrew);
        ivNext = rlContainer.findViewById(R.id.ivNext);
        speed = SPUtils.getSharedIntData(mContext,"PopuTextSpeed");
        // Three leading newlines put blank space above the text, and every later setText in
        // onClick keeps the same prefix.
        if (from == 2) {
            tvText.setText("\n\n\n"+content.getResult().get(position).getContent());
        } else {
            tvText.setText("\n\n\n"+selectedTexts.getResult().getTexts().get(position).getContent());
        }
        // Each style preference is applied only when non-zero, so a stored 0 is treated as unset
        // and the layout's own value stays.
        if (SPUtils.getSharedIntData(mContext, "PopuTextColor") != 0) {
            tvText.setTextColor(SPUtils.getSharedIntData(mContext, "PopuTextColor"));
        }
        if (SPUtils.getSharedIntData(mContext, "PopuBgColor") != 0) {
            rlContainer.setBackgroundColor(SPUtils.getSharedIntData(mContext, "PopuBgColor"));
        }
        if (SPUtils.getSharedIntData(mContext, "PopuTextSize") != 0) {
            tvText.setTextSize(SPUtils.getSharedIntData(mContext, "PopuTextSize"));
        }
        if (SPUtils.getSharedIntData(mContext, "PopuTextTransparent") != 0) {
            rlContainer.getBackground().setAlpha(SPUtils.getSharedIntData(mContext, "PopuTextTransparent"));
        }
        ivClose.setOnClickListener(this);
        tvText.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivRevolve.setOnClickListener(this);
        tvBackStart.setOnClickListener(this);
        ivLarge.setOnClickListener(this);
        ivHidden.setOnClickListener(this);
        fastback.setOnClickListener(this);
        ivStart.setOnClickListener(this);
        ivbefore.setOnClickListener(this);
        ivPrew.setOnClickListener(this);
        ivNext.setOnClickListener(this);

        // Tapping the ball undoes ivHidden: the ball is hidden and the overlay is shown again.
        FloatBallView.getInstance(mContext).onFloatViewClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //悬浮球点击事件
                FloatBallView.getInstance(mContext).hideFloatView();
                rlContainer.setVisibility(View.VISIBLE);
            }
        });
        // Returns false, so the view's own touch handling and the child click listeners still
        // receive the events.
        rlContainer.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action goes to delDrag, so a pointer-up on any finger ends the drag
                // there.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oriLeft = v.getLeft();
                        oriRight = v.getRight();
                        oriTop = v.getTop();
                        oriBottom = v.getBottom();

                        lastY = (int) event.getRawY();
                        lastX = (int) event.getRawX();
                        // The zone is judged from view-local coordinates, while deltas use raw
                        // screen coordinates.
                        dragDirection = getDirection(v, (int) event.getX(), (int) event.getY());

                        break;
                    default:
                        break;
                }
                delDrag(v, event, action);

                return false;
            }
        });
        // Posted right away, so the text starts scrolling as soon as the window opens.
        mHandler.post(ScrollRunnable);
    }

    /**
     * 向下滑动
     */
    private Runnable ScrollRunnable = new Runnable() {
        @Override
        public void run() {

                float maxScroll =  (float) tvText.getMeasuredHeight()-scrollView.getHeight();
                if (maxScroll>0){
                        scrollView.scrollBy(0,speed/10);
                    // Reaching the end flips isStart to true, so the next start tap resumes; with
                    // a step of 0 this point is never reached and the runnable keeps posting
                    // itself.
                    if (scrollView.getScrollY() == maxScroll){
                        //滚动到底部，停止滚动
                        mHandler.removeCallbacks(this);
                        ivPlay.setVisibility(View.VISIBLE);
                        ivStart.setBackgroundResource(R.mipmap.stop);
                        isStart = !isStart;
                    }else {
                        mHandler.postDelayed(this, 100);
                    }
                }

        }

    };
    /**
     * 上下左右四个点的最新的坐标。
     */
    private int oriLeft, oriRight, oriTop, oriBottom, dragDirection;
    /**
     * 容差范围。
     */
    private static final int touchDistance = 80;
    /**
     * 当前触摸的事件是否需要拖动上下左右中哪一个边。LEFT = 22; TOP = 21; RIGHT = 24; BOTTOM = 23; CENTER =
     * 25;
     */
    private static final int LEFT = 22, TOP = 21, RIGHT = 24, BOTTOM = 23, CENTER = 25, LEFT_TOP = 17, RIGHT_TOP = 18,
            LEFT_BOTTOM = 19, RIGHT_BOTTOM = 20;

    /**
     * 恢复的位置
     */
    private static final int RECOVERY_X = 750;
    /**
     * In setWindowManagerXY, a raw touch at or past both RECOVERY_X and RECOVERY_Y counts as
     * inside the recovery zone.
     */
    private static final int RECOVERY_Y = 1500;
    /**
     * 上边
     */
    private void top(View v, int dy) {
        oriTop += dy;
        if (oriTop < -offset) {
            oriTop = -offset;
        }
        if ((oriBottom - oriTop - offset - offset) < 200) {
            oriTop = oriBottom - offset - offset - 200;
        }
    }

    /**
     * 下面
     */
    private void bottom(View v, int dy) {
        oriBottom += dy;
        if (oriBottom > screenHeight + offset) {
            oriBottom = screenHeight + offset;
        }
        if ((oriBottom - oriTop - offset - offset) < 200) {
            oriBottom = oriTop + 200 + offset + offset;
        }
    }

    /**
     * 右边
     */
    private void right(View v, int dx) {
        oriRight += dx;
        if (oriRight > screenWidth + offset) {
            oriRight = screenWidth + offset;
        }
        if ((oriRight - oriLeft - offset - offset) < 200) {
            oriRight = oriLeft + offset + offset + 200;
        }
    }

    /**
     * 左边
     */
    private void left(View v, int dx) {
        // When rotated and already resized (type 1) the left edge may go past -offset; otherwise
        // it is clamped there.
        oriLeft += dx;
        if (isRevolve && type == 1) {
            if (oriLeft < -offset) {
                oriLeft = oriLeft;
            }
        } else {
            if (oriLeft < -offset) {
                oriLeft = -offset;
            }
        }

        // The minimum-width rule runs last, so it wins over the screen clamp above.
        if ((oriRight - oriLeft - offset - offset) < 200) {
            oriLeft = oriRight - offset - offset - 200;
        }
    }


    /**
     * 判断当前触摸的点的位置。并且根据情况修改 dragDirection 的值。
     */
    protected int getDirection(View v, int x, int y) {
        int left = v.getLeft();
        int right = v.getRight();
        int bottom = v.getBottom();
        int top = v.getTop();
        if (x < touchDistance && y < touchDistance) {
            return LEFT_TOP;
        }
        if (y < touchDistance && right - left - x < touchDistance) {
            return RIGHT_TOP;
        }
        if (x < touchDistance && bottom - top - y < touchDistance) {
            return LEFT_BOTTOM;
        }
        if (right - left - x < touchDistance && bottom - top - y < touchDistance) {
            return RIGHT_BOTTOM;
        }
        if (x < touchDistance) {
            return LEFT;
        }
        if (y < touchDistance) {
            return TOP;
        }
        if (right - left - x < touchDistance) {
            return RIGHT;
        }
        if (bottom - top - y < touchDistance) {
            return BOTTOM;
        }
        return CENTER;
    }

    /**
     * Only MOVE events change anything; they use the zone chosen on touch down, and up events
     * reset it.
     */
    protected void delDrag(View v, MotionEvent event, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                // Edge zones move the window through setWindowManagerXY; the two bottom corners
                // either resize or move depending on isRevolve; CENTER and the top corners do
                // nothing here.
                switch (dragDirection) {
                    case LEFT:
                        left(v, dx);
                        setWindowManagerXY(event);
                        break;
                    case RIGHT:
                        right(v, dx);
                        setWindowManagerXY(event);
                        break;
                    case BOTTOM:
                        bottom(v, dy);
                        setWindowManagerXY(event);
                        break;
                    case TOP:
                        top(v, dy);
                        setWindowManagerXY(event);
                        break;
                    // Resizes when rotated and moves otherwise; RIGHT_BOTTOM below does the
                    // reverse.
                    case LEFT_BOTTOM:
                        left(v, dx);
                        bottom(v, dy);

                        if (isRevolve){
                            setWindowManagerWH(event);
                        }else {
                            setWindowManagerXY(event);
                        }
                        break;
                    case RIGHT_BOTTOM:
                        right(v, dx);
                        bottom(v, dy);

                        if (isRevolve){
                            setWindowManagerXY(event);
                        }else {
                            setWindowManagerWH(event);
                        }
                        break;
                    case CENTER:
                        break;
                    default:
                        break;
                }
                // Must run after the apply calls, because setWindowManagerXY works out its own
                // delta from lastX and lastY and would get 0 if they were already updated.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Later MOVE events with no new DOWN then match no case and do nothing.
                dragDirection = 0;
                break;
            default:
                break;
        }
    }


    /**
     * Shifts the window by the same raw delta delDrag computed, then updates the recovery view and
     * the window.
     */
    private void setWindowManagerXY(MotionEvent event) { // 改变悬浮窗位置
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        int dx = (int) event.getRawX() - lastX;
        int dy = (int) event.getRawY() - lastY;

        layoutParams.x += dx;
        layoutParams.y += dy;

        if (mRecoveryView != null) {
            if (rawY >= RECOVERY_Y && rawX >= RECOVERY_X) {
                mRecoveryParams.x = 450;
                mRecoveryParams.y = 850;
                windowManager.updateViewLayout(mRecoveryView, mRecoveryParams);
                // canVibratio makes the vibration fire once per entry into the zone rather than on
                // every move event.
                if (canVibratio) {
                    vibratePhone();
                    canVibratio = false;
                }
            } else {
                mRecoveryParams.x = 500;
                mRecoveryParams.y = 900;
                windowManager.updateViewLayout(mRecoveryView, mRecoveryParams);
                canVibratio = true;
            }
        }
        // Skipped when the window has already been removed.
        if (rlContainer != null) {
            windowManager.updateViewLayout(rlContainer, layoutParams);
        }
    }

    /**
     * The width is right minus left, capped at screenWidth; the height is taken from the edges as
     * they are. Left 0 and right 1200 on a 1080 px screen give 1080.
     */
    private void setWindowManagerWH(MotionEvent event) { // 改变悬浮窗大小
        int width = oriRight - oriLeft;
        int height = oriBottom - oriTop;
        if (width > screenWidth) {
            width = screenWidth;
        }

        layoutParams.width = width;
        layoutParams.height = height;

        // Because the inner content is turned 90 degrees, the inner layouts get the sides swapped:
        // an 800x600 window gives 600 wide and 800 tall inside.
        if (isHorizontal) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(height, width);
            rl.width = height;
            rl.height = width;
            rl.setMargins(0, 0, 0, 0);
            rlContainer.setLayoutParams(rl);
            rlContainer2.setLayoutParams(rl);
            Log.e("宽度---", layoutParams.width + "---高度---" + layoutParams.height);
            Log.e("左---", layoutParams.width + "---右---" + layoutParams.height);
            Log.e("宽度1---", rlContainer2.getLayoutParams().width + "---高度1---" + rlContainer2.getLayoutParams().height);
            Log.e("宽度2---", rlContainer.getLayoutParams().width + "---高度2---" + rlContainer.getLayoutParams().height);
        }

        windowManager.updateViewLayout(rlContainer, layoutParams);

        // Marks that a corner resize has happened, which left() checks.
        type = 1;
    }

    /**
     * 移除悬浮窗
     */
    private void removeFloatingView() {
        // Stops the scroll loop before removing the view, then nulls rlContainer so
        // createFloatingWindows can build the window again.
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        if (rlContainer != null) {
            mHandler.removeCallbacks(ScrollRunnable);
            windowManager.removeView(rlContainer);
            rlContainer = null;
        }
    }

    /**
     * 移动小于恢复区域震动提醒
     */
    private void vibratePhone() {
        // Vibrates for 100 ms, and only on devices that have a vibrator.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(100L);
        }
    }

    /**
     * Removes the window and the floating ball, then clears the static instance.
     */
    public void onDestroy() {
        removeFloatingView();
        FloatBallView.getInstance(mContext).removeFloatView();
        mPicker = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                // Removes the window and the ball, but unlike onDestroy it keeps mPicker.
                removeFloatingView();
                FloatBallView.getInstance(mContext).removeFloatView();

                break;
            case R.id.fastback:
                // Steps back 10 px, and only when the text is taller than the scroll view.
                float maxScrollBack = (float) tvText.getMeasuredHeight() - scrollView.getHeight();
                if (maxScrollBack > 0) {
                    scrollView.scrollBy(0, -10);
                }
                break;
            case R.id.ivPrew:
                if (from == 2) {
                    // Moves to the next item when one exists and otherwise shows the current one
                    // again; with 5 items and position 4, the test 4 > 4 fails and position stays
                    // 4.
                    if (content.getResult().size() - 1 > position) {
                        tvText.setText("\n\n\n"+content.getResult().get(position + 1).getContent());
                        position++;
                    }else {
                        tvText.setText("\n\n\n"+content.getResult().get(position).getContent());

                    }
                } else {
                    if (selectedTexts.getResult().getTexts().size() - 1 > position) {
                        tvText.setText("\n\n\n"+selectedTexts.getResult().getTexts().get(position + 1).getContent());
                        position++;
                    }else {
                        tvText.setText("\n\n\n"+selectedTexts.getResult().getTexts().get(position).getContent());

                    }
                }
                break;
            case R.id.ivbefore:
                if (from == 2) {
                    // Moves to the previous item and stops at index 0.
                    if (position > 0) {
                        tvText.setText("\n\n\n"+content.getResult().get(position - 1).getContent());
                        position--;
                    }else {
                        tvText.setText("\n\n\n"+content.getResult().get(position).getContent());
                    }
                } else {
                    if (position > 0) {
                        tvText.setText("\n\n\n"+selectedTexts.getResult().getTexts().get(position - 1).getContent());
                        position--;
                    }else {
                        tvText.setText("\n\n\n"+selectedTexts.getResult().getTexts().get(position).getContent());
                    }
                }
                break;
            case R.id.ivPlay:
                // Resumes scrolling and flips isStart back to false after a pause or after
                // reaching the end.
                mHandler.post(ScrollRunnable);
                ivPlay.setVisibility(View.GONE);
                ivStart.setBackgroundResource(R.mipmap.start);
                isStart = !isStart;
                break;
            case R.id.ivStart:
            case R.id.tvText:
                // Either button toggles between resume (when paused) and pause, then flips the
                // flag.
                if (isStart) {
                    mHandler.post(ScrollRunnable);
                    ivPlay.setVisibility(View.GONE);
                    ivStart.setBackgroundResource(R.mipmap.start);
                } else {
                    mHandler.removeCallbacks(ScrollRunnable);
                    ivPlay.setVisibility(View.VISIBLE);
                    ivStart.setBackgroundResource(R.mipmap.stop);
                }
                isStart = !isStart;
                break;
            case R.id.ivRefresh:
            case R.id.tvBackStart:
                //滚动到顶部
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(scrollView.FOCUS_UP);
                    }
                });
                // Removing first keeps two scroll loops from running at once, which would double
                // the speed; the loop restarts only when not paused.
                mHandler.removeCallbacks(ScrollRunnable);
                if (!isStart) {
                    mHandler.post(ScrollRunnable);
                }


                break;
            case R.id.ivRevolve:

                // Turning on rotates the inner layout and makes the window a square of screenWidth
                // minus 20 at the origin; turning off restores the size from createFloatingWindows
                // and a match-parent inner layout.
                if (!isRevolve) {
                    rlContainer2.setRotation(90);
                    isHorizontal = true;
                    layoutParams.width = screenWidth - 20;
                    layoutParams.height = screenWidth - 20;
                    layoutParams.x = 0;
                    layoutParams.y = 0;
                    windowManager.updateViewLayout(rlContainer, layoutParams);
                } else {
                    rlContainer2.setRotation(0);
                    isHorizontal = false;
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    if (screenWidth >= 1080) {
                        layoutParams.height = 900;
                    } else {
                        layoutParams.height = 500;
                    }

                    layoutParams.x = 0;
                    layoutParams.y = 0;

                    RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    rlContainer2.setLayoutParams(rl2);
                    windowManager.updateViewLayout(rlContainer, layoutParams);
                }

                isRevolve = !isRevolve;
                break;
            case R.id.ivLarge:
                break;
            case R.id.ivHidden:
                // GONE keeps the window attached but hidden, and the ball's click listener set in
                // initView shows it again.
                rlContainer.setVisibility(View.GONE);
                FloatBallView.getInstance(mContext).createFloatView();
                break;
            case R.id.ivNext:
                // Steps forward 10 px, and only when the text is taller than the scroll view.
                float maxScrollNext = (float) tvText.getMeasuredHeight() - scrollView.getHeight();

                if (maxScrollNext > 0) {
                    scrollView.scrollBy(0, 10);
                }
                break;
        }
    }
}
