/*
 * Test screen that switches an image between its plain drawable and a blurred copy on each tap.
 * The blur flag and the cached bitmap are static, so they are shared by every instance and outlive
 * a recreated activity. makeBlr and removeBlr each set the image and flip the flag.
 */
package com.quarotro.ballantinesgolfclub.ui.venues;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.common.blur.ConvolutionMatrix;

public class BlurTestActivity extends ActionBarActivity {
	
	ImageView image;
	static boolean isBlur = false;
	static Bitmap blur = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blur_test);
		image = (ImageView) findViewById(R.id.imageView2);
		// A new instance shows the blur the shared flag says is on.
		if (isBlur) {
			image.setImageBitmap(blur);
		}
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared flag decides the direction, so each tap undoes the previous one.
				if (isBlur) {
					removeBlr(image);
				} else {
					makeBlr(image);
				}
			}
		});
	}

	public void makeBlr(View view){
		image.setImageBitmap(applyGaussianBlur(BitmapFactory.decodeResource(this.getResources(), R.drawable.about)));
		isBlur = true;
	}
	
	// The blurred bitmap is computed once and cached for later calls
	public static Bitmap applyGaussianBlur(Bitmap src) {
		// The first blurred result is kept, so the src passed to any later call does not change
		// the returned bitmap.
		if (blur==null) {
			blur = ConvolutionMatrix.fastblur(src,50);
		}
		return blur;
	}
	
	public void removeBlr(View view){
		image.setImageDrawable(this.getDrawable(R.drawable.about));
		isBlur = false;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		
		return super.onOptionsItemSelected(item);
	}
	
}
