/*
 * Shows one image full-screen in a popup, using the cached high-resolution copy if there is one,
 * otherwise a cached low-resolution copy or a default picture while ImageLoader fetches the
 * high-resolution one and calls back onBitmapLoaded, which reruns loadImage. Touch gestures are
 * enabled only once the high-resolution bitmap is found on disk: one finger drags and two fingers
 * pinch-zoom by rebuilding imageMatrix from savedMatrix, then adjustScale and centerImage clamp
 * and recenter it, and a quick tap closes the popup. Between touches, throttled accelerometer
 * readings turn the bitmap in 90° steps to match how the phone is held. The save button writes
 * sourceBitmap to external storage and asks the media scanner to index it.
 */
package com.norrobex.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ImageLoader.ImageCallback;
import com.norrobex.util.ImageUrlConverter;
import com.norrobex.util.Md5Util;
import com.norrobex.util.MediaScanner;
import com.norrobex.util.ToastUtils;
import com.norrobex.util.TextUtil;
import com.jb.kdbook.R;

import java.io.File;

/**
 * 图片弹窗
 */
public class ImagePopup extends PopupWindow implements SensorEventListener, View.OnClickListener, View.OnTouchListener, ImageCallback {

    /**
     * Also checked on every move in zoom mode, so a pinch that closes below 10 pixels freezes the
     * scale instead of dividing by a tiny spacing.
     */
    private final float minSpacing = 10f;
    /**
     * Touch modes kept in touchMode: set to drag on first finger down and to zoom on a second
     * finger far enough away.
     */
    private final int modeNone = 0;
    private final int modeDrag = 1;
    private final int modeZoom = 2;

    private Context context;
    private int screenWidth, screenHeight;

    private int bitmapWidth, bitmapHeight;
    private String imagePath;           // 低分辨率路径
    private String imageKey;            // 高分辨率路径
    /**
     * Replaced by each rotated copy in onSensorChanged, while sourceBitmap keeps the unrotated
     * image that gets saved; sourceBitmap stays null while only the default picture is shown, so
     * saving then fails.
     */
    private Bitmap bitmap;              // 当前展示的图片
    private Bitmap sourceBitmap;        // 初始加载的图片
    private View popupView;
    private TextView textView; // 广告图弹出广告信息的TextView

    private int touchMode = modeNone;
    /**
     * imageMatrix is the live view matrix; savedMatrix is the snapshot taken when a gesture
     * starts, and each move reapplies the total offset or ratio to it, so errors do not build up
     * from event to event.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private float startSpacing;
    private PointF downPoint = new PointF();
    private PointF midPoint = new PointF();

    private ImageView imageView;
    private float scaleFactor;
    /**
     * Overwritten with the fit-to-screen scale in loadImage and after every rotation, so 1.0 holds
     * only until the first load.
     */
    private float minScale = 1.0f;      // 最小缩放比例
    private float maxScale = 10.0f;     // 最大缩放比例
    private float currentScale = 1.0f;

    private float moveDistance;
    private final float touchSlop = 10;
    /**
     * False until a pinch ends at or above minScale, so an image at its initial fit cannot be
     * dragged; a pinch below minScale sets it false again.
     */
    private boolean canDrag = false;

    private String tipText = "";

    private RelativeLayout textLayout;  //文本布局

    // 屏幕旋转角度
    private final int rotation0 = Surface.ROTATION_0;
    private final int rotation90 = Surface.ROTATION_90;
    private final int rotation270 = Surface.ROTATION_270;
    /**
     * The Surface rotation constant the bitmap is currently turned to; reset to ROTATION_0 when a
     * fresh high-resolution bitmap arrives.
     */
    private int rotation = 0;

    private SensorManager sensorManager;
    /**
     * lastUpdateTime throttles sensor handling to one reading per 500 ms; lastZ keeps the previous
     * z value to detect shaking.
     */
    private long lastUpdateTime = 0;
    private long currentTime = 0;
    private float lastZ = 0;

    /**
     * The context is cast to Activity here and in later methods, so it must be one; the screen
     * size is read once here and never updated afterwards. setImagePath must be called before
     * show.
     */
    public ImagePopup(Context context) {
        super(context);

        this.context = context;

        Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        sensorManager = (SensorManager) (this.context).getSystemService(Context.SENSOR_SERVICE);
        popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mb_ggplug_image_popup, null);
        progressBar = (ProgressBar) popupView.findViewById(R.id.pb_bar);

        saveButton = popupView.findViewById(R.id.img_save);
        saveButton.setOnClickListener(this);
        
