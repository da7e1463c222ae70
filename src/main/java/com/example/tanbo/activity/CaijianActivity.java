/*
 * Crops the image whose file path arrives in the "pic" extra, using the shape of the screen width
 * against three fifths of the screen height, and saves the result as a JPEG in a myCamera folder
 * on external storage. The confirm button writes the crop. If the file is non-empty, it then calls
 * finishActivity for ShowMainImageActivity and MainPicActivity, sends the path to
 * PostUserPicActivity.handler and finishes. The cancel button only finishes. The field s links the
 * two steps: ExitfilePath sets it, and the confirm handler reads it.
 */
package com.example.tanbo.activity;

import MyView.CropView;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.oginotihiro.cropview.CropUtil;

import java.io.File;

public class CaijianActivity extends BaseActivity {
	private CropView cropView;
	private TextView tv_caijian;//取消
	private TextView btn;//确定
	private DisplayMetrics dm2;
	/**
	 * Assigned only inside ExitfilePath, which the confirm handler calls before it checks the file
	 * length.
	 */
	private String s;//文件路径
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caijian);
		cropView=(CropView) findViewById(R.id.cropView);
		dm2 = getResources().getDisplayMetrics();
		tv_caijian=(TextView) findViewById(R.id.tv_caijian);
		btn=(TextView) findViewById(R.id.btn);
		tv_caijian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AnimationUtils();
				v.startAnimation(AnimationUtils.loadAnimation(CaijianActivity.this, R.anim.bg_alpha));
				finish();
			}
		});
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AnimationUtils();
				v.startAnimation(AnimationUtils.loadAnimation(CaijianActivity.this, R.anim.bg_alpha));
				// 获取裁剪后的图像
				Bitmap croppedBitmap= cropView.getOutput();

				// 保存为文件
				CropUtil.saveOutput(CaijianActivity.this, ExitfilePath(), croppedBitmap, 100);
				// ExitfilePath creates the file empty beforehand, so a length of 0 means nothing
				// was written, and the screen then stays open.
				if (new File(s).length() > 0) {
					finishActivity(ShowMainImageActivity.class);
					finishActivity(MainPicActivity.class);
					
					Message message = new Message();
					message.obj = s;
					// The message carries only the absolute path in obj, with no what code.
					PostUserPicActivity.handler.sendMessage(message);
					finish();
				}
			}
		});
		// 把参数从Intent中读取
		Uri uri= Uri.fromFile(new File(this.getIntent().getStringExtra("pic")));
		// Integer division comes first: on a 1080x1920 screen, 1920 / 5 = 384 and 384 * 3 = 1152,
		// so the crop is 1080x1152.
		cropView.of(uri)
				.withAspect(dm2.widthPixels, dm2.heightPixels/5*3)
				.withOutputSize(dm2.widthPixels, dm2.heightPixels/5*3)//设置宽高
				.initialize(this);
	}
	/** * 使用当前时间戳拼接一个唯一的文件名 */ 
	private Uri ExitfilePath() {
		File ExitfileDir = new File(Environment.getExternalStorageDirectory(), "myCamera");

		if (!ExitfileDir.exists()) {// 判断文件是否存在
			ExitfileDir.mkdirs();

		}

		// The name is the current time in milliseconds, so two saves in the same millisecond would
		// produce the same path.
		File outFile = new File(ExitfileDir, System.currentTimeMillis() + ".jpg");

		s = outFile.getAbsolutePath();

		try {

			if (!outFile.exists()) {

				// A failure to create the file is only printed, and the Uri is still returned.
				outFile.createNewFile();

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return Uri.fromFile(outFile);
	}
	
}
