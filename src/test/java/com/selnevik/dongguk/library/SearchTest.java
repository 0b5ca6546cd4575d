/*
 * Tests the search form and SearchMenuActivity against four books in books.txt: an empty form,
 * front and exact title matching, the record a tapped row opens, and failure. search fills the
 * form, checks the intent the form starts and builds the results screen from that intent, so each
 * test passes through the form as a user would.
 */
package com.selnevik.dongguk.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
	@Before
	public void catalogue() throws Exception
	{
		Stub.start(null);
		// Only books 101 and 103 have titles that start with "자바"; 104 holds the word later in its
		// title and must not match a front search.
		Stub.write("books.txt",
			"CAT000000101\t자바 프로그래밍 입문\t김철수\t한빛미디어\t2009",
			"CAT000000102\t데이터베이스 개론\t박민수\t생능출판사\t2011",
			"CAT000000103\t자바의 정석\t남궁성\t도우출판\t2010",
			"CAT000000104\t프로그래밍 자바 연습\t이영희\t정보문화사\t2008");
	}

	/** Fills the form, presses its button and opens what it starts. */
	static SearchMenuActivity search(String text, int button)
	{
		// button is a RadioButton resource id. The started intent must carry it as a decimal
		// string in "radio", and carry the text unchanged in "text".
		SearchInputActivity form = Robolectric.buildActivity(SearchInputActivity.class).setup().get();
		((EditText) form.findViewById(R.id.search_text)).setText(text);
		((RadioButton) form.findViewById(button)).setChecked(true);
		form.findViewById(R.id.Button01).performClick();
		Intent results = shadowOf(form).getNextStartedActivity();
		assertEquals(SearchMenuActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(text, results.getStringExtra("text"));
		assertEquals(String.valueOf(button), results.getStringExtra("radio"));
		return Robolectric.buildActivity(SearchMenuActivity.class, results).setup().get();
	}

	@Test
	public void anEmptyFormStartsNothing()
	{
		SearchInputActivity form = Robolectric.buildActivity(SearchInputActivity.class).setup().get();
		// RadioButton01, the front match, is checked before the user touches anything.
		assertEquals(R.id.RadioButton01, ((android.widget.RadioGroup) form.findViewById(R.id.RadioGroup01)).getCheckedRadioButtonId());
		form.findViewById(R.id.Button01).performClick();
		assertEquals("검색 단어를 입력해 주세요!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void frontMatchListsTheTitlesThatStartWithTheWordAndOpensTheTappedRecord() throws Exception
	{
		SearchMenuActivity results = search("자바", R.id.RadioButton01);
		// With null as before, await returns as soon as any adapter is set, empty or not.
		Stub.await(results, null);
		assertEquals(Arrays.asList(
			"자바 프로그래밍 입문 / 저자 : 김철수, 출판사 : 한빛미디어, 발행년 : 2009",
			"자바의 정석 / 저자 : 남궁성, 출판사 : 도우출판, 발행년 : 2010"), Stub.rows(results));

		// Row 1 is the second match, so the intent's number is that book's control number.
		shadowOf(results.getListView()).performItemClick(1);
		Intent open = shadowOf(results).getNextStartedActivity();
		assertEquals(SearchMapActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("CAT000000103", open.getStringExtra("number"));
		String url = Stub.loaded(SearchMapActivity.class, open);
		assertTrue(url, url.startsWith("http://lib.dongguk.edu/"));
		String page = Stub.get(url, Charset.forName("EUC-KR"));
		assertTrue(page, page.contains("자바의 정석") && page.contains("남궁성"));
	}

	@Test
	public void exactMatchListsOnlyTheWholeTitle() throws Exception
	{
		SearchMenuActivity results = search("자바의 정석", R.id.RadioButton02);
		Stub.await(results, null);
		assertEquals(Collections.singletonList("자바의 정석 / 저자 : 남궁성, 출판사 : 도우출판, 발행년 : 2010"), Stub.rows(results));

		// An exact search for a word that is only the start of a title must give an adapter with
		// no rows, which await still accepts.
		results = search("자바", R.id.RadioButton02);
		Stub.await(results, null);
		assertEquals(0, results.getListAdapter().getCount());
	}

	@Test
	public void withTheServerDownAnErrorToastShows() throws Exception
	{
		Stub.down();
		SearchMenuActivity results = search("자바", R.id.RadioButton01);
		// The failed request is still expected to set an adapter, an empty one, or await would
		// time out.
		Stub.await(results, null);
		assertEquals("IO 에러", ShadowToast.getTextOfLatestToast());
		assertEquals(0, results.getListAdapter().getCount());
	}
}
