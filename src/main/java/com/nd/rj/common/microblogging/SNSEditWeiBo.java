package com.nd.rj.common.microblogging;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nd.rj.common.R;

/**
 * 编辑要分享的文字(extra SNS_CONTENT)，与图片一起发到已关联的SNS
 */
public class SNSEditWeiBo extends Activity {
	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mEdit = new EditText(this);
		mEdit.setMinLines(4);
		mEdit.setText(getIntent().getStringExtra("SNS_CONTENT"));
		root.addView(mEdit);
		Bitmap bmp = SNSModleMgr.GetInstance(this).GetBitMap();
		if (bmp != null) {
			ImageView image = new ImageView(this);
			image.setImageBitmap(bmp);
			root.addView(image, new LinearLayout.LayoutParams(240, 240));
		}
		Button send = new Button(this);
		send.setText(R.string.sns_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEdit.getText().toString().trim();
				if (text.length() == 0) {
					Toast.makeText(SNSEditWeiBo.this, R.string.sns_empty_content, Toast.LENGTH_SHORT).show();
					return;
				}
				SNSModleMgr.GetInstance(SNSEditWeiBo.this).send(text);
				finish();
			}
		});
		root.addView(send);
		setContentView(root);
	}
}
