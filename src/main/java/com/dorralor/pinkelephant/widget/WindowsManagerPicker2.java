/*
 * Shows one overlay window that displays a single text entry from a list, scrolls it automatically
 * on a Handler tick, and lets the user drag its edges and corners to move or resize it. Callers
 * run init first to set the static context, then newInstances to build the shared instance, then
 * createFloatingWindows, which inflates the layout, adds it to the WindowManager and wires every
 * child view in initView. Touches on the container record the start bounds and a drag direction on
 * down, and delDrag turns each move into either a shift of layoutParams.x/y or a new width and
 * height built from the oriLeft/oriRight/oriTop/oriBottom bounds. Clicks toggle scrolling, rotate
 * the content, page through entries by position, or hide the window behind a float ball; onDestroy
 * or the close button removes the views and stops the tick.
 */
package com.dorralor.pinkelephant.widget;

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
 * 悬浮窗帮助类
 */
public class WindowsManagerPicker2 implements View.OnClickListener {
    /**
     * Holds one of the direction constants, chosen by getDirection on ACTION_DOWN; it is reset to
     * 0 on up, which matches no case in delDrag, so later moves change nothing.
     */
    private int dragDirection;
    /**
     * Static and set only by init, which must run before any constructor because initScreenW_H
     * reads it.
     */
    private static Context mContext;
    /**
     * Holds the most recently created instance; onDestroy clears it.
     */
    private static WindowsManagerPicker2 mPicker;
    private WindowManager windowManager;

    private Activity mActivity;
    private NestedScrollView scrollView;
    private TextView tvText,tvBackStart;
    private ImageView ivRefresh, ivRevolve,ivLarge,ivClose,ivPlay,fastback, ivStart,ivbefore,ivPrew, ivNext,ivHidden;
    private RelativeLayout rlMid;
    private RelativeLayout rlContainer2;
    /**
     * Read from the "PopuTextSpeed" preference in initView; ScrollRunnable scrolls speed / 10 px
     * per tick.
     */
    private int speed;
    private boolean canVibratio = true;
    /**
     * True while automatic scrolling is stopped: the start toggle, the play button and reaching
     * the end all flip it.
     */
    private boolean isStart=false;
    /**
     * Flipped by ivRevolve; true after the content is turned 90 degrees, and it swaps which setter
     * the corner drags use in delDrag.
     */
    private boolean isRevolve=false;
    /**
     * Set together with the rotation; when true, setWindowManagerWH also sizes the inner views
     * with width and height swapped.
     */
    private boolean isHorizontal=false;
    protected int screenHeight;
    protected int screenWidth;
    /**
     * Raw screen coordinates of the previous touch event, refreshed by delDrag after each move is
     * applied.
     */
    protected int lastX;
    protected int lastY;
    /**
     * View bounds taken on ACTION_DOWN and then pushed by left, right, top and bottom during a
     * drag; setWindowManagerWH builds the window size from them.
     */
    private int oriLeft;
    private int oriRight;
    private int oriTop;
    private int oriBottom;
    /**
     * Stays 0 here, so the edge clamps reduce to the screen limits and a 200 px minimum size.
     */
    private int offset = 0;

    /**
     * 拖拽方向
     */
    private static final int LEFT_TOP = 0x11;
    private static final int RIGHT_TOP = 0x12;
    private static final int LEFT_BOTTOM = 0x13;
    private static final int RIGHT_BOTTOM = 0x14;
    private static final int LEFT = 0x16;
    private static final int TOP = 0x15;
    private static final int RIGHT = 0x18;
    private static final int BOTTOM = 0x17;
    /**
     * Returned when no edge is within touchDistance; delDrag has no case for it, nor for LEFT_TOP
     * or RIGHT_TOP, so such touches neither move nor resize the window.
     */
    private static final int CENTER = 0x19;

