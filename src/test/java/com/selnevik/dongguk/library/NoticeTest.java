/*
 * Tests NoticeMenuActivity on twelve notices served from notices.txt: the list's size, order and
 * row text, the intent a tapped row starts, the address NoticeMapActivity loads, and the list when
 * requests fail.
 */
package com.selnevik.dongguk.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest
{
	@Before
	public void notices() throws Exception
	{
		Stub.start(null);
		// Twelve notices, numbered 1 to 12 out of order; the list shows the ten newest.
		List<String> lines = new ArrayList<>();
		// The numbers are shuffled so that only a newest-first sort can produce the order 12, 11,
		// and so on down to 3.
		for (int n : new int[] {3, 12, 1, 7, 2, 9, 4, 11, 5, 10, 6, 8})
		{
			// Fields are number, author, date, views as 100 + n, title and body. Notice 11's
			// parentheses come back as character references, so row 1 checks that they are
			// decoded.
			lines.add(n + "\t작성자" + n + "\t2026-12-" + (10 + n) + "\t" + (100 + n) + "\t"
				+ (n == 11 ? "방학 개관 (변경) 안내" : "공지 " + n) + "\t본문 " + n);
		}
		Stub.write("notices.txt", lines.toArray(new String[0]));
	}

	@Test
	public void listsTheTenNewestAndOpensTheTappedNotice() throws Exception
	{
		NoticeMenuActivity screen = Stub.open(NoticeMenuActivity.class, null);
		List<String> rows = Stub.rows(screen);
		assertEquals(10, rows.size());
		assertEquals("공지 12 / 작성자 : 작성자12, 작성일 : 2026-12-22, 조회수 : 112", rows.get(0));
		assertEquals("방학 개관 (변경) 안내 / 작성자 : 작성자11, 작성일 : 2026-12-21, 조회수 : 111", rows.get(1));
		assertEquals("공지 3 / 작성자 : 작성자3, 작성일 : 2026-12-13, 조회수 : 103", rows.get(9));

		// Position 2 is notice 10, the third newest.
		shadowOf(screen.getListView()).performItemClick(2);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(NoticeMapActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("10", open.getStringExtra("number"));
		String url = Stub.loaded(NoticeMapActivity.class, open);
		assertTrue(url, url.startsWith("http://lib.dongguk.edu/jsp/homepage/bbs/GBUserController.jsp?") && url.contains("bbsId=4"));
		// The page is fetched through the same proxy properties, so it comes from the local
		// server.
		String page = Stub.get(url, Charset.forName("EUC-KR"));
		assertTrue(page, page.contains("공지 10") && page.contains("본문 10"));
	}

	@Test
	public void withTheServerDownAnErrorToastShowsAndTheListStillComes() throws Exception
	{
		Stub.down();
		NoticeMenuActivity screen = Stub.open(NoticeMenuActivity.class, null);
		assertEquals("IO 에러", ShadowToast.getTextOfLatestToast());
		// The assertion expects ten rows even though no page could be read.
		assertEquals(10, screen.getListAdapter().getCount());
	}
}
