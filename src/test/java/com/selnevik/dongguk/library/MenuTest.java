/*
 * Tests MenuMenuActivity against menu.txt on the local server: all restaurants' rows, one
 * restaurant picked through the "name" extra, a refresh after the file changes, the error toast
 * when requests fail, and what a tapped row starts. Every test begins from the file that write
 * lays down before it.
 */
package com.selnevik.dongguk.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	@Before
	public void menu() throws Exception
	{
		// Besides starting the server once per JVM, this points the proxy back at it, which undoes
		// a Stub.down from an earlier test.
		Stub.start(null);
		write("제육덮밥");
	}

	/** 상록원 has a dinner dish, in slot 5 of 8; the others have lunch alone, some slots empty. */
	static void write(String dinner) throws Exception
	{
		// 상록원 gets eight slots, with dishes in slots 1, 3 and 5. The tests expect those rows
		// marked lunch, lunch and dinner while slot 5 holds a dish, and unmarked once it is "-".
		Stub.write("menu.txt",
			"상록원\t김치찌개\t3500", "상록원\t-", "상록원\t돈까스\t4000", "상록원\t-",
			"상록원\t" + dinner + "\t3800", "상록원\t-", "상록원\t-", "상록원\t-",
			"그루터기\t-", "그루터기\t비빔밥\t3000", "그루터기\t-", "그루터기\t-",
			"그루터기\t-", "그루터기\t-", "그루터기\t-", "그루터기\t-",
			"아리수\t우동\t2500", "아리수\t-", "아리수\t-", "아리수\t-", "아리수\t-", "아리수\t-",
			"하늘아래\t-", "하늘아래\t-", "하늘아래\t된장찌개\t4500", "하늘아래\t-", "하늘아래\t-", "하늘아래\t-");
	}

	@Test
	public void listsEachRestaurantsDishesAndRefreshShowsNewOnes() throws Exception
	{
		MenuMenuActivity screen = Stub.open(MenuMenuActivity.class, null);
		assertEquals(Arrays.asList(
			"[상록원-중식] 김치찌개 / (3500원)",
			"[상록원-중식] 돈까스 / (4000원)",
			"[상록원-석식] 제육덮밥 / (3800원)",
			"[그루터기] 비빔밥 / (3000원)",
			"[아리수] 우동 / (2500원)",
			"[하늘아래] 된장찌개 / (4500원)"), Stub.rows(screen));

		write("-");
		// The server reads menu.txt again on every request, so the refresh sees the rewritten
		// file.
		Stub.refresh(screen);
		List<String> lunch = Arrays.asList(
			"[상록원] 김치찌개 / (3500원)",
			"[상록원] 돈까스 / (4000원)",
			"[그루터기] 비빔밥 / (3000원)",
			"[아리수] 우동 / (2500원)",
			"[하늘아래] 된장찌개 / (4500원)");
		assertEquals(lunch, Stub.rows(screen));
		// While a refresh loads, the list keeps the rows it shows.
		assertEquals(lunch, Stub.rowsWhileRefreshing(screen));
	}

	@Test
	public void aNameListsOnlyItsRestaurant() throws Exception
	{
		assertEquals(Arrays.asList("[그루터기] 비빔밥 / (3000원)"), Stub.rows(Stub.open(MenuMenuActivity.class, "그루터기")));
	}

	@Test
	public void withTheServerDownAnErrorToastShows() throws Exception
	{
		Stub.down();
		assertEquals(0, Stub.open(MenuMenuActivity.class, null).getListAdapter().getCount());
		assertEquals("IO 에러", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingADishAsksTheGuideAppOrOffersItsMarketPage() throws Exception
	{
		MenuMenuActivity screen = Stub.open(MenuMenuActivity.class, null);
		// Position 4 is 아리수's only row, the fifth one in the list asserted above.
		shadowOf(screen.getListView()).performItemClick(4);
		Intent guide = shadowOf(screen).getNextStartedActivity();
		assertEquals("dgu.guide.action.ViewDetailInfo", guide.getAction());
		assertEquals("아리수", guide.getStringExtra("name"));

		// No installed app takes the intent: the confirm dialog offers the guide app's market page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(screen.getListView()).performItemClick(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("동국대 증강현실 어플을 다운로드 하시겠습니까?", shadowOf(confirm).getMessage());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers button clicks through a handler message, so the main looper must
		// run before the started intent can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://market.android.com/details?id=dgu.guide", shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
