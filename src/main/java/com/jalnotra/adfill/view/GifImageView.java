package com.jalnotra.adfill.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Shows a GIF ad image, decoded from its stream, at the size the ad sets.
 */
public class GifImageView extends ImageView {

	public enum ImageScaleType {
		/** Fills the whole view, cropping what passes its edges. */
		COVER
	}

	private int imageWidth = 0;
	private int imageHeight = 0;

	public GifImageView(Context context) {
		super(context);
	}

	public void setScaleType(ImageScaleType scaleType) {
		// Every ImageScaleType maps to CENTER_CROP, the platform's fill-and-crop scaling.
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
		requestLayout();
	}

	public void setGifImage(InputStream is) {
		// A stream that cannot be decoded gives null, which clears the image.
		setImageBitmap(BitmapFactory.decodeStream(is));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The ad's size is used only once both sides are positive; otherwise the layout measures
		// as usual.
		if (imageWidth > 0 && imageHeight > 0) {
			setMeasuredDimension(imageWidth, imageHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