    /**
     * Width in px of the band along each edge, in view-local coordinates, that counts as grabbing
     * that edge.
     */
    private static final int touchDistance = 80;
    private WindowManager.LayoutParams mRecoveryParams;
    /**
     * 处于触发回收悬浮窗状态
     */
    private View mRecoveryView;
    private final Handler mHandler = new Handler();
    /**
     * Raw screen thresholds: a move with rawX >= 750 and rawY >= 1500 counts as inside the
     * recovery area when a recovery view exists.
     */
    private static final int RECOVERY_X = 750;
    private static final int RECOVERY_Y = 1500;
    private MyTextModel content;
    private SelectedTextsDetialModel selectedTexts;
    private int position;
    private DragScaleView rlContainer;//悬浮窗视图容器
    private WindowManager.LayoutParams layoutParams;

    private static final int UP_MESSAGE_WHAT = 100;
    private static final int DOWN_MESSAGE_WHAT = 200;
    /**
     * 2 selects the MyTextModel content list; any other value selects the selectedTexts list.
     */
    private int from;
    /**
     * Becomes 1 after the first resize through setWindowManagerWH; left reads it together with
     * isRevolve.
     */
    private int type=0;
    /**
     * Fills selectedTexts only, so callers must pass a from other than 2; initView and the paging
     * buttons pick the model by from alone.
     */
    private WindowsManagerPicker2(Activity activity, SelectedTextsDetialModel selectedTexts, int position, int from){
        mActivity=activity;
        this.selectedTexts = selectedTexts;
        this.position=position;
        this.from=from;
        initScreenW_H();
    }
    /**
     * Counterpart for from == 2: only content is filled, so selectedTexts stays null and the other
     * branches must not be reached.
     */
    private WindowsManagerPicker2(Activity activity, MyTextModel content, int position, int from){
        mActivity=activity;
        this.content = content;
        this.position=position;
        this.from=from;
        initScreenW_H();
    }
    protected void initScreenW_H() {
        // 40 px is taken off the display height, so a dragged bottom edge stops 40 px short of it.
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels - 40;
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }
    /**
     * Must be called before newInstances, since both constructors read mContext when measuring the
     * screen.
     */
    public static void init(Context context){
        mContext=context;
    }

    /**
     * 创建新的悬浮窗口实例
     * @param mActivity
     * @param content
     * @param position
     * @return
     */
    public static WindowsManagerPicker2 newInstances(Activity mActivity, MyTextModel content, int position, int from) {
        // The lock covers only the assignment; each call builds a fresh instance and replaces the
        // stored one.
        synchronized (WindowsManagerPicker2.class) {
            mPicker = new WindowsManagerPicker2(mActivity, content,position,from);
        }
        return mPicker;
    }
    public static WindowsManagerPicker2 newInstances(Activity mActivity, SelectedTextsDetialModel selectedTexts, int position, int from) {
        synchronized (WindowsManagerPicker2.class) {
            mPicker = new WindowsManagerPicker2(mActivity, selectedTexts,position,from);
        }
        return mPicker;
    }
    /**
     * 创建悬浮窗口
     */
    public void createFloatingWindows() {
        // A second call does nothing while the window exists; removeFloatingView nulls rlContainer
        // so the window can be built again.
        if ( rlContainer!= null) {
            return;
        }
        //加载自定义悬浮窗口
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        // Inflated with no parent; the layout's root must be a DragScaleView or the cast throws
        // ClassCastException.
        rlContainer = (DragScaleView) LayoutInflater.from(mContext).inflate(R.layout.popu_suspended1, null);
        //悬浮窗口参数
        layoutParams = new WindowManager.LayoutParams();
        //透明通道
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key focus with whatever is underneath, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside the window reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Overlay windows use TYPE_APPLICATION_OVERLAY from API 26 on and TYPE_SYSTEM_ALERT
        // before; both need the overlay permission to be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        //设置窗口宽高
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Height replaces WRAP_CONTENT: 900 px when the screen is at least 1080 px wide, else 500
        // px; the width keeps wrapping its content.
        if (screenWidth>=1080){
            layoutParams.height=900;
        }else {
            layoutParams.height=500;
        }
        //起始点显示
        layoutParams.x = 0;
        layoutParams.y = 0;
        //将悬浮窗控件添加到窗口
        windowManager.addView(rlContainer, layoutParams);
        initView();
    }


