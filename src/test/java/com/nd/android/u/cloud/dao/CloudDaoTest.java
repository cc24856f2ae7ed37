/*
 * Robolectric tests that write rows through the tag, download, call-record and album DAOs and read
 * them back, checking filtering by owner uid, row limits, ordering, updating and deletion. Each
 * test takes the shared UDatabase from the test application before it runs and closes it
 * afterwards. The DAOs are built with no arguments, and one check bypasses them with a raw count
 * query through UDatabase.getDb(false).
 */
package com.nd.android.u.cloud.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.android.u.cloud.bean.DownloadInfo;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.PhoneInfo;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.dao.impl.AlbumDAOImpl;
import com.nd.android.u.cloud.dao.impl.DownloadInfoDAOImpl;
import com.nd.android.u.cloud.dao.impl.PhoneInfoDAOImpl;
import com.nd.android.u.cloud.dao.impl.TagDAOImpl;
import com.nd.android.u.cloud.db.UDatabase;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudDaoTest {
	/**
	 * Owner uid for the rows under test; rows given uid 9 belong to someone else and must never
	 * come back in lookups for UID.
	 */
	private static final long UID = 1001;
	private UDatabase db;

	@Before
	public void open() {
		// Opened before each test so the DAOs and the raw query have a database; close() releases
		// it after every test.
		db = UDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		db.close();
	}

	/** 标签按 uid 取出、可限条数；下载记录按 url 取大小、删除 */
	@Test
	public void tagsAndDownloadRecords() {
		TagDAOImpl tags = new TagDAOImpl();
		List<TagInfo> list = new ArrayList<TagInfo>();
		for (int i = 1; i <= 4; i++) {
			TagInfo t = new TagInfo();
			// Tags 1 to 3 belong to UID and tag 4 to uid 9, so a lookup by UID should give three
			// rows, and a limit of 2 cuts that to two.
			t.setUid(i == 4 ? 9 : UID);
			t.setTagid(i);
			t.setTagname("标签" + i);
			list.add(t);
		}
		tags.insertTagList(list);
		assertEquals(2, tags.findTagByLimit(UID, 2).size());
		assertEquals(3, tags.findTag(UID).size());

		DownloadInfoDAOImpl downloads = new DownloadInfoDAOImpl();
		for (int i = 1; i <= 3; i++) {
			DownloadInfo d = new DownloadInfo();
			d.setUrl("http://oap.example/app" + i + ".apk");
			d.setAppid(i);
			// End positions are 1000, 2000 and 3000, so getSizeByUrl on the second URL is expected
			// to return 2000, the end position stored for it.
			d.setEndPos(1000 * i);
			downloads.saveInfo(d);
		}
		assertEquals(2000, downloads.getSizeByUrl("http://oap.example/app2.apk"));
		assertTrue(downloads.delete("http://oap.example/app2.apk"));
		// Looking up appid 2 after deleting its URL finds nothing, which shows the whole row is
		// gone.
		assertNull(downloads.getInfoByappid(2));
		// url 为 null 时不加条件，全部删除
		assertTrue(downloads.delete(null));
		// Counts the rows of uu_downloadInfo directly; zero shows that delete(null) removed every
		// record, not just one.
		Cursor c = UDatabase.getDb(false).rawQuery("select count(*) from uu_downloadInfo", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
	}

	/** 给成员打过的电话记在通话记录里，按开始时间新的在前列出，时间读回到毫秒 */
	@Test
	public void callRecordsNewestFirst() {
		PhoneInfoDAOImpl dao = new PhoneInfoDAOImpl();
		// Start times are out of order and carry millisecond parts 123, 456 and 789, so the test
		// checks both the newest-first sort and that milliseconds survive storage.
		long[] starts = { 1380000000123L, 1390000000456L, 1370000000789L };
		for (int i = 0; i < starts.length; i++) {
			PhoneInfo call = new PhoneInfo();
			call.setSelfuid(UID);
			call.setUid(2001 + i);
			call.setTelephonenum("1380000000" + i);
			call.setBegintime(new Date(starts[i]));
			dao.insertPhoneInfo(call);
		}
		// A call logged by uid 9 with no other fields set must not show up among UID's calls.
		PhoneInfo other = new PhoneInfo();
		other.setSelfuid(9);
		dao.insertPhoneInfo(other);

		List<PhoneInfo> calls = dao.findPhoneInfo(UID);
		assertEquals(3, calls.size());
		// The newest start is starts[1], stored with uid 2002; the oldest, starts[2], belongs to
		// 2003 and comes last.
		assertEquals(2002, calls.get(0).getUid());
		assertEquals(new Date(starts[1]), calls.get(0).getBegintime());
		assertEquals(2003, calls.get(2).getUid());
		assertTrue(dao.deletePhoneInfoById(calls.get(0).getId()));
		// With 2002's row deleted by its generated id, 2001 (start 1380000000123) becomes the
		// newest.
		assertEquals(2001, dao.findPhoneInfo(UID).get(0).getUid());
	}

	/** 相册再次存入同一张图时只更新这一行，别人的相册不变 */
	@Test
	public void savingAnAlbumAgainKeepsOtherAlbums() {
		AlbumDAOImpl albums = new AlbumDAOImpl();
		// UID's album begins with image a at nav_cnt 1, and uid 9's with image b at nav_cnt 2.
		albums.insertAlbum(Arrays.asList(image(UID, "a", 1), image(9, "b", 2)));
		// Saving image a for UID again with nav_cnt 5 is expected to update that row, leaving uid
		// 9's single row, URL and count unchanged.
		albums.insertAlbum(Arrays.asList(image(UID, "a", 5)));
		assertEquals(5, albums.findAlbum(UID).get(0).getNav_cnt());
		List<Image> other = albums.findAlbum(9);
		assertEquals(1, other.size());
		assertEquals("b-160", other.get(0).getUrl_160());
		assertEquals(2, other.get(0).getNav_cnt());
	}

	/**
	 * Builds an Image whose URLs and file_dna come from name, e.g. name a gives a-160, a-480 and
	 * file_dna a.
	 */
	private static Image image(long uid, String name, int navCnt) {
		Image i = new Image();
		i.setUid(uid);
		i.setUrl_160(name + "-160");
		i.setUrl_480(name + "-480");
		i.setFile_dna(name);
		i.setNav_cnt(navCnt);
		return i;
	}
}
