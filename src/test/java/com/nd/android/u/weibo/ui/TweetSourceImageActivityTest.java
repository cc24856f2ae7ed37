/*
 * Serves a 40×30 PNG through a handler registered with HttpFront for the picture host, opens
 * TweetSourceImageActivity twice on the same url, and counts the requests that reach the handler.
 * open waits until the image view holds a bitmap 40 pixels wide; that width marks the served
 * image, as opposed to any drawable shown before it. The second open must show the same image
 * while the request count stays at 1.
 */
package com.nd.android.u.weibo.ui;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.HttpFront;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TweetSourceImageActivityTest {

	/**
	 * Takes the image view as the first child of the activity's content root and waits until it
	 * shows the served bitmap.
	 */
	private static ImageView open(String url) throws Exception {
		Intent intent = new Intent().putExtra("url", url).putExtra("thumbnail", "http://pic.weibo.example/t.png");
		TweetSourceImageActivity activity = Robolectric.buildActivity(TweetSourceImageActivity.class, intent).setup().get();
		ImageView image = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
		return image;
	}

	/** 打开微博原图：先显示默认图，从服务器取到原图后换上；再次打开同一原图不再请求 */
	@Test
	public void showsSourceImageFromServerOnce() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO encodes a blank 40×30 RGB image; the handler sends these bytes unchanged.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		final byte[] png = out.toByteArray();
		final AtomicInteger requests = new AtomicInteger();
		// Each request increments the counter before the PNG is written, so the counter equals the
		// number of downloads.
		HttpFront.register(ex -> {
			requests.incrementAndGet();
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		}, "pic.weibo.example");

		ImageView image = open("http://pic.weibo.example/big/1.png");
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
		assertEquals(1, requests.get());

		// Opening the same url again must reuse the earlier download: the width still matches, and
		// no second request arrives.
		shown = ((BitmapDrawable) open("http://pic.weibo.example/big/1.png").getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(1, requests.get());
	}
}
