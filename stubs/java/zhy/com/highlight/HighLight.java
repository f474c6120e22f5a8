// Stand-in for the HighLight library: a dim overlay on the activity's decor view with a clear
// rounded hole over each highlighted view and its tip layout placed beside it (where the
// OnPosCallback says). A tap on the overlay removes it and calls the OnClickCallback.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HighLight {
    private static final int MASK_COLOR = 0xCC000000;

    private final Activity activity;
    private final List<ViewPosInfo> infos = new ArrayList<ViewPosInfo>();
    private OnClickCallback clickCallback;

    public HighLight(Activity activity) {
        this.activity = activity;
    }

    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback) {
        ViewPosInfo info = new ViewPosInfo();
        info.viewId = viewId;
        info.layoutId = decorLayoutId;
        info.onPosCallback = onPosCallback;
        infos.add(info);
        return this;
    }

    public void setClickCallback(OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final MaskView mask = new MaskView(activity);
        int[] decorLoc = new int[2];
        decor.getLocationInWindow(decorLoc);
        for (ViewPosInfo info : infos) {
            View view = activity.findViewById(info.viewId);
            if (view == null) {
                continue;
            }
            // 被高亮 view 在 decor view 中的位置
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            float left = loc[0] - decorLoc[0];
            float top = loc[1] - decorLoc[1];
            info.rectF = new RectF(left, top, left + view.getWidth(), top + view.getHeight());
            MarginInfo margin = new MarginInfo();
            info.onPosCallback.getPos(info, decor.getWidth() - info.rectF.right,
                    decor.getHeight() - info.rectF.bottom, info.rectF, margin);

            View tip = LayoutInflater.from(activity).inflate(info.layoutId, mask, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) margin.leftMargin;
            lp.topMargin = (int) margin.topMargin;
            lp.rightMargin = (int) margin.rightMargin;
            lp.bottomMargin = (int) margin.bottomMargin;
            // 只给了右/下边距时贴右/下边放置
            lp.gravity = (margin.rightMargin != 0 && margin.leftMargin == 0 ? Gravity.RIGHT : Gravity.LEFT)
                    | (margin.bottomMargin != 0 && margin.topMargin == 0 ? Gravity.BOTTOM : Gravity.TOP);
            mask.addView(tip, lp);
            mask.holes.add(info);
        }
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(mask);
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
            }
        });
        decor.addView(mask, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 半透明遮罩，高亮处挖空 */
    private static class MaskView extends FrameLayout {
        final List<ViewPosInfo> holes = new ArrayList<ViewPosInfo>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(MASK_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            for (ViewPosInfo info : holes) {
                path.addRoundRect(info.rectF, info.radiusX, info.radiusY, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }
    }

    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    public static class ViewPosInfo {
        public float radiusX;
        public float radiusY;
        int viewId;
        int layoutId;
        RectF rectF;
        OnPosCallback onPosCallback;
    }

    public interface OnPosCallback {
        /** rightMargin / bottomMargin: 高亮 view 到 decor view 右边 / 下边的距离 */
        void getPos(ViewPosInfo vpi, float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    public interface OnClickCallback {
        void onClick();
    }
}
