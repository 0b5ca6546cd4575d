/*
 * Tests SeatMenuActivity on seven rooms served from seats.txt: their counts, the counts after a
 * refresh, rooms picked by the "name" extra, the map each row opens, and zero counts when requests
 * fail. write and row compute the same numbers, one for the server's file and the other for the
 * expected text.
 */
package com.selnevik.dongguk.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeatTest
{
	/**
	 * The order matters: the server puts the first four rooms on one page and the rest on another,
	 * and the tests expect rows and map numbers in this order.
	 */
	static final String[] ROOMS = {"1 열람실 A", "1 열람실 B", "2 열람실 A", "2 열람실 B", "만해관", "별관 1 열람실", "노트북 열람실"};

	@Before
	public void seats() throws Exception
	{
		Stub.start(null);
		write(0);
	}

	/** Room i gets 100 + 10 i + more seats, 5 i of them used. */
	static void write(int more) throws Exception
	{
		String[] lines = new String[7];
		for (int i = 0; i < 7; i++)
		{
			// For i = 2 and more = 3 the line reads a total of 123 with 10 used.
			lines[i] = ROOMS[i] + "\t" + (100 + 10 * i + more) + "\t" + 5 * i;
		}
		Stub.write("seats.txt", lines);
	}

	static String row(int i, int more)
	{
		// Free seats are the total less the used ones: i = 2 with more = 0 gives 120, 10 and 110.
		int total = 100 + 10 * i + more;
		return ROOMS[i] + " / 전체 좌석 : " + total + ", 사용 좌석 : " + 5 * i + ", 남은 좌석 : " + (total - 5 * i);
	}

	static List<String> all(int more)
	{
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 7; i++)
		{
			rows.add(row(i, more));
		}
		return rows;
	}

	static String tap(SeatMenuActivity screen, int position) throws Exception
	{
		shadowOf(screen.getListView()).performItemClick(position);
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(SeatMapActivity.class.getName(), map.getComponent().getClassName());
		return map.getStringExtra("img_url");
	}

	@Test
	public void listsTheSevenRoomsAndRefreshShowsNewCounts() throws Exception
	{
		SeatMenuActivity screen = Stub.open(SeatMenuActivity.class, null);
		assertEquals(all(0), Stub.rows(screen));

		write(3);
		Stub.refresh(screen);
		assertEquals(all(3), Stub.rows(screen));
		// While a refresh loads, the list keeps the rows it shows.
		assertEquals(all(3), Stub.rowsWhileRefreshing(screen));
	}

	@Test
	public void aNameListsItsRooms() throws Exception
	{
		// 중앙도서관 lists the four numbered rooms and the laptop room at index 6, but not the rooms at
		// indices 4 and 5.
		assertEquals(Arrays.asList(row(0, 0), row(1, 0), row(2, 0), row(3, 0), row(6, 0)), Stub.rows(Stub.open(SeatMenuActivity.class, "중앙도서관")));
		assertEquals(Collections.singletonList(row(4, 0)), Stub.rows(Stub.open(SeatMenuActivity.class, "만해관")));
	}

	@Test
	public void eachRoomOpensItsOwnMap() throws Exception
	{
		SeatMenuActivity screen = Stub.open(SeatMenuActivity.class, null);
		for (int i = 0; i < 7; i++)
		{
			String url = tap(screen, i);
			assertEquals("file:///android_asset/inner_seat_" + (i + 1) + ".html", url);
			// The map is in the resource package, and names its room.
			String page = new String(screen.getAssets().open(url.substring(22)).readAllBytes(), "UTF-8");
			assertEquals(true, page.contains(ROOMS[i]));
		}
		assertEquals("file:///android_asset/inner_seat_7.html", tap(Stub.open(SeatMenuActivity.class, "노트북열람실"), 0));
		// Position 4 of the 중앙도서관 list is the laptop room, so the map follows the room rather than
		// the row's position.
		assertEquals("file:///android_asset/inner_seat_7.html", tap(Stub.open(SeatMenuActivity.class, "중앙도서관"), 4));

		Intent map = new Intent().putExtra("img_url", "file:///android_asset/inner_seat_5.html");
		assertEquals("file:///android_asset/inner_seat_5.html", Stub.loaded(SeatMapActivity.class, map));
	}

	@Test
	public void withTheServersDownAnErrorToastShowsAndCountsAreZero() throws Exception
	{
		Stub.down();
		SeatMenuActivity screen = Stub.open(SeatMenuActivity.class, "만해관");
		assertEquals("IO 에러", ShadowToast.getTextOfLatestToast());
		// Only the requested room remains, with every count at zero.
		assertEquals(Collections.singletonList("만해관 / 전체 좌석 : 0, 사용 좌석 : 0, 남은 좌석 : 0"), Stub.rows(screen));
	}
}