    /**
     * Finds the child views, shows the entry at position, applies the stored style preferences,
     * routes clicks and touches, and starts automatic scrolling.
     */
    private void initView() {
        ivClose = rlContainer.findViewById(R.id.ivClose);
        ivRefresh = rlContainer.findViewById(R.id.ivRefresh);
        tvText= rlContainer.findViewById(R.id.tvText);
        ivRevolve= rlContainer.findViewById(R.id.ivRevolve);
        ivLarge= rlContainer.findViewById(R.id.ivLarge);
        ivPlay= rlContainer.findViewById(R.id.ivPlay);
        scrollView= rlContainer.findViewById(R.id.scrollView);
        tvBackStart= rlContainer.findViewById(R.id.tvBackStart);
        rlContainer2= rlContainer.findViewById(R.id.rlContainer2);
        rlMid= rlContainer.findViewById(R.id.rlMid);
        ivHidden= rlContainer.findViewById(R.id.ivHidden);
        fastback= rlContainer.findViewById(R.id.fastback);
        ivbefore= rlContainer.findViewById(R.id.ivbefore);
        ivStart= rlContainer.findViewById(R.id.ivStart);
        ivPrew= rlContainer.findViewById(R.id.ivPrew);
        ivNext= rlContainer.findViewById(R.id.ivNext);
        speed = SPUtils.getSharedIntData(mContext, "PopuTextSpeed");
        // Three leading newlines push the text down inside the scroll view; position must be a
        // valid index into the chosen list or get throws.
        if (from==2){
            tvText.setText("\n\n\n"+content.getResult().get(position).getContent());
        }else {
            tvText.setText("\n\n\n"+selectedTexts.getResult().getTexts().get(position).getContent());

        }

        // For each style key a stored value of 0 is treated as not set, and the layout's own value
        // is kept.
        if (SPUtils.getSharedIntData(mContext, "PopuTextColor") != 0) {
            tvText.setTextColor(SPUtils.getSharedIntData(mContext, "PopuTextColor"));
        }
        if (SPUtils.getSharedIntData(mContext, "PopuBgColor") != 0) {
            rlContainer.setBackgroundColor(SPUtils.getSharedIntData(mContext, "PopuBgColor"));
        }
        if (SPUtils.getSharedIntData(mContext, "PopuTextSize") != 0) {
            tvText.setTextSize( SPUtils.getSharedIntData(mContext, "PopuTextSize"));
        }
        if (SPUtils.getSharedIntData(mContext, "PopuTextTransparent") != 0) {
            // Alpha runs from 0 to 255 and applies to the background drawable, so the container
            // needs a background.
            rlContainer.getBackground().setAlpha(SPUtils.getSharedIntData(mContext, "PopuTextTransparent"));
        }

        // All thirteen views share the onClick switch below, which tells them apart by id.
        ivClose.setOnClickListener(this::onClick);
        tvText.setOnClickListener(this::onClick);
        ivRefresh.setOnClickListener(this::onClick);
        ivPlay.setOnClickListener(this::onClick);
        ivRevolve.setOnClickListener(this::onClick);
        tvBackStart.setOnClickListener(this::onClick);
        ivLarge.setOnClickListener(this::onClick);
        ivHidden.setOnClickListener(this::onClick);
        fastback.setOnClickListener(this::onClick);
        ivStart.setOnClickListener(this::onClick);
        ivbefore.setOnClickListener(this::onClick);
        ivPrew.setOnClickListener(this::onClick);
        ivNext.setOnClickListener(this::onClick);
        // Clicking the ball hides it and shows the container again, reversing what ivHidden does.
        FloatBallView.getInstance(mContext).onFloatViewClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatBallView.getInstance(mContext).hideFloatView();
                rlContainer.setVisibility(View.VISIBLE);
            }
        });

        // Returns false so each event still reaches the view's own touch handling after the drag
        // logic has run.
        rlContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                // A first-finger DOWN carries no pointer index bits, so comparing the unmasked
                // action matches it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    oriLeft = v.getLeft();
                    oriRight = v.getRight();
                    oriTop = v.getTop();
                    oriBottom = v.getBottom();
                    lastY = (int) event.getRawY();
                    lastX = (int) event.getRawX();
                    // getX and getY are relative to the view, which is the frame getDirection
                    // measures edge distances in.
                    dragDirection = getDirection(v, (int) event.getX(), (int) event.getY());
                }

                delDrag(v, event, action);

                return false;
            }
        });
        // The first tick is posted at once, so text starts scrolling as soon as the window
        // appears, matching isStart being false.
        mHandler.post(ScrollRunnable);
    }


    /**
     *
     * 移动view的上边缘
     *
     * @param view
     * @param dy  bottom - top >= 200
     */
    private void top(View view, int dy) {
        // Example: oriTop 100, oriBottom 250, dy +100 gives oriTop 200, and 250 - 200 = 50 < 200,
        // so oriTop becomes 50 to keep a 200 px height.
        oriTop += dy;
        if (oriTop < -offset) {
            oriTop = -offset;
        }
        // 控制view的最小高度
        if (oriBottom - oriTop - offset * 2 < 200) {
            oriTop = oriBottom - offset * 2 - 200;
        }
    }


    /**
     * 移动view的下边缘
     *
     * @param view
     * @param dy bottom - top >= 200
     */
    private void bottom(View view, int dy) {
        // Example with screenHeight 1880: oriBottom 1800 and dy +200 gives 2000, clamped to 1880.
        oriBottom += dy;
        if (oriBottom > screenHeight + offset) {
            oriBottom = screenHeight + offset;
        }
        // 控制view的最小高度
        if (oriBottom - oriTop - offset * 2 < 200) {
            oriBottom = oriTop + offset * 2 + 200;
        }
    }

    /**
     * 移动view的右边缘
     *
     * @param view
     * @param dx right - left >= 200
     */
    private void right(View view, int dx) {
        // Clamped to the screen width, then pushed back out if the width would fall below 200 px.
        oriRight += dx;
        if (oriRight > screenWidth + offset) {
            oriRight = screenWidth + offset;
        }
        // 控制view的最小宽度
        if (oriRight - oriLeft - offset * 2 < 200) {
            oriRight = oriLeft + offset * 2 + 200;
        }
    }


    /**
     *
     * 移动view的左边缘
     *
     * @param view
     * @param dx  right - left >= 200
     */
    private void left(View view, int dx) {
        oriLeft += dx;
        // When rotated and resized at least once, the lower clamp is skipped and oriLeft may go
        // negative; otherwise it stops at 0.
        if (isRevolve&&type==1) {
            if (oriLeft < -offset) {
                oriLeft = oriLeft;
            }
        }else {
            if (oriLeft < -offset) {
                oriLeft = -offset;
            }
        }
        // 控制view的最小宽度
        if (oriRight - oriLeft - offset * 2 < 200) {
            oriLeft = oriRight - offset * 2 - 200;
        }
    }

    /**
     * Corners are tested before edges, so a touch within 80 px of two edges returns the corner.
     * Since right - left is the view width, right - left - x is the distance from the right edge:
     * width 600, x 550, y 30 gives 50 < 80 with y < 80, so RIGHT_TOP.
     */
    protected int getDirection(View v, int x, int y) {
        int left = v.getLeft();
        int right = v.getRight();
        int bottom = v.getBottom();
        int top = v.getTop();
        // 左上角
        if (x < touchDistance && y < touchDistance) {
            return LEFT_TOP;
        }
        // 右上角
        if (y < touchDistance && right - left - x < touchDistance) {
            return RIGHT_TOP;
        }
        // 左下角
        if (x < touchDistance && bottom - top - y < touchDistance) {
            return LEFT_BOTTOM;
        }
        // 右下角
        if (right - left - x < touchDistance && bottom - top - y < touchDistance) {
            return RIGHT_BOTTOM;
        }
        // left边缘
        if (x < touchDistance) {
            return LEFT;
        }
        // top边缘
        if (y < touchDistance) {
            return TOP;
        }
        // right边缘
        if (right - left - x < touchDistance) {
            return RIGHT;
        }
        // bottom边缘
        if (bottom - top - y < touchDistance) {
            return BOTTOM;
        }
        return CENTER;
    }

    /**
     * Plain edge drags move the window; only the two bottom corners can resize it, and which one
     * resizes depends on isRevolve.
     */
    protected void delDrag(View view, MotionEvent event, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Both deltas come from the previous event's raw position; lastX and lastY are
                // refreshed only after the switch, so the setters below see the same deltas.
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                switch (dragDirection) {
                    case LEFT:
                        left(view, dx);
                        setWindowManagerXY(event);
                        break;
                    case RIGHT:
                        right(view, dx);
                        setWindowManagerXY(event);
                        break;
                    case BOTTOM:
                        bottom(view, dy);
                        setWindowManagerXY(event);

                        break;
                    case TOP:
                        top(view, dy);
                        setWindowManagerXY(event);
                        break;
                    // Unrotated, this corner moves the window; rotated, it resizes it.
                    // RIGHT_BOTTOM does the opposite.
                    case LEFT_BOTTOM:
                        left(view, dx);
                        bottom(view, dy);
                        if (!isRevolve){
                            setWindowManagerXY(event);
                        }else {
                            setWindowManagerWH(event);
                        }

                        break;
                    case RIGHT_BOTTOM:
                        right(view, dx);
                        bottom(view, dy);
                        if (!isRevolve){
                            setWindowManagerWH(event);
                        }else {
                            setWindowManagerXY(event);
                        }
                        break;
                    default:
                        break;
                }
                // Updating only after the setters run keeps setWindowManagerXY's own delta equal
                // to dx and dy; moving these lines up would make every move zero.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Resetting to 0 makes moves after a lifted finger fall through to the default
                // case.
                dragDirection = 0;
                break;
            default:
                break;
        }
    }

    /**
     * 根据拖动移动悬浮窗，并更新回收区域
     *
     * @param event
     */
    private void setWindowManagerXY(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        // delDrag has not yet refreshed lastX and lastY, so these equal its dx and dy: lastX 300
        // and rawX 320 shift the window 20 px right.
        int dx = rawX - lastX;
        int dy = rawY - lastY;
        layoutParams.x += dx;
        layoutParams.y += dy;
        if (mRecoveryView != null) {
            //拖到右下角回收区域时移动回收视图并震动提醒
            if (rawY >= RECOVERY_Y && rawX >= RECOVERY_X) {
                mRecoveryParams.x = 450;
                mRecoveryParams.y = 850;
                windowManager.updateViewLayout(mRecoveryView, mRecoveryParams);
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

        // rlContainer is null after removal, so a late move does not update a detached view.
        if (rlContainer != null) {
            windowManager.updateViewLayout(rlContainer, layoutParams);//刷新显示
        }

    }

    /**
     * Builds the window size from the dragged bounds, swapping it onto the inner views when the
     * content is rotated.
     */
    private void setWindowManagerWH(MotionEvent event) {
        // Width is capped at the screen width; height is only limited by the clamp in bottom.
        // Example: bounds 0..700 by 0..950 give a 700 x 950 window.
        int width = oriRight - oriLeft;
        int height = oriBottom - oriTop;
        // 宽度不超过屏幕宽度
        if (width > screenWidth) {
            width = screenWidth;
        }


        layoutParams.width =width ;
        layoutParams.height = height;

        // With the content turned 90 degrees, the inner views take height as their width and width
        // as their height so they fill the window once rotated.
        if (isHorizontal){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height,width);
            params.width =height ;
            params.height = width;
            params.setMargins(0,0,0,0);
            rlContainer.setLayoutParams(params);

            rlContainer2.setLayoutParams(params);
            Log.e("宽度---",layoutParams.width+"---高度---"+ layoutParams.height);
            Log.e("左---",layoutParams.width+"---右---"+ layoutParams.height);

            Log.e("宽度1---",rlContainer2.getLayoutParams().width+"---高度1---"+ rlContainer2.getLayoutParams().height);
            Log.e("宽度2---",rlContainer.getLayoutParams().width+"---高度2---"+ rlContainer.getLayoutParams().height);
        }
        windowManager.updateViewLayout(rlContainer, layoutParams);//刷新显示
        // Marks that a resize has happened; left reads this to decide whether to clamp.
        type=1;

    }


    /**
     * 移除悬浮窗
     */
    private void removeFloatingView() {
        //移除悬浮窗口
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Nothing is removed when the system service is unavailable.
        if (manager == null) {
            return;
        }
        // The tick is cancelled before the view goes, and nulling rlContainer lets
        // createFloatingWindows build it again; the float ball is left alone here.
        if (rlContainer != null) {
            mHandler.removeCallbacks(ScrollRunnable);
            manager.removeView(rlContainer);
            rlContainer = null;
        }
    }

    /**
     * 震动提醒
     */
    private void vibratePhone() {
        // A 100 ms pulse, skipped when the device has no vibrator.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(100);
        }
    }

    /**
     * 释放销毁
     */
    public void onDestroy() {
        // Removes the window and the ball, then drops the shared instance.
        removeFloatingView();
        FloatBallView.getInstance(mContext).removeFloatView();
        mPicker = null;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Removes the window and the ball but leaves mPicker set, unlike onDestroy.
            case R.id.ivClose://关闭
                removeFloatingView();
                FloatBallView.getInstance(mContext).removeFloatView();
                break;
            case  R.id.tvText://开始暂停
            case R.id.ivStart:
                // When stopped, scrolling resumes and the play overlay hides; otherwise the tick
                // is cancelled and the overlay shows.
                if (isStart){
                    mHandler.post(ScrollRunnable);
                    ivPlay.setVisibility(View.GONE);
                    ivStart.setBackgroundResource(R.mipmap.start);
                }else{
                    mHandler.removeCallbacks(ScrollRunnable);
                    ivPlay.setVisibility(View.VISIBLE);
                    ivStart.setBackgroundResource(R.mipmap.stop);
                }
                isStart=!isStart;
                break;
            // The jump to the top is posted so it runs after pending layout. The tick is cancelled
            // and re-posted only while running, so a stopped scroll stays stopped and a running
            // one is never doubled.
            case R.id.ivRefresh://刷新后退到顶点
            case R.id.tvBackStart:
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
                    }
                });

                mHandler.removeCallbacks(ScrollRunnable);
                if (!isStart){
                    mHandler.post(ScrollRunnable);
                }
                break;
            case R.id.ivRevolve://横竖幕
                if (!isRevolve){
                    // Turns only the inner content and makes the window a square of screenWidth -
                    // 20 on both sides: 1080 px gives 1060 x 1060.
                    rlContainer2.setRotation(90);
                    isHorizontal=true;
                    layoutParams.width = screenWidth-20;
                    layoutParams.height =screenWidth-20;
                    layoutParams.x = 0;
                    layoutParams.y = 0;
                    windowManager.updateViewLayout(rlContainer, layoutParams);

                }else{
                    // Restores the starting size rule from createFloatingWindows and moves the
                    // window back to 0,0.
                    rlContainer2.setRotation(0);
                    isHorizontal=false;
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    if (screenWidth>=1080){
                        layoutParams.height=900;
                    }else {
                        layoutParams.height=500;
                    }
                    layoutParams.x = 0;
                    layoutParams.y = 0;
                    // MATCH_PARENT undoes the swapped sizes set while resizing in rotated mode.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                    rlContainer2.setLayoutParams(params);
                    windowManager.updateViewLayout(rlContainer, layoutParams);
                }
                isRevolve=!isRevolve;
                break;
            // Steps back one entry while position > 0; at 0 it shows the current entry again.
            case R.id.ivbefore://上一篇
                if (from==2){
                    int size=content.getResult().size();
                    if (position>0){
                        tvText.setText("\n\n\n"+content.getResult().get(position-1).getContent());
                        position-=1;
                    }else{
                        tvText.setText("\n\n\n"+content.getResult().get(position).getContent());

                    }
                }else{
                    int size=selectedTexts.getResult().getTexts().size();
                    if (position>0){
                        tvText.setText("\n\n\n"+selectedTexts.getResult().getTexts().get(position-1).getContent());
                        position-=1;
                    }else{
                        tvText.setText("\n\n\n"+selectedTexts.getResult().getTexts().get(position).getContent());

                    }
                }
                break;
            // Steps forward only while a later entry exists: with 3 entries and position 2, 3 - 1
            // > 2 is false, so the last entry stays.
            case R.id.ivPrew://下一篇
                if (from==2){
                    if (content.getResult().size()-1>position){
                        tvText.setText("\n\n\n"+content.getResult().get(position+1).getContent());
                        position+=1;
                    }
                    else{
                        tvText.setText("\n\n\n"+content.getResult().get(position).getContent());

                    }
                }else{
                    if (selectedTexts.getResult().getTexts().size()-1>position){
                        tvText.setText("\n\n\n"+selectedTexts.getResult().getTexts().get(position+1).getContent());
                        position+=1;
                    }
                    else{
                        tvText.setText("\n\n\n"+selectedTexts.getResult().getTexts().get(position).getContent());

                    }
                }
                break;
            // Hides the window without removing it and shows the float ball in its place.
            case R.id.ivHidden:

                rlContainer.setVisibility(View.GONE);
                FloatBallView.getInstance(mContext).createFloatView();
                break;
            // ivPlay is made visible only where isStart becomes true, so flipping it here returns
            // it to false.
            case R.id.ivPlay:
                mHandler.post(ScrollRunnable);
                ivPlay.setVisibility(View.GONE);
                ivStart.setBackgroundResource(R.mipmap.start);
                isStart=!isStart;
                break;
            case R.id.fastback:
                //向上滚动
                if(tvText.getMeasuredHeight()-scrollView.getHeight()>0){
                    scrollView.scrollBy(0, -10);
                }
                break;
            case R.id.ivNext:
                //向下滚动
                if(tvText.getMeasuredHeight()-scrollView.getHeight()>0){
                    scrollView.scrollBy(0, 10);
                }
                break;
        }

    }

    //自动滚动文本，滚到底部后停止
    private Runnable ScrollRunnable = new Runnable(){
        // Re-posts itself every 100 ms until the end of the text is reached or the tick is
        // cancelled.
        @Override
        public void run() {
            // maxScroll is the largest possible scrollY. Each tick moves speed / 10 px every 100 ms, so
            // speed 50 gives 5 px per tick, 50 px per second; a speed below 10 gives a step of 0.
            float maxScroll=tvText.getMeasuredHeight()-scrollView.getHeight();
            // When the text fits the view, the tick ends without re-posting and leaves isStart
            // unchanged.
            if(maxScroll>0){
                int i = scrollView.getScrollY();
                scrollView.scrollBy(0,speed/10 );
                // The exact comparison depends on scrolling coming to rest at exactly maxScroll;
                // reaching it shows the play icon instead of posting another tick.
                if (scrollView.getScrollY()==maxScroll){
                    mHandler.removeCallbacks(this);
                    ivPlay.setVisibility(View.VISIBLE);
                    ivStart.setBackgroundResource(R.mipmap.stop);
                    // Flipping isStart to true marks the stopped state, so the next start click
                    // resumes scrolling.
                    isStart=!isStart;
                }else {
                    mHandler.postDelayed(this, 100);
                }
            }
        }

    };
}