     // 广告图弹出广告信息的TextView
        textView = (TextView) popupView.findViewById(R.id.img_text);
        textLayout = (RelativeLayout) popupView.findViewById(R.id.imgt);
    }


    /**
     * Both paths are derived from the same source path through ImageUrlConverter; imageKey also
     * names the saved file.
     */
    public void setImagePath(String path) {
        imagePath = ImageUrlConverter.toLowUrl(path); // 开始加载低分辨率路径
        imageKey = ImageUrlConverter.toHdUrl(path); // 保存高分辨率路径
    }

    /**
     * tip must be non-null. A tip that mentions a .jpg or .png name in any case is treated as a
     * file name and blanked, e.g. "Cover.PNG" becomes "" while "Sale today" is kept.
     */
    public void setTipText(String tip) {
        String t = tip.toLowerCase();
        if(t.contains(".jpg") || 
                t.contains(".png"))
            tipText = "";
        else
            tipText = tip;
    }

    /**
     * The image is loaded first so the matrix is ready before the popup appears; the popup then
     * fills the whole screen and is centred over the activity's content view.
     */
    public void show() {
        loadImage();

        // 注册加速传感器，监听手机方向
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        textView.setText(this.tipText);

        this.setContentView(popupView);
        this.setWidth(screenWidth);
        this.setHeight(screenHeight);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.popupWindowAnimation);
        this.showAtLocation((View) ((Activity) context).findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * Stops sensor callbacks so no rotation happens after the popup is gone.
     */
    @Override
    public void dismiss() {
        sensorManager.unregisterListener(this);
        super.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:       // 单指触摸事件
                savedMatrix.set(imageMatrix);
                downPoint.set(event.getX(), event.getY());
                moveDistance = 0;
                touchMode = modeDrag;
                // Sensor updates pause during a touch so a rotation cannot swap the bitmap and
                // reset the matrix mid-gesture.
                sensorManager.unregisterListener(this);
                break;

            case MotionEvent.ACTION_UP:          // 单指释放事件
                // A tap is an up event under 110 ms after down with at most touchSlop pixels of
                // movement: e.g. 80 ms and 4 px closes the popup, while 300 ms resumes orientation
                // tracking.
                long t = event.getEventTime() - event.getDownTime();
                if (t < 110L && moveDistance <= touchSlop) {
                    ImagePopup p = this;        // 点击图片后关闭弹窗
                    if (p != null)
                        dismiss();
                } else
                    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_UI);
                break;
                
            case MotionEvent.ACTION_POINTER_DOWN:   // 多指触摸事件
                // 手指的最小间距阈值，触摸点距离小于此值不再确定放大中心点及放大比例
                startSpacing = spacing(event);
                if (startSpacing > minSpacing) {
                    savedMatrix.set(imageMatrix);
                    computeMidPoint(event);
                    touchMode = modeZoom;
                }
                break;
            // Back to dragging from the current matrix; downPoint is moved to the finger that
            // stays down so the drag continues without a jump. When pointer 0 lifts the remaining
            // finger is index 1, otherwise index 0.
            case MotionEvent.ACTION_POINTER_UP:     // 多指释放事件
                savedMatrix.set(imageMatrix);
                touchMode = modeDrag;
                // 获取多指的实际操控点
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (event.getPointerCount() > 1)
                    switch (pointerIndex) {
                        case 0:
                            downPoint.set(event.getX(1), event.getY(1));
                            break;
                        default:
                            downPoint.set(event.getX(), event.getY());
                            break;
                    }
                break;
            case MotionEvent.ACTION_MOVE:       // 手指（单指或多指）拖动事件
                // 移动距离，松手时用于判断是否为点击关闭
                moveDistance = distance(event.getX(), event.getY(), downPoint.x, downPoint.y);
                moveImage(event);
                break;
        }
        view.setImageMatrix(imageMatrix);
        // Runs after every event, so the image is recentred or edge-snapped even after a plain
        // drag.
        adjustScale();
        return true;
    }

    /**
     * Tries the high-resolution key on disk first; on a miss it requests it with this popup as
     * callback, and shows the low-resolution copy or the default picture with the progress bar
     * until onBitmapLoaded.
     */
    private void loadImage() {
        imageView = (ImageView) popupView.findViewById(R.id.imgv);
        bitmap = ImageLoader.getInstance().loadFromDisk(AppConfig.coverCacheDir, imageKey);

        if (bitmap == null) {
            ImageLoader.getInstance().loadBitmap(AppConfig.coverCacheDir, imageKey, this, false, true);
            // 初始使用低分辨率图代替
            bitmap = ImageLoader.getInstance().loadFromDisk(AppConfig.coverCacheDir, imagePath);
            // 没有缓存使用默认封面图片
            if (bitmap == null) {
                // sourceBitmap is not set here, so saving reports failure while the default
                // picture shows.
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.mb_favorites_nopicture_icon)).getBitmap();
            } else {
                sourceBitmap = bitmap;
            }
            progressBar.setVisibility(View.VISIBLE);
        } else {
            sourceBitmap = bitmap;
            imageView.setOnTouchListener(this);
        }

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        imageView.setImageBitmap(bitmap);
        // Example: screen 1080x1920 and bitmap 540x1440 give rates 2.0 and 1.333, so scale 1.333
        // makes it 720x1920 and centerImage shifts it right by 180.
        minScale = calcFitScale();
        imageMatrix.setScale(minScale, minScale);
        centerImage();
        imageView.setImageMatrix(imageMatrix);
    }

    // 图片拖动及缩放方法
    private void moveImage(MotionEvent event) {
        switch (touchMode) {
            case modeNone:      // 无触摸操作
                break;
            case modeDrag:      // 单触点拖拽模式
                if (canDrag) {
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
                }
                break;
            case modeZoom:      // 多触点事件（缩放）
                float newSpacing = spacing(event);
                if (newSpacing > minSpacing) {
                    imageMatrix.set(savedMatrix);
                    scaleFactor = newSpacing / startSpacing;
                    imageMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                }
                break;
        }
    }

    // 获取两触点间距
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 获取两点之间距离
    private float distance(float x1, float y1, float x2, float y2) {
        float x = Math.abs(x1 - x2);
        float y = Math.abs(y1 - y2);
        return (float) Math.sqrt(x * x + y * y);
    }
    // 计算两触点的中点
    private void computeMidPoint(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        midPoint.set(x / 2, y / 2);
    }

    // 图片居中
    private void centerImage() {
        float moveX = 0, moveY = 0;

        RectF imageRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        imageMatrix.mapRect(imageRect); // 应用Matrix，调整图片大小及位置
        float width = imageRect.width();
        float height = imageRect.height();
        // X轴方向上的移动
        if (width < screenWidth) {
            moveX = screenWidth / 2 - width / 2 - imageRect.left;
        } else if (imageRect.left > 0) {
            moveX = -imageRect.left;
        } else if (imageRect.right < screenWidth) {
            moveX = screenWidth - imageRect.right;
        }
        // Y轴方向上的移动
        if (height < screenHeight) {
            moveY = screenHeight / 2 - height / 2 - imageRect.top;
        } else if (imageRect.top > 0) {
            moveY = -imageRect.top;
        } else if (imageRect.bottom < screenHeight) {
            moveY = screenHeight - imageRect.bottom;
        }
        // 执行移动
        imageMatrix.postTranslate(moveX, moveY);
    }

    // 矫正图片放大比例
    private void adjustScale() {
        currentScale = getCurrentScale();
        if (touchMode == modeZoom) {
            if (currentScale < minScale) {
                imageMatrix.setScale(minScale, minScale);
                canDrag = false;
            } else
                canDrag = true;
            if (currentScale > maxScale)
                imageMatrix.set(savedMatrix);
        }
        centerImage();
    }

    // 获取当前图片缩放比
    private float getCurrentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    // 矫正图片显示比例
    private float calcFitScale() {
        float rateX = (float) screenWidth / bitmapWidth;
        float rateY = (float) screenHeight / bitmapHeight;
        return rateX < rateY ? rateX : rateY;
    }

    // 计算方向角度（度），已扣除屏幕当前旋转角
    private int calcAngle(double side1, double side2) {
        double ratio = side2 / Math.sqrt(side1 * side1 + side2 * side2);
        // Clamping guards against rounding pushing the ratio just outside the range acos accepts.
        if (ratio > 1)
            ratio = 1;
        else if (ratio < -1)
            ratio = -1;
        double angle = Math.acos(ratio);
        if (side1 < 0)
            angle = 2 * Math.PI - angle;
        angle -= ((Activity) context).getWindowManager().getDefaultDisplay().getRotation() * Math.PI / 2;
        return (int) (angle * 180 / Math.PI);
    }

    /**
     * Answers the loader's ImageCallback query with false.
     */
    @Override
    public boolean isRecycle() {
        return false;
    }

    /**
     * On success, stores the bitmap, resets rotation and shows the text, then reruns loadImage on
     * the UI thread, which reads the high-resolution key from the disk cache again and enables
     * touch if it is found there.
     */
    @Override
    public void onBitmapLoaded(final Bitmap bitmap, String path) {
        progressBar.setVisibility(View.GONE);
        if (null == bitmap) {//获取不到图片
        	ToastUtils.showToast(context, context.getString(R.string.imagepopup_1), Toast.LENGTH_LONG);
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImagePopup.this.bitmap = bitmap;
                    sourceBitmap = bitmap;
                    rotation = rotation0;
                    textLayout.setVisibility(View.VISIBLE);
                    loadImage();
                }
            });
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType())
            return;

        currentTime = System.currentTimeMillis();
        // With lastUpdateTime starting at 0, the first reading passes; after that, readings at 300
        // ms and 600 ms after an accepted one give drop and accept.
        if ((currentTime - lastUpdateTime) <= 500)
            return;
        lastUpdateTime = currentTime;

        float[] values = event.values;
        float x = values[SensorManager.DATA_X];
        float y = values[SensorManager.DATA_Y];
        float z = values[SensorManager.DATA_Z];

        // 重力加速度(9.8)误差阈值 9.7-9.9，摇晃幅度阈值 2.0
        if (((z > 9.7) && (z < 9.9)) || Math.abs(lastZ - z) > 2.0f) {
            lastZ = z;
            return;
        }
        lastZ = z;

        int angleX2Z = calcAngle(y, z);     // 横屏幕方向角
        int angleY2Z = calcAngle(x, z);     // 竖屏幕方向角
        int rot = this.rotation;

        // When angleY2Z is within 30° of zero, the phone is held upright only if angleX2Z lies
        // between 35 and 225; otherwise the x/y angle picks 0, 90 or 270 by range, ignores
        // upside-down, and falls back to 0.
        if (!((angleY2Z > 30) && (angleY2Z < 330))) {
            if (!((angleX2Z > 35) && (angleX2Z < 225)))
                return;
            rot = rotation0;
        } else {
            int angleX2Y = calcAngle(x, y);     // 手机旋转角计算
            if ((angleX2Y >= 0) && (angleX2Y <= 25))        // 正常竖屏   0°
                rot = rotation0;
            else if ((angleX2Y >= 75) && (angleX2Y <= 115)) // 右旋90° 左旋270°
                rot = rotation90;
            else if ((angleX2Y >= 155) && (angleX2Y <= 190))// 反正竖屏   180°
                return;
            else if ((angleX2Y >= 245) && (angleX2Y <= 295))// 右旋270° 左旋90°
                rot = rotation270;
            else
                rot = rotation0;
        }

        // 确保图片有转动必要
        if (rot != rotation) {
            // Surface rotation constants are 0, 1 and 3, so steps times 90° turns the current
            // bitmap, e.g. from 0 to 3 turns 270°, from 3 to 1 turns -180°.
            int steps = rot - rotation;
            this.rotation = rot;        // 先重置转动值
            // A local matrix used only to turn the bitmap; the view matrix is rebuilt at the new
            // fit scale, so any zoom or drag is discarded.
            Matrix imageMatrix = new Matrix();
            imageMatrix.postRotate(90.0f * steps);                                          // 图片转动90角
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);           // 转动图片
            bitmapWidth = bitmap.getWidth();        // 转动后要重新设置图片的宽高
            bitmapHeight = bitmap.getHeight();      // 转动后要重新设置图片的宽高
            imageView.setImageBitmap(bitmap);
            minScale = calcFitScale();
            this.imageMatrix.setScale(minScale, minScale);
            centerImage();
            imageView.setImageMatrix(this.imageMatrix);
            
            // 广告信息仅在竖屏时显示
            if (rot == rotation0) {
				textLayout.setVisibility(View.VISIBLE);
			} else {
				textLayout.setVisibility(View.GONE);
			}
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private View saveButton;
    private ProgressBar progressBar;

    /**
     * The file is named after the MD5 hex of imageKey, so saving the same image again writes the
     * same file. With no sourceBitmap the fail toast shows; on success the media scanner is given
     * the path as JPEG.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.img_save) {
            // 图片名称
            String filePath = Environment.getExternalStorageDirectory() + "/NorroBex/picture/";
            File f = new File(filePath);
            if (!f.exists())
                f.mkdirs();
            String fileName = filePath + Md5Util.getInstance().md5Hex(imageKey) + ".jpg";
            boolean state = false;
            if (sourceBitmap != null)
                state = TextUtil.saveBitmap(sourceBitmap, fileName);
            if (!state) {
                ToastUtils.showLongToast(context, R.string.tips_save_fail);
            } else {
                ToastUtils.showLongToast(context, context.getString(R.string.imagepopup_2) + "\n\r" + context.getString(R.string.imagepopup_3) + fileName);
                MediaScanner ms = new MediaScanner(context);
                ms.setPath(fileName);
                ms.setMimeType("image/jpeg");
                ms.connect();
            }
        }
    }

}
