/*
 * Drives MainActivity under Robolectric and checks four things: the four rows it lists, the screen
 * each row opens, the about dialog's mail and market buttons, and that with no network the rows
 * still appear beside a warning toast. The tests read the intents the activity started instead of
 * running the next screens, and they find dialog buttons by their text.
 */
package com.selnevik.dongguk.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Each entry is a row's top and bottom text joined with " / ", as Stub.rows builds it; the
	 * order gives the list position that the click test relies on.
	 */
	static final List<String> ROWS = Arrays.asList(
		"공지 사항 / 도서관 최근 공지 사항을 봅니다",
		"도서 검색 / 도서관의 책을 검색합니다",
		"도서관 좌석 보기 / 중앙, 별관, 만해관 도서관의 좌석을 봅니다",
		"식단 확인 / 식당별 오늘의 식단을 확인합니다");

	@Test
	public void launchShowsFourRowsAndEachOpensItsScreen()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(ROWS, Stub.rows(main));
		Class<?>[] screens = {NoticeMenuActivity.class, SearchInputActivity.class, SeatMenuActivity.class, MenuMenuActivity.class};
		for (int i = 0; i < screens.length; i++)
		{
			// Each click starts one activity, and getNextStartedActivity takes it off
			// Robolectric's queue, so the next pass reads only the next row's intent.
			shadowOf(main.getListView()).performItemClick(i);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aboutDialogSendsMailAndSearchesTheMarket() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// onCreateOptionsMenu fills the RoboMenu first, so findItem can find the item whose id is
		// 1; the next lines expect that item to show the about dialog.
		main.onOptionsItemSelected(menu.findItem(1));
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(true, about.isShowing());

		// The only mail app takes the standard plain text type.
		ComponentName mailer = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter plainText = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		plainText.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(mailer);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(mailer, plainText);
		// With activity checking on, starting an intent that no installed activity resolves
		// throws. The mail button therefore passes only if its intent matches the registered plain
		// text send filter, and checking is turned off again before the market button.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		button(about.getWindow().getDecorView(), "이메일 보내기").performClick();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"developer@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		button(about.getWindow().getDecorView(), "다른 앱 보기").performClick();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:exampledev", market.getDataString());
	}

	@Test
	public void withoutNetworkTheRowsStayAndAToastWarns()
	{
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without a mobile network, with wifi off.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
			NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(ROWS, Stub.rows(main));
		assertEquals("인터넷에 연결할수 없습니다.\n서비스를 이용하실 수 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Searches depth-first from view for a Button whose whole text equals text, and returns the
	 * first match in child order, or null when there is none.
	 */
	static Button button(View view, String text)
	{
		if (view instanceof Button && text.equals(((Button) view).getText().toString()))
		{
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			Button found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
