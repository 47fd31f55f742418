/*
 * Shows the marker photo and lets the user replace it with a new camera shot that is kept only if
 * accepted. The current path comes from saved instance state or from SharedPreferencesHelper.
 * Tapping the camera button creates a temp JPEG in the public Pictures directory, points
 * mMarkerPhotoPath at it and starts the camera. A successful result decodes the file on a
 * background task, scaled to the measured ImageView size and rotated by its EXIF tag, then offers
 * cancel and accept. Accept stores the new path; cancel deletes the file and reverts to the stored
 * path. The ImageView size is captured by a global layout listener, which also triggers the first
 * display.
 */
package com.meldarel.volkswagen.controllers.tools.find_my_volkswagen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;

import java.io.File;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * MarkerPhotoFragment class is used as fragment holds a PhotoView instance that displays the image the user took.
 *
 */
public class MarkerPhotoFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	
	/**
	 * Prefix for File.createTempFile, which adds a unique part before the .jpg suffix, so each
	 * capture gets a new file.
	 */
	private static final String MARKER_IMAGE_FILE_NAME = "marker_image";
	
	private static final String MARKER_PHOTO_PATH_KEY = "marker_photo_path";
	
	private ImageView mMarkerPhotoImageView;
	
	private PhotoViewAttacher mPhotoViewAttacher;
	
	private TextView mPhotoTextView;
	
	private TextView mPhotoHintTextView;
	
	/**
	 * Path of the photo on screen; after a capture it names the unsaved new file until accept or
	 * cancel, and an empty path means no photo.
	 */
	private String mMarkerPhotoPath;
	
	/**
	 * Measured ImageView height; together with the width it stays zero until onGlobalLayout sees a
	 * laid-out view, and both are the target size for decoding.
	 */
	private int mImageViewHeight;

	private int mImageViewWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A path kept in saved state wins, so an unaccepted capture survives recreation; the
		// stored path is the fallback when the key is absent.
		mMarkerPhotoPath = savedInstanceState != null ? savedInstanceState.getString(MARKER_PHOTO_PATH_KEY, getMarkerPhotoPath()) : getMarkerPhotoPath();
		
		initActionBar();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(MARKER_PHOTO_PATH_KEY, mMarkerPhotoPath);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_marker_photo, container, false);
		
		mMarkerPhotoImageView = (ImageView) view.findViewById(R.id.marker_image_view);
		// The attacher adds zoom and pan to the ImageView and is released in onDestroy.
		mPhotoViewAttacher = new PhotoViewAttacher(mMarkerPhotoImageView);
		mPhotoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		mPhotoTextView = (TextView) view.findViewById(R.id.photo_text_view);
		mPhotoHintTextView = (TextView) view.findViewById(R.id.photo_hint_text_view);
		initFonts();
		
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // On success the new file is shown and the bar switches to cancel and accept; exceptions
	    // from setPic are caught here.
	    if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
	        try {
				setPic();
				enableEditActionBarButtons();
			} catch (Exception e) {
				
			}
	    } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
	        // A cancelled or failed capture removes the empty or partial file, then the path
	        // reverts to the stored one.
	        deleteFile();
	        mMarkerPhotoPath = getMarkerPhotoPath();
	    }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Registers only while no size has been captured, so a restart after measurement does not
		// listen again.
		if (mImageViewWidth == 0 && mImageViewHeight == 0) {
			getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mPhotoViewAttacher.cleanup();
	}
	
	@Override
	public void onGlobalLayout() {
		mImageViewHeight = mMarkerPhotoImageView.getHeight();
		mImageViewWidth = mMarkerPhotoImageView.getWidth();
		
		// Early layout passes can report zero; the listener stays until both sides are positive,
		// then loads the photo once and removes itself.
		if (mImageViewHeight > 0 && mImageViewWidth > 0) {
			initMarkerPhotoImageView();
			getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
			// The bar layout is only set when the host is a SingleFragmentActivity, but the
			// buttons are wired either way and need a custom view to be present.
			if (getActivity() instanceof SingleFragmentActivity) {
				((SingleFragmentActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_16bbff, R.color.blue_color_003b56, R.string.photo);
			}
			enableDefaultActionBarButtons();
		}
	}
	
	private void enableDefaultActionBarButtons() {
		ActionBar actionBar = getActivity().getActionBar();
		ImageButton imageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
		// Default mode: the left button closes the screen and the right one opens the camera.
		imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_dismiss_light));
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finishActivity();
			}
		});

		imageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
		imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_bar_camera_light));
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dispatchTakePictureIntent();
			}
		});
	}
	
	private void enableEditActionBarButtons() {
		ActionBar actionBar = getActivity().getActionBar();
		ImageButton imageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
		// Edit mode after a new capture: cancel or accept.
		imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_cancel_light));
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// deleteFile must run while mMarkerPhotoPath still names the new capture; only
				// then is the path reverted and the stored photo redisplayed.
				deleteFile();
				enableDefaultActionBarButtons();
				mMarkerPhotoPath = getMarkerPhotoPath();
				initMarkerPhotoImageView();
			}
		});

		imageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
		imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Accept persists whatever path mMarkerPhotoPath now holds.
				saveMarkerPhotoPath();
				enableDefaultActionBarButtons();
			}
		});
	}
	
	private void initFonts() {
		Typeface headlineTypeface = FontHelper.getVWHeadlineBlack(getActivity());
		Typeface semiboldTypeface = FontHelper.getVWHeadlineSemibold(getActivity());
		
		mPhotoTextView.setTypeface(headlineTypeface);
		mPhotoHintTextView.setTypeface(semiboldTypeface);
	}
	
	private void finishActivity() {
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
	}
	
	private void dispatchTakePictureIntent() {
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    
	    // Proceeds only when some app handles ACTION_IMAGE_CAPTURE; if creating the file throws,
	    // the camera is not started.
	    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
	    	try {
				File photoFile = createImageFile();
				if (photoFile != null) {
				    // The camera writes the full image to this file, which is what decodeBitmap
				    // later reads.
				    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
				}
			} catch (IOException e) {
				
			}
	    }
	}
	
	private File createImageFile() throws IOException {
	    File image = File.createTempFile(MARKER_IMAGE_FILE_NAME, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
	    // The new path replaces the in-memory one at once, before the camera returns.
	    mMarkerPhotoPath = image.getAbsolutePath();
	    return image;
	}
	
	/**
	 * Returns the largest power of two that keeps both halved sides above the request; e.g. a
	 * 4000x3000 photo for a 500x400 view: halves 2000 and 1500 give 2, then 1000 and 750 give 4,
	 * then 375 is not above 400, so 4 and a 1000x750 bitmap.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
	
	private Bitmap decodeBitmap(int reqWidth, int reqHeight) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// First pass reads only outWidth and outHeight, without allocating pixels.
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mMarkerPhotoPath, bitmapOptions);
		bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, reqWidth, reqHeight);
		bitmapOptions.inJustDecodeBounds = false;
		bitmapOptions.inPurgeable = true;
		return BitmapFactory.decodeFile(mMarkerPhotoPath, bitmapOptions);
	}
	
	//Resize the bitmap and apply the orientation given by the marker photo to the bitmap.
	private void setPic() throws IOException {
	    // Decoding and rotation run off the main thread; only onPostExecute touches the views.
	    new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = decodeBitmap(mImageViewWidth, mImageViewHeight);
			    try {
			    	ExifInterface ei = new ExifInterface(mMarkerPhotoPath);
				    // A missing orientation tag defaults to 1, so the bitmap is left as decoded.
				    // Only 90, 180 and 270 rotations change it.
				    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				    switch(orientation) {
					    case ExifInterface.ORIENTATION_ROTATE_90:
					        Matrix matrix = new Matrix();
					        matrix.postRotate(90);
					        // createBitmap with the rotation matrix returns a rotated copy, with
					        // filtering on.
					        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					        break;
					   
					    case ExifInterface.ORIENTATION_ROTATE_180:
					    	matrix = new Matrix();
					        matrix.postRotate(180);
					        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						    break;
					    
					    case ExifInterface.ORIENTATION_ROTATE_270:
					    	matrix = new Matrix();
					        matrix.postRotate(270);
					        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						    break;
			    	}
			    } catch (IOException e) {
					e.printStackTrace();
				}
			    
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// A null result from a failed decode leaves the view unchanged.
				if (result != null) {
					mMarkerPhotoImageView.setVisibility(View.VISIBLE);
					mMarkerPhotoImageView.setImageBitmap(result);
				    // Lets the attacher recompute its scaling for the new bitmap.
				    mPhotoViewAttacher.update();			    
				}
			}
		}.execute();
	}
	
	private String getMarkerPhotoPath() {
		return SharedPreferencesHelper.getInstance(getActivity()).getMarkerPhotoPath();
	}
	
	private void initMarkerPhotoImageView() {
		// An empty path hides the view with INVISIBLE, which keeps its space in the layout.
		if (!mMarkerPhotoPath.isEmpty()) {
			try {
				setPic();
			} catch (Exception e) {
				
			}
		} else {
			mMarkerPhotoImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void saveMarkerPhotoPath() {
		SharedPreferencesHelper.getInstance(getActivity()).setMarkerPhotoPath(mMarkerPhotoPath);
	}
	
	//Deletes the image file at the current marker photo path.
	private void deleteFile() {
		File file = new File(mMarkerPhotoPath);
		// A missing file is skipped, so calling this with no capture does nothing.
		if (file.exists()) {
			file.delete();
		}
	}
}
