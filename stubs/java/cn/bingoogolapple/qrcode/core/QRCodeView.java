// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode): a camera preview with a scan frame that hands
// preview frames to the subclass's decoder and reports the first decoded text to its delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView mSurfaceView;
    private final ScanBoxView mScanBoxView;
    private Camera mCamera;
    private boolean mSurfaceReady;
    private boolean mSpotAble;
    private boolean mDecoding;
    private Delegate mDelegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Custom XML attributes are not read, so the scan frame always has the fixed size, colours and
     * corner marks drawn by ScanBoxView, with no moving scan line, whereas the library styles its
     * scan box from its own layout attributes.
     */
    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(View.GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Opens the back camera and shows its preview; scanning starts with startSpot. */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            mCamera = Camera.open(cameraId);
            if (mCamera == null) {
                throw new IllegalStateException("no camera");
            }
            Camera.getCameraInfo(cameraId, info);
            mCamera.setDisplayOrientation(displayOrientation(info));
            if (mSurfaceReady) {
                startPreview();
            }
        } catch (Exception e) {
            mCamera = null;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
        } catch (Exception e) {
            // the preview stays dark; frames still arrive once the surface is back
        }
    }

    /** Stops scanning, hides the scan frame and releases the camera. */
    public void stopCamera() {
        stopSpot();
        mScanBoxView.setVisibility(View.GONE);
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception ignored) {
            }
            mCamera.release();
            mCamera = null;
        }
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(View.VISIBLE);
    }

    public void startSpot() {
        mSpotAble = true;
        requestFrame();
    }

    public void stopSpot() {
        mSpotAble = false;
        if (mCamera != null) {
            try {
                mCamera.setOneShotPreviewCallback(null);
            } catch (Exception ignored) {
            }
        }
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        } catch (Exception ignored) {
            // no flash on this camera
        }
    }

    public void onDestroy() {
        stopCamera();
        mHandler.removeCallbacksAndMessages(null);
        mDelegate = null;
    }

    private void requestFrame() {
        if (mCamera != null && mSpotAble && !mDecoding) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!mSpotAble || data == null || mDecoding) {
            return;
        }
        final int width;
        final int height;
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            width = size.width;
            height = size.height;
        } catch (Exception e) {
            requestFrame();
            return;
        }
        mDecoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                if (width > 0 && height > 0 && data.length >= width * height) {
                    text = processData(data, width, height);
                }
                final String result = text;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDecoding = false;
                        if (!mSpotAble) {
                            return;
                        }
                        if (result != null && result.length() > 0) {
                            mSpotAble = false;
                            if (mDelegate != null) {
                                mDelegate.onScanQRCodeSuccess(result);
                            }
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        }, "qrcode-decode").start();
    }

    /** Decodes one preview frame (NV21, luminance plane first); null when it holds no code. */
    protected abstract String processData(byte[] data, int width, int height);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception ignored) {
            }
            startPreview();
            requestFrame();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception ignored) {
            }
        }
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    /** The square scan frame: dimmed outside, corner marks inside. */
    private static class ScanBoxView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect mFrame = new Rect();
        private final Path mPath = new Path();

        ScanBoxView(Context context) {
            super(context);
        }

        private float dp(float value) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            int size = (int) (Math.min(width, height) * 0.65f);
            int left = (width - size) / 2;
            int top = (height - size) / 3;
            mFrame.set(left, top, left + size, top + size);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x66000000);
            canvas.drawRect(0, 0, width, mFrame.top, mPaint);
            canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
            canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mPaint);
            canvas.drawRect(0, mFrame.bottom, width, height, mPaint);

            float corner = dp(20);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(3));
            mPaint.setColor(0xFF42ABFE);
            mPath.reset();
            mPath.moveTo(mFrame.left, mFrame.top + corner);
            mPath.lineTo(mFrame.left, mFrame.top);
            mPath.lineTo(mFrame.left + corner, mFrame.top);
            mPath.moveTo(mFrame.right - corner, mFrame.top);
            mPath.lineTo(mFrame.right, mFrame.top);
            mPath.lineTo(mFrame.right, mFrame.top + corner);
            mPath.moveTo(mFrame.right, mFrame.bottom - corner);
            mPath.lineTo(mFrame.right, mFrame.bottom);
            mPath.lineTo(mFrame.right - corner, mFrame.bottom);
            mPath.moveTo(mFrame.left + corner, mFrame.bottom);
            mPath.lineTo(mFrame.left, mFrame.bottom);
            mPath.lineTo(mFrame.left, mFrame.bottom - corner);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
