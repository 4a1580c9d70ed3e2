// Stand-in for the image slider library's view (ImageSlider): shows one slide at a time with Glide
// and moves to the next one every period given to startSliding.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub shows only the current slide in a plain ImageView, without the titles, page indicators
 * and swiping of the library's slider.
 */
public class ImageSlider extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SlideModel> slides = new ArrayList<>();
    private int current;
    private long period;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % slides.size();
            show();
            handler.postDelayed(this, period);
        }
    };

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageList(List<SlideModel> list, ScaleTypes scaleType) {
        slides.clear();
        slides.addAll(list);
        current = 0;
        setScaleType(scaleType.scaleType);
        show();
    }

    public void startSliding(long period) {
        this.period = period;
        handler.removeCallbacks(next);
        if (!slides.isEmpty()) handler.postDelayed(next, period);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private void show() {
        if (!slides.isEmpty()) Glide.with(this).load(slides.get(current).getImageUrl()).into(this);
    }
}
