/*
 * A SurfaceView that shows the live preview of a camera passed in by the caller and configures
 * that camera when the surface appears. On surfaceCreated it computes the window's aspect ratio
 * and groups the camera's supported preview and picture sizes by ratio in two SizeTables. It then
 * picks a preview size that fits the view from the nearest ratio group, takes the last picture
 * size of that group, and starts the preview. surfaceChanged restarts the preview on the same
 * holder. surfaceDestroyed stops the preview and releases the camera, so this instance owns the
 * camera after construction.
 */
package com.galdarex.fishes.bl.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;
import java.util.SortedSet;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;
    private boolean previewing;
    private Context context;

    private AspectRatio aspectRatio;
    private int displayRotation;
    private final SizeTable previewSizes = new SizeTable();// 每个集合对应的尺寸
    private final SizeTable pictureSizes = new SizeTable();// 每个集合对应的尺寸

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.context = context;

        this.camera = camera;
        this.holder = getHolder();
        this.holder.addCallback(this);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Read once at construction; getDisplayOrientation and chooseSize both use this value. The
        // context must be an Activity or the cast throws.
        displayRotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        // Default portrait ratio until surfaceCreated replaces it with one measured from the
        // window.
        aspectRatio = AspectRatio.of(9, 16);
    }

    private AspectRatio computeAspectRatio(Activity activity) {
        int w = activity.getWindow().getDecorView().getWidth();
        int h = activity.getWindow().getDecorView().getHeight();
        // Puts the shorter side first so the ratio is portrait-style, e.g. a 1080x2340 window
        // reduces by 180 to 6:13.
        return AspectRatio.of(Math.min(w, h), Math.max(w, h));
    }

    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);// 获取0号摄像头的信息

        int degrees = 0;
        switch (displayRotation) {
            case Surface.ROTATION_0// Surface Rotation is 0
                :
                degrees = 0;
                break;
            case Surface.ROTATION_90// Surface Rotation is 90
                :
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Rounds to the nearest multiple of 90; the switch above only yields 0, 90, 180 or 270, so
        // the value is unchanged here.
        int sensorDegrees = (degrees + 45) / 90 * 90;// 校准旋转角度

        int displayOrientation;// 相机的显示方向
        // For example, a front sensor of 270 at ROTATION_0 gives (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera is mirrored, so the summed rotation is reflected; the outer % keeps
            // the result in range.
            displayOrientation = (360 - (info.orientation + sensorDegrees) % 360) % 360;
        } else {
            // Back camera: sensor orientation minus screen rotation, kept non-negative, e.g.
            // sensor 90 gives 90 at ROTATION_0 and 0 at ROTATION_90.
            displayOrientation = (info.orientation - sensorDegrees + 360) % 360;
        }

        return displayOrientation;
    }

    private boolean isSidewaysRotation(int displayRotation) {
        switch (displayRotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return true;
            default:
                return false;
        }
    }

    /**
     * Walks the ratio group in its sorted order and returns the first size that covers the view in
     * both dimensions. A null or empty group yields a size built from the view itself.
     */
    private BillsHelper chooseSize(SortedSet<BillsHelper> sizes) {
        int surfaceLonger = getWidth();
        int surfaceShorter = getHeight();
        // Sizes hold the shorter side as width, so in sideways rotations the view's height is the
        // side compared against it.
        if (isSidewaysRotation(displayRotation)) {
            surfaceLonger = getHeight();
            surfaceShorter = getWidth();
        }

        if (sizes == null || sizes.isEmpty()) {
            return new BillsHelper(surfaceLonger, surfaceShorter);
        }
        for (BillsHelper s : sizes) {
            if (surfaceLonger <= s.getWidth() && surfaceShorter <= s.getHeight()) {
                return s;
            }
        }
        // 没有足够大的尺寸时取最大的
        return sizes.last();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (holder.getSurface() == null) {
            return;
        }

        // The preview is stopped before the display surface is reset. An IOException is only
        // printed, and the preview restarts anyway.
        camera.stopPreview();

        try {
            camera.setPreviewDisplay(this.holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            aspectRatio = computeAspectRatio((Activity) context);

            camera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = camera.getParameters();
            // Cleared first so a later surfaceCreated does not mix in stale groups.
            previewSizes.clear();
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size size : supportedPreviewSizes) {
                // Stored as (shorter, longer) so sizes group under the same portrait-style ratio
                // that computeAspectRatio returns, e.g. 1920x1080 becomes 1080x1920, ratio 9:16.
                int previeWidth = Math.min(size.width, size.height);
                int previeHight = Math.max(size.width, size.height);
                previewSizes.add(new BillsHelper(previeWidth, previeHight));
            }
            pictureSizes.clear();
            List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
            for (Camera.Size size : supportedPictureSizes) {
                int previeWidth = Math.min(size.width, size.height);
                int previeHight = Math.max(size.width, size.height);
                pictureSizes.add(new BillsHelper(previeWidth, previeHight));
            }

            BillsHelper closestPreviewSize = chooseSize(previewSizes.getClosestSizes(aspectRatio));
            // The picture size takes the last entry of the nearest group, with no fit against the
            // view.
            BillsHelper closestPictureSize = pictureSizes.getClosestSizes(aspectRatio).last();
            // Camera sizes are set landscape-style, longer side first, which undoes the swap made
            // while grouping.
            parameters.setPreviewSize(Math.max(closestPreviewSize.getWidth(), closestPreviewSize.getHeight()),
                Math.min(closestPreviewSize.getWidth(), closestPreviewSize.getHeight()));
            parameters.setPictureSize(Math.max(closestPictureSize.getWidth(), closestPictureSize.getHeight()),
                Math.min(closestPictureSize.getWidth(), closestPictureSize.getHeight()));
            parameters.setPictureFormat(ImageFormat.JPEG);
            // Saved JPEGs are rotated by the same angle that is used for the preview display.
            parameters.setRotation(getDisplayOrientation());// 设置Jpeg方向
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (Exception ex) {
            Log.e("CameraPreview", "Failed to start camera preview", ex);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is stopped only if it actually started; the camera is always released.
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
            }
            camera.release();
        }
    }
}
