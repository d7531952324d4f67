/*
 * Lets the user pick a gallery image or take a camera photo, preview it, optionally shrink and
 * rotate it, then send it to the connected printer with copy, speed and density settings. A button
 * click launches the picker or camera, onActivityResult decodes the result and hands it to
 * MonochromeTask, which scales it off the UI thread and opens the cut dialog, which leads to the
 * print dialog and then sendPrintCommands. The bitmap field carries the image through each of
 * these steps. tempPath, set in onCreate, names the file the camera writes and onActivityResult
 * reads back. Which command path prints the image depends on SettingActivity.printerName.
 */
package com.lanraren.fbaprint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanraren.fbaprint.printer.utils.BitmapScaler;
import com.lanraren.fbaprint.printer.utils.BitmapUtils;
import com.printer.sdk.monochrome.BitmapConvertor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PicturePrintActivity extends PermissionActivity implements
		OnClickListener, OnItemSelectedListener {

	private EditText copiesEdit,speedEdit,densityEdit;

	/**
	 * Current image at every stage: replaced by the scaled result in MonochromeTask and by the
	 * resized and rotated copy in the cut dialog, then read by sendPrintCommands.
	 */
	Bitmap bitmap=null;
	private Button selectButton;
	private Button photoButton;

	private ImageView imageView;
	private LinearLayout headerLayout;

	private Context context;
	private PrinterManager printer;
	/**
	 * Camera output file; it must be set before the photo button is used, which onCreate does
	 * through prepareTempPath.
	 */
	private String tempPath=null;
	private WindowManager windowManager;

	/**
	 * Both the back text and the back image close the activity, and the status view gets its
	 * connection text when the header is built.
	 */
	private void initHeader(LinearLayout ll) {
		bindLeftText(ll, getString(R.string.back), new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		connectedView.setText(getStatusText());

		bindLeftImage(ll, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


		bindCenterTitle(ll, getString(R.string.headview_PicturePrint));
	}

	/**
	 * Shown after each decoded image; both buttons close it, and the print dialog only follows if
	 * an image is present or the user declines cutting.
	 */
	private void showCutDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.cut_picture_dialog, null, false);
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(dialogView).create();

		Button noCutButton = dialogView.findViewById(R.id.btn_no_cut);
		Button cutButton = dialogView.findViewById(R.id.btn_cut_90);// 需要判断图片是否为空，否则导致程序崩溃。
		noCutButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				showPrintDialog();
			}
		});

		cutButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				if (bitmap != null) {

					// Only images taller than 100 pixels are resized; shorter ones are just
					// rotated.
					if(bitmap.getHeight()>100)
					{
						bitmap=BitmapUtils.resize(bitmap);
					}

					// Checked again because the field has just been overwritten with resize's
					// result before rotating.
					if (bitmap != null) {

						bitmap = BitmapUtils.rotate(90, bitmap);
						imageView.setImageBitmap(bitmap);
						 showPrintDialog();
					}
				}
			}
		});

		dialog.show();
	}

	private void showPrintDialog() {
		View dialogView = LayoutInflater.from(this)
				.inflate(
						R.layout.print_option_dialog_layout1, null, false);

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(dialogView).create();
		// The three fields are rebound to this dialog's inputs each time it opens, so
		// sendPrintCommands reads the values the user just confirmed.
		densityEdit=dialogView.findViewById(R.id.denstiy);
		speedEdit=dialogView.findViewById(R.id.speed);
		copiesEdit=dialogView.findViewById(R.id.copies);

		final  RadioGroup radioGroup=dialogView.findViewById(R.id.radioGroup_print);


		Button cancelBtn = dialogView
				.findViewById(R.id.btn_cancel_print_opion);
		Button agreeBtn = dialogView
				.findViewById(R.id.btn_agree_print_opion);
		cancelBtn.setText(R.string.cancel);
		agreeBtn.setText(R.string.Print);

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		agreeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On invalid input the dialog stays open so the user can correct the values.
				if (!allNumbers(copiesEdit, speedEdit, densityEdit)) {
					return;
				}
				Toast.makeText(PicturePrintActivity.this, R.string.start_print, Toast.LENGTH_SHORT).show();
				sendPrintCommands();

				dialog.dismiss();

			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});

		dialog.show();
	}

	/**
	 * Uses external storage when it is mounted, otherwise the app's internal files directory, and
	 * both stores the path in the field and returns it.
	 */
	private String prepareTempPath(){
		String tempDir=null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

			tempDir=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"MyPicture"; // 声明目录
			Log.i("PicturePrintActivity", "sdka "	);
		}else{
			// 内置卡
			tempDir=getFilesDir().getAbsolutePath()+File.separator+"MyPicture";
			Log.i("PicturePrintActivity", "neicun"	);
		}


		File file=new File(tempDir);
		if(!file.exists())
		{
			// mkdir creates only the last folder, so its parent must already exist.
			file.mkdir();//不存在的话，创建目录

		}

		// The fixed file name means each new capture overwrites the previous one.
		tempPath=tempDir+File.separator+"tmpPhoto.jpg"; //替换文件名

		Log.i("PicturePrintActivity", "remp_dir:"+tempPath);

		return tempPath;
	}

	private void initViews() {
		headerLayout = findViewById(R.id.ll_header_picture);
		selectButton = findViewById(R.id.btn_select_photo);
		selectButton.setOnClickListener(this);
		photoButton = findViewById(R.id.btn_take_photo);
		photoButton.setOnClickListener(this);

		imageView = findViewById(R.id.iv_monochrome_picture);

		initHeader(headerLayout);

		BitmapConvertor convertor = new BitmapConvertor(this);
		windowManager=getWindowManager();

	}

	/**
	 * Installing a policy from a fresh builder replaces the process VM policy, so the file Uri
	 * passed to the camera in onClick does not trip file-URI exposure detection.
	 */
	private void disableFileUriExposure() {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	/**
	 * Scales the chosen image on a worker thread, then shows it and opens the cut dialog on the UI
	 * thread.
	 */
	class MonochromeTask extends AsyncTask<Bitmap, String, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Bitmap... bitmaps) {
			// Writes the activity's shared field from the worker thread; onPostExecute reads it
			// back on the UI thread after this returns.
			bitmap = bitmaps[0];
			if (bitmap != null && printer != null) {

				Log.i("PicturePrintActivity", "heightD:"+bitmap.getHeight()+"----widthD:"+bitmap.getWidth());
				BitmapScaler scaler=new BitmapScaler();
				// Passes 780 by 1170 to BitmapScaler as the target bounds; if printer is null, the
				// unscaled image is kept and still shown.
				bitmap=scaler.scale(bitmap,780,1170);

			}  else {
				Log.i("PicturePrintActivity", "monoChromeBitmap为空!" );
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			imageView.setImageBitmap(bitmap);

			showCutDialog();
		}
	}

	/**
	 * Each field holds an integer, checked before this runs by allNumbers. Speed
	 * is clamped to 1..8 and density to 0..15, but copies is not clamped, so zero or a negative
	 * count sends nothing.
	 */
	private void sendPrintCommands()
	{
		int copies= Integer.parseInt(copiesEdit.getText().toString());

		int  printSpeed= Integer.parseInt(speedEdit.getText().toString());

		int  printDensity= Integer.parseInt(densityEdit.getText().toString());

		// Out-of-range values are pulled to the nearest limit, for example speed 12 becomes 8 and
		// density -3 becomes 0.
		if (printSpeed < 1) {
			printSpeed = 1;
		}
		if (printSpeed > 8) {
			printSpeed = 8;
		}
		if (printDensity < 0) {
			printDensity = 0;
		}
		if (printDensity > 15) {
			printDensity = 15;
		}

		// The branch is chosen by substrings of the saved printer name. A name containing 386 uses
		// the legacy call, which places the image at 10,10 at its own size and does not use
		// copies, speed or density. Because && binds tighter than ||, the last test in the next
		// condition matches only names containing both OFFNOVA and N-6140. A name matching neither
		// branch sends nothing.
		if(SettingActivity.printerName.contains("386"))
		{
			printer.getLegacyPrinter().printBitmap(10,10,bitmap.getWidth(),bitmap.getHeight(),bitmap);
		}
		else if(SettingActivity.printerName.contains("426")||
				SettingActivity.printerName.contains("Label_printer")||
				SettingActivity.printerName.contains("480")||
				SettingActivity.printerName.contains("BY")||
				SettingActivity.printerName.contains("LTK")||
				SettingActivity.printerName.contains("P1688B")||
				SettingActivity.printerName.contains("BY-480BT")||
				SettingActivity.printerName.contains("N-6240BT")||
				SettingActivity.printerName.contains("OFFNOVA")&&
				SettingActivity.printerName.contains("N-6140"))
		{
			// The command list is built once and the same list is sent once per copy, so each copy
			// gets identical settings and image data.
			List<byte[]> cmd = new ArrayList<byte[]>();
			com.beeprt.a_2 builder = new com.beeprt.a_2();
			cmd.add(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			cmd.add(builder.a(100, 150));
			cmd.add(builder.b(0, 0));
			cmd.add(builder.a(true));
			cmd.add(builder.b(true));
			cmd.add(builder.c(printSpeed));
			cmd.add(builder.a(printDensity));
			cmd.add(builder.a());
			cmd.add(builder.a(10, 10, bitmap));
			cmd.add(builder.b(1));
			try {

				String sdState = Environment.getExternalStorageState();
				if (sdState.equals(Environment.MEDIA_MOUNTED)) {
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			for(int i=0;i<copies;i++)
			{
				printer.getBeeprtPrinter().sendCommands(cmd);
			}


			Log.e("PicturePrintActivity", "portSendCmd: "	+ cmd);
		}

	}


	/**
	 * Request code 1 is the camera and 2 the gallery, matching onClick; a cancelled or failed
	 * result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		// The screen size is only logged and does not affect decoding.
		Display display=windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();


		Log.i("PicturePrintActivity", "windows height:"+h+"----windows width:"+w);
		switch (requestCode) {
			case 1:
				if(tempPath==null)
				{
					Log.e("PicturePrintActivity", "remp_dir为空！");
				}
				else
				{

					Log.i("PicturePrintActivity", "remp_dir"+tempPath);
				}

				File picture = new File(tempPath);
				Uri imageFileUri=null;
				Bitmap pictureBitmap= null;
				try {

					// Inserting the photo into the media store yields a content Uri that getBitmap
					// can decode; the temp file is deleted afterwards, while the media-store copy
					// remains.
					imageFileUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), picture.getAbsolutePath(), null, null));
					Log.i("PicturePrintActivity", imageFileUri.toString());
					pictureBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageFileUri);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.i("camera", "Selected image: "+imageFileUri.toString());
				picture.delete();

				Log.i("PicturePrintActivity", "height1:"+pictureBitmap.getHeight()+"----width1:"+pictureBitmap.getWidth());
				new MonochromeTask().execute(pictureBitmap);
				Toast.makeText(PicturePrintActivity.this, R.string.start_print, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// The gallery picker returns the chosen image's Uri in the result Intent.
				Uri uri = data.getData();

				try {
					Bitmap	b = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					MonochromeTask monochromeTask = new MonochromeTask();
					monochromeTask.execute(b);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}


				break;

			default:
				break;
		}


	}

	@Override
	public void onClick(View v) {
		// Both buttons need a printer instance and a connection, so no image is picked while
		// offline.
		if (printer == null || !SettingActivity.isConnected) {
			Toast.makeText(context, getString(R.string.no_connected),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (v == selectButton) {
			Intent getAlbum = new Intent();
			getAlbum.setType("image/*");
			getAlbum.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 2 makes onActivityResult decode the returned content Uri.
			startActivityForResult(getAlbum, 2);
		} else if (v == photoButton) {
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size photo to tempPath, which onActivityResult reads back
			// under request code 1.
			capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPath)));
			startActivityForResult(capture, 1);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_print_picture);
		initViews();
		disableFileUriExposure();
		Log.e("PicturePrintActivity", "onCreate"	);
		if (printer == null) {
			printer = PrinterManager.getInstance(SettingActivity.printerName);
		}
		// Falls back to the instance for an empty name when none is returned for the saved printer
		// name.
		if (printer == null) {
			printer = PrinterManager.getInstance("");
		}

		tempPath=prepareTempPath();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("PicturePrintActivity", "onDestroy"	);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("PicturePrintActivity", "onPause"	);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("PicturePrintActivity", "onResume"	);

		{
			// Only the offline case updates the status; when connected, the text set by initHeader
			// stays.
			if(!SettingActivity.isConnected)
			{
				connectedView.setText(R.string.off_line);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("remp_dir",tempPath);//保存临时文件名
		Log.e("PicturePrintActivity", "onSaveInstanceState"	);

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("PicturePrintActivity", "onStart"	);

	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.e("PicturePrintActivity", "onStop"	);
	}

}
