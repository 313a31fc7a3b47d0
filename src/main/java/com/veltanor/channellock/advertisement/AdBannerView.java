package com.veltanor.channellock.advertisement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltanor.channellock.R;

/**
 * The ad banner: shows the entries' bitmaps in turn, each for the configured seconds; a tap opens the
 * shown entry's URL; the close button (when asked for) tells the OnCloseListener.
 */
public class AdBannerView extends FrameLayout {
	public interface OnCloseListener {
		void onClose();
	}

	private final Bitmap[] bitmaps;
	private final String[] urls;
	private final ImageView imageView;
	private OnCloseListener closeListener;
	private int index;
	private int seconds;

	private final Runnable rotation = new Runnable() {
		@Override
		public void run() {
			show(index + 1);
			postDelayed(this, seconds * 1000L);
		}
	};

	public AdBannerView(Context context, Bitmap[] bitmaps, String[] urls, String[] apkNames, int height,
			boolean showClose) {
		super(context);
		this.bitmaps = bitmaps;
		this.urls = urls;
		LayoutInflater.from(context).inflate(R.layout.advertisement_view, this);
		imageView = (ImageView) findViewById(R.id.sliding);
		imageView.getLayoutParams().height = height;
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openEntry();
			}
		});
		View close = findViewById(R.id.closs_gg);
		close.setVisibility(showClose ? VISIBLE : GONE);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (closeListener != null) {
					closeListener.onClose();
				}
			}
		});
		show(0);
	}

	/**
	 * Starts the rotation: each bitmap shows for the given seconds (none when 0 or one bitmap).
	 */
	public void setTimes(int seconds) {
		this.seconds = seconds;
		reset();
		if (seconds > 0 && bitmaps.length > 1) {
			postDelayed(rotation, seconds * 1000L);
		}
	}

	/**
	 * Stops the rotation.
	 */
	public void reset() {
		removeCallbacks(rotation);
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	/**
	 * Shows the entry at position (wrapping), passing over entries whose bitmap did not load.
	 */
	private void show(int position) {
		for (int n = 0; n < bitmaps.length; n++) {
			int k = (position + n) % bitmaps.length;
			if (bitmaps[k] != null) {
				index = k;
				imageView.setImageBitmap(bitmaps[k]);
				return;
			}
		}
	}

	private void openEntry() {
		String url = index < urls.length ? urls[index] : null;
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}
}
