// Stand-in for the image slider library's slide (SlideModel): the image url of one slide.
package com.denzcoskun.imageslider.models;

import com.denzcoskun.imageslider.constants.ScaleTypes;

public class SlideModel {
    private final String imageUrl;

    public SlideModel(String imageUrl, String title, ScaleTypes scaleType) {
        // Title and scale type are ignored here; the library's slide keeps both.
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
