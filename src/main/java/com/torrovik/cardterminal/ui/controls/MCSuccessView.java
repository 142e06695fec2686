/*
 * Video control that, once parsed, plays a fixed video file from the conffiles directory and
 * enlarges itself so the video covers the view in both directions. onMeasure computes the enlarged
 * size and a centering offset, and layout shifts the view by that offset. layout relies on
 * onMeasure having run first, which is the view system's normal order.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.torrovik.common.utils.FilesUtils;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.controls.XmlControl;

public class MCSuccessView extends VideoView implements XmlControl {
    private int offsetX;
    private int offsetY;
    public MCSuccessView(Context context) {
        super(context);
    }

    public MCSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MCSuccessView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void parse(XmlResourceParser xmlResourceParser, Option option) {
        setVideoURI(Uri.fromFile(FilesUtils.getFile(getContext(), "conffiles", "MC_SensoryTransaction_DL_800x1280.mp4")));
        // Posted so start runs from the message queue after setVideoURI and after parse returns.
        this.post(this::start);
    }

    /**
     * Ids are ignored for this control.
     */
    @Override
    public void setId(String id) {

    }

    //cropping video to center when its oriented is different to actual view orientation
    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int videoWidth = getMeasuredWidth();
        int videoHeight = getMeasuredHeight();

        int originalWidth = View.getDefaultSize(0, widthMeasureSpec);
        int originalHeight = View.getDefaultSize(0, heightMeasureSpec);

        // Reset on every pass so an offset from an earlier measure never carries over to the other
        // axis.
        offsetX = 0;
        offsetY = 0;
        // Equal widths mean super fitted the video to the width, leaving spare height. Example: a
        // 720x1280 spec measured as 720x405 gives width (720/405)*1280 = 2275 and offsetX
        // -(2275-720)/2 = -777.
        if (videoWidth == originalWidth) {
            //scaling horizontal
            int resultVideoWidth = (int) (((float) videoWidth/ videoHeight) * originalHeight);
            setMeasuredDimension(resultVideoWidth, originalHeight);
            offsetX = -(resultVideoWidth - originalWidth) / 2;
        } else {
            //scaling vertical
            int resultVideoHeight = (int) (((float) videoHeight / videoWidth) * originalWidth);
            setMeasuredDimension(originalWidth, resultVideoHeight);
            offsetY = -(resultVideoHeight - originalHeight) / 2;

        }
    }

    //cropping video to center when its oriented is different to actual view orientation
    @Override
    public void layout(int l, int t, int r, int b) {
        // All four edges move by the offsets, so the enlarged view sits left or up by half its
        // overflow and its center stays at the center of the given bounds.
        super.layout(l + offsetX, t + offsetY, r + offsetX, b + offsetY);
    }
}
