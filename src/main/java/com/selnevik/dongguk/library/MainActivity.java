/*
 * Shows the app's main menu as a four-row list and starts the activity for the tapped row:
 * notices, book search, library seats or cafeteria menus. At creation it also checks mobile and
 * Wi-Fi state and shows a toast when neither is connected. The single options-menu item opens an
 * about dialog built entirely in code. The dialog's two buttons hand off to an email app or a
 * market search through implicit intents.
 */
package com.selnevik.dongguk.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MainActivity extends ListActivity 
{
	String Mode;
/* 메인폼 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The order of these entries must match the cases in onListItemClick: index 0 opens
		// notices, 1 search, 2 seats and 3 menus.
		final ArrayList<MainLineType> orders = new ArrayList<MainLineType>();

		// 인터넷 연결 체크
		ConnectivityManager manager = (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile  = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		orders.add(new MainLineType("공지 사항","도서관 최근 공지 사항을 봅니다"));
		orders.add(new MainLineType("도서 검색","도서관의 책을 검색합니다"));
		orders.add(new MainLineType("도서관 좌석 보기","중앙, 별관, 만해관 도서관의 좌석을 봅니다"));
		orders.add(new MainLineType("식단 확인","식당별 오늘의 식단을 확인합니다"));
		
		// The adapter keeps a reference to orders and renders each entry through R.layout.row.
		MainLineAdapter l_adapter = new MainLineAdapter(this, R.layout.row , orders);
		setListAdapter(l_adapter);
		
		// 모바일 망이 없는 기기에서는 getNetworkInfo가 null을 돌려준다
		if((mobile == null || !mobile.isConnected()) && (wifi == null || !wifi.isConnected()))
		{
			// This only warns: the list is still shown and every entry still opens its activity.
			Toast.makeText(this, "인터넷에 연결할수 없습니다.\n서비스를 이용하실 수 없습니다.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Renders one MainLineType per row, with Content in the toptext view and State in the
	 * bottomtext view.
	 */
	private class MainLineAdapter extends ArrayAdapter<MainLineType> 
	{
		private ArrayList<MainLineType> items;

		public MainLineAdapter(Context context, int textViewResourceId, ArrayList<MainLineType> items) 
		{
			super(context, textViewResourceId, items);
			// Holds the same list given to super, so getView reads the same entries ArrayAdapter
			// counts.
			this.items = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row view is reused when the list supplies one; a new row is inflated only
			// when convertView is null.
			View v = convertView;
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row, null);
			}
			MainLineType p = items.get(position);
			if (p != null) 
			{
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView bt = (TextView) v.findViewById(R.id.bottomtext);
				// The null checks skip a text view that the row layout does not contain.
				if (tt != null)  tt.setText(p.getContent());
				if (bt != null)  bt.setText(p.getState());
			}
			return v;
		}
	}
	
	/**
	 * Builds an ACTION_SEND intent with a text/plain body, one recipient, a fixed subject prefix
	 * and an empty body. If no installed app handles it, startActivity throws
	 * ActivityNotFoundException.
	 */
	private void sendEmailActivity(final Context context, String email)
	{
		/* Fire Implicit Intent to send the Email Message */
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		emailIntent.setType("text/plain");
		// EXTRA_EMAIL takes a String array, even for a single address.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Dongguk Library App] ");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		context.startActivity(emailIntent);
	}
	/* @param context : 버튼을 만들 컨텍스트
	* @return LinearLayout
	*/
	private LinearLayout getButtons(Context context)
	{
		// A LinearLayout is horizontal by default, so the two buttons sit side by side.
		LinearLayout ll = new LinearLayout(context);
		Button button = new Button(context);
		button.setText("이메일 보내기");
		button.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{  
				sendEmailActivity(context, "developer@mail.example");
			}
		});
		ll.addView(button, new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		button = new Button(context);
		button.setText("다른 앱 보기");
		button.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The market scheme opens a publisher search in an installed store app that
				// handles such URIs.
				Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("market://search?q=pub:exampledev"));
				context.startActivity(intent);
			}
		});
		ll.addView(button, new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		return ll;
	}
	/**
	 * Builds a new, unshown dialog on each call; the caller must call show(). Its content is a
	 * ScrollView around a vertical LinearLayout, so long text can scroll.
	 */
	public Dialog getAboutDialog (Context context)
	{
		ScrollView sv = new ScrollView(context);
		LinearLayout ll = new LinearLayout(context);
		// A ScrollView takes only one direct child, so every text view and the button row go into
		// ll.
		sv.addView(ll);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Application Information");
		builder.setView(sv);
		// With a null listener, the positive button only dismisses the dialog.
		builder.setPositiveButton("닫기", null);
		
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(10, 10, 10, 10);
		
		TextView tv = new TextView(context);
		tv.setText("Dongguk Library Application v2.2.1");
		ll.addView(tv);
		tv = new TextView(context);
		tv.setText("홍길동");
		tv.setPadding(0, 10, 0, 0);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(18);
		ll.addView(tv);
		tv = new TextView(context);
		String msg1 = "developer@mail.example\n"
		+ "http://www.cyworld.com/exampledev (Cyworld blog)\n"
		+ "http://exampledev.example (제작중)\n"
		+ "@exampledev (Twitter) \n\n"
		+ "버그 및 건의사항 언제든지 메일 주세요 :)";
		tv.setText(msg1);
		tv.setPadding(0, 0, 0, 4);
		// Turns the web and email addresses in msg1 into tappable links; phone and map detection
		// are enabled too.
		tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
		| Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
		ll.addView(tv);
		// The button row is added last, below all the text.
		ll.addView(getButtons(context));
		
		return builder.create();
	}

	/**
	 * Position is the index into the list built in onCreate. A position outside 0–3 falls through
	 * the switch and does nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		switch( position ){
			case 0:
			{
				Intent a = new Intent(this,NoticeMenuActivity.class);
		    	startActivity(a);
				break;
			}
			case 1:
			{
				Intent a = new Intent(this,SearchInputActivity.class);
	    		startActivity(a);
	    		break;
			}
			case 2:
			{
				Intent a = new Intent(this,SeatMenuActivity.class);
	    		startActivity(a);
	    		break;
			}
			case 3:
			{
				Intent a = new Intent(this,MenuMenuActivity.class);
	    		startActivity(a);
	    		break;
			}
    	}
	}

	@Override
  public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item id is never checked: onOptionsItemSelected opens the about dialog for any
		// item added here.
		menu.add(0, Menu.FIRST, 0, "Application Information")
		.setIcon(android.R.drawable.ic_menu_help);
		// Returning true makes the menu appear.
		return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
      // A fresh dialog is built on every selection, whichever item was chosen.
      getAboutDialog(this).show();
  		return true;
  }
}
