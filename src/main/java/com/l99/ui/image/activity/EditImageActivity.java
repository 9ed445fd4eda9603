/*
 * Lets the user apply a GPU filter or quarter-turn rotations to one image file and returns the
 * resulting path to the caller. getContainerView checks the "image_path" extra, binds the buttons
 * and filter grid, then posts loadImage. loadImage decodes, samples, EXIF-rotates and
 * JPEG-recompresses the file into the shared bitmap field, which rotation and the direct save both
 * use. On confirm, an unfiltered and unrotated image is written straight to the image directory;
 * otherwise GPUImageView saves the rendered picture and its path is looked up through the
 * MediaStore. Both routes return RESULT_OK with "image_path" and "resquestcode" 13.
 */
package com.l99.ui.image.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.l99.DoveboxApp;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.image2.FilterFactory;
import com.l99.ui.image.adapter.FilterAdapter;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditImageActivity extends BaseAct implements View.OnClickListener {

	/**
	 * This is assigned only in loadImage, which runs in a posted task, so setFilter, rotation and
	 * the GPU save all depend on that task having run.
	 */
	private GPUImageView gpuImageView;
	private GPUImageFilter currentFilter;

	private GridView filterGrid;
	private FilterAdapter filterAdapter;
	private String imagePath;// 拍照照片原图路径
	private ProgressDialog progressDialog;
	/**
	 * Set by rotateBitmap and never cleared. Once set, it sends confirm down the GPU save route
	 * even when no filter is chosen.
	 */
	private boolean rotated; 
	/**
	 * The path reported back to the caller. It is filled either by the direct save or from the
	 * MediaStore row of the GPU-saved picture.
	 */
	private String outputPath;
	/**
	 * The working bitmap. It is replaced, with the old one recycled, on sampling and rotation; it
	 * is shown by gpuImageView and written by the direct save.
	 */
	private Bitmap bitmap;
	/**
	 * Read from the "is_from_chat" extra. When true, the size target passed to compressBitmap is
	 * halved.
	 */
	private boolean fromChat;

	@Override
	protected View getContainerView() {
		// An empty path, a .gif (which also shows a toast) or a missing file triggers
		// onBackPressed, but the layout is still inflated and returned below.
		if (!isImageValid()) {
			onBackPressed();
		}
		final View view = LayoutInflater.from(this).inflate(R.layout.editimage, null);

		bindButtons(view);

		setupFilterGrid(view);
        // Decoding is posted to the current thread's queue, so it runs after getContainerView has
        // returned the view rather than inside it.
        new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				loadImage(view);
			}
		});
        
		return view;
	}
	
	@Override
	protected void setTitleTop(HeaderBackTopView headerBackTop) {
		headerBackTop.setVisibility(View.GONE);
	}
	
	private void loadImage(View view) {
		loadBitmap();
		finishIfNoBitmap();
		gpuImageView = (GPUImageView) view.findViewById(R.id.gpuimage);
        gpuImageView.setImage(bitmap);
	}

	private boolean isImageValid() {
		String path = getIntent().getStringExtra("image_path");
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		if (path.endsWith(".gif")) {
			ToastUtil.showToast(R.string.can_not_edit_gif);
			return false;
		}
		File file = new File(path);
		return file.exists();
	}

	private void loadBitmap() {
		if (getIntent() != null && getIntent().getStringExtra("image_path") != null) {
			imagePath = getIntent().getStringExtra("image_path");
			fromChat = getIntent().getBooleanExtra("is_from_chat", false);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			Bitmap sampledBitmap = null;
			// The estimate assumes 4 bytes per pixel. It uses the size from the bounds-only decode
			// above, which reads dimensions without allocating pixels.
			float estimatedBytes = options.outWidth * options.outHeight * 4;
			if (estimatedBytes > 2 * 1024 * 1024) {
				// Above 2 MB, the sample size is the square root of the estimate in MB, rounded
				// up, so each side shrinks by that factor. Example: a 3000x4000 image gives
				// 48,000,000 bytes, about 45.8 MB; the square root is 6.77, so inSampleSize
				// becomes 7.
				options.inSampleSize = (int) Math.ceil(Math.sqrt(estimatedBytes / (1024 * 1024)));
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inJustDecodeBounds = false;
				try {
					sampledBitmap = BitmapFactory.decodeFile(imagePath, options);
				} catch (OutOfMemoryError | Exception e) {
					e.printStackTrace();
				}
				// Any earlier bitmap is recycled before it is replaced, so its pixel memory is
				// released.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
				bitmap = sampledBitmap;
			} else {
				bitmap = BitmapFactory.decodeFile(imagePath);
			}
			// The EXIF orientation is applied to the pixels themselves. The identity check keeps
			// the source from being recycled if createBitmap returns it unchanged.
			int degree = getExifRotation(imagePath);
			if (degree != 0 && bitmap != null) {
				Matrix m = new Matrix();
				m.postRotate(degree); 
				Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != bmp) {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = bmp;
				}
			}
			//压缩图片的文件大小(来自聊天的限制更小)
			bitmap = compressBitmap(bitmap, fromChat ? 0.5 : 1);
			return;
		}
	}

	private void finishIfNoBitmap() {
		if (bitmap == null) {
			finish();
		}
	}

	private void setupFilterGrid(View view) {
		filterAdapter = new FilterAdapter(this);
		filterGrid = (GridView) view.findViewById(R.id.gl_gv);
		filterGrid.setBackgroundResource(R.drawable.filter_background);
		filterGrid.setAdapter(filterAdapter);
		// One column per filter keeps every filter on a single row.
		filterGrid.setNumColumns(filterAdapter.getCount());
		filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// selectedIndex is updated after applyFilter. The confirm button treats index 0 as
				// no filter applied.
				applyFilter(pos);
				filterAdapter.selectedIndex = pos;
				filterAdapter.notifyDataSetChanged();
			}
		});
	}

	private void bindButtons(View view) {
		view.findViewById(R.id.button_cancel).setOnClickListener(this);
		view.findViewById(R.id.button_confirm).setOnClickListener(this);
		view.findViewById(R.id.btn_rotate).setOnClickListener(this);
	}
	
	private void setFilter(final GPUImageFilter filter) {
        currentFilter = filter;
        gpuImageView.setFilter(currentFilter);
    }
	
	private void applyFilter(int pos) {
		try {
			// FilterFactory builds a new filter for the grid position. An OutOfMemoryError during
			// creation or rendering only shows a toast.
			setFilter(FilterFactory.createFilter(this, pos));
			gpuImageView.requestRender();
		} catch (OutOfMemoryError e) {
			ToastUtil.showToast(com.l99.R.string.no_space_string);
			e.printStackTrace();
		}
		
	}
  
	private void notifyMediaScanner() { 
		try {
			// The saved file at outputPath is scanned into the media index. Failures are
			// logged and ignored so the result is still delivered.
			MediaScannerConnection.scanFile(DoveboxApp.getInstance(), new String[] { outputPath }, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private void saveEditedPicture() {
		// The timestamp name keeps each save distinct. GPUImageView writes the rendered, filtered
		// image into a "GPUImage" folder and reports its content Uri.
		String fileName = System.currentTimeMillis() + ".jpg";
        gpuImageView.saveToPictures("GPUImage", fileName, new GPUImageView.OnPictureSavedListener() {
			
			@Override
			public void onPictureSaved(final Uri uri) {
				// The callback resolves the Uri to a file path and then calls returnResult.
				// returnResult dismisses the progress dialog that onClick showed before this save
				// began.
				outputPath = getPathFromUri(uri);
				returnResult();
			}
		});
    }

	private void returnResult() {
		// If the saved path could not be resolved, the unedited input path is returned instead.
		if (TextUtils.isEmpty(outputPath)) {
			outputPath = getIntent().getStringExtra("image_path");
		}
		
		Intent intent = new Intent();
		intent.putExtra("image_path", outputPath);
		// The caller receives the same extras here as from the direct-save branch in onClick.
		intent.putExtra("resquestcode", 13);
		notifyMediaScanner();

		setResult(RESULT_OK, intent);
		progressDialog.dismiss();
		finish();
	}
	
	private String getPathFromUri(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Only the DATA column of the first row is read, which is the file path the MediaStore
		// recorded for the Uri.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_confirm:
			//未应用任何滤镜，也没有旋转，直接保存当前图片
			if (filterAdapter.selectedIndex == 0 && !rotated) {
				// With no filter and no rotation, the working bitmap is written directly. It has
				// already been sampled, EXIF-rotated and recompressed, and goes at JPEG quality 60
				// to a timestamped file in the app image directory.
				outputPath = DoveboxApp.getInstance().getImageDirPath() + System.currentTimeMillis() + ".jpg";
				saveBitmap(outputPath, bitmap);
				// A zero-length or missing file falls back to the original input path. This covers
				// a null bitmap or a stream that could not be opened.
				if (new File(outputPath).length() == 0) {
					outputPath = getIntent().getStringExtra("image_path");
				}

				Intent data = new Intent();
				data.putExtra("image_path", outputPath);
				data.putExtra("resquestcode", 13);

				notifyMediaScanner();

				setResult(RESULT_OK, data);
				finish();
				return;
			}
			
			try {
				// The cancelable progress dialog must exist before saveEditedPicture runs, because
				// returnResult dismisses it.
				progressDialog = ProgressDialog.show(this, getString(R.string.pic_processing), getString(R.string.please_wait));
				progressDialog.setCancelable(true);
				saveEditedPicture();
			} catch (OutOfMemoryError e) {
				progressDialog.dismiss();
				ToastUtil.showToast(com.l99.R.string.no_space_string);
				e.printStackTrace();
			}
			
			break;
		case R.id.btn_rotate:
			rotateBitmap();
			// The ratio is reset to 0 before the rotated bitmap, with its width and height
			// swapped, is handed to the view again.
			gpuImageView.setRatio(0);
			gpuImageView.setImage(bitmap);
			break;
		case R.id.button_cancel:
			  finish();
		  break;
		}
	}

	/**
	 * Each press adds a 90-degree clockwise turn to the working bitmap itself. Four presses bring
	 * the image back to the start, but rotated stays true.
	 */
	private void rotateBitmap() {
		rotated = true;
		Matrix m = new Matrix();
		m.postRotate(90); 
		Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		if (bitmap != bmp) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = bmp;
		}
	}

	private int getExifRotation(String imageFilePath) {
		// Only the three pure rotation tags map to degrees. Normal, mirrored or missing
		// orientation, and an unreadable file, all give 0.
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imageFilePath);
		} catch (IOException e) {

		}
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (ori != -1) {
				switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
		}
		return degree;
	}
	
	/**
	 * Re-encodes as JPEG starting at quality 50 and steps down by 10 while the output is over
	 * fileSizeMb megabytes and quality is above 10. The bytes are then decoded back into a new
	 * bitmap. Example: with fileSizeMb 0.5 the limit is 512 KB, and there are at most five encodes
	 * (50, 40, 30, 20, 10).
	 */
	private Bitmap compressBitmap(Bitmap originalBitmap, double fileSizeMb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 50;
		ByteArrayInputStream jpegInput = null;
		if (originalBitmap != null) {
			originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			while (baos.toByteArray().length / 1024 > 1024 * fileSizeMb && quality > 10) { // 循环判断如果压缩后图片是否大于fileSizeMb,大于继续压缩
				baos.reset(); // 重置baos即清空baos
				quality -= 10;// 每次都减少10
				originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			jpegInput = new ByteArrayInputStream(baos.toByteArray());
		}

		return BitmapFactory.decodeStream(jpegInput, null, null);
	}
	
	/**
	 * Nothing is written for a null bitmap. Failures to create, open or close the file are only
	 * logged, leaving an empty or missing file that the caller detects by its length.
	 */
	private void saveBitmap(String outFile, Bitmap mBitmap) {
		if (mBitmap == null)
			return;
		File myCaptureFile = new File(outFile);
		try {
			if (!myCaptureFile.exists())
				myCaptureFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(myCaptureFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (out != null) {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back navigation plays a slide-from-left exit transition.
		super.onBackPressed();
		this.overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}
}
