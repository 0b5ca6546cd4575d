/*
 * Downloads a dining menu page on a worker thread and parses it line by line into four fixed-size
 * tables of item names and price text, then builds list rows from those tables on the UI thread.
 * fnProgressShow starts the work behind a progress dialog and ends by sending
 * PROGRESS_MEG_LOAD_SUCCESS to myGUIUpdateHandler. That handler fills orders and checknum side by
 * side and installs a MenuLineAdapter over orders. The "name" extra read at creation, kept in
 * Mode, selects one hall, or all four halls for any other value. A tapped row's position indexes
 * checknum to pick the hall passed to a detail screen, and the options menu reruns the whole load.
 */
package com.selnevik.dongguk.library;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class MenuMenuActivity extends ListActivity {
	protected static final int PROGRESS_MEG_LOAD_FAIL = -1;
	/**
	 * The worker sends this code after parsing even when the read ended in a caught URL or I/O
	 * error, so the handler then builds rows from whatever the tables hold at that point.
	 */
	protected static final int PROGRESS_MEG_LOAD_SUCCESS = 1;
	/**
	 * Created by fnProgressShow on each load and dismissed by the worker thread when it finishes
	 * or fails.
	 */
	private ProgressDialog z_objProgress = null;

	private Intent parent = null;
	/**
	 * Stays empty unless the launching intent has a "name" extra; any value other than the four
	 * hall strings, empty included, makes the handler list all four halls.
	 */
	String Mode = "";
	/**
	 * Rows for the list, rebuilt on every load; the adapter keeps a reference to this exact list
	 * object.
	 */
	ArrayList<MenuLineType> orders = new ArrayList<MenuLineType>();
	/**
	 * Counts header lines matched so far: values 1 to 4 pick which dining table receives slots,
	 * and reaching 5 stops the read loop.
	 */
	int current_dining;
	
	/**
	 * Each row is {item name, price text}; tables 1 and 2 have 8 rows and tables 3 and 4 have 6,
	 * with the upper half of each table treated as the second sitting when it holds any item.
	 */
	String dining1[][] = new String[8][2];
	String dining2[][] = new String[8][2];
	String dining3[][] = new String[6][2];
	String dining4[][] = new String[6][2];
	
	/**
	 * Next row to fill in the current table; reset to 0 at every header and advanced once per
	 * parsed slot.
	 */
	int current;
	
	/**
	 * Hall label for each list row, written at the same index as the row's position in orders, so
	 * onListItemClick can use the click position directly.
	 */
	String[] checknum = new String[38];
	/**
	 * Per table, whether the second half holds a real item; only indices 0 to 3 are set, and they
	 * choose between split and single labels.
	 */
	boolean[] checkTwo = new boolean[5];
	
	
	URL url = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 원래 씬 연결
		setContentView(R.layout.menu_main);
				
		parent = getIntent();
		
		if (parent.hasExtra("name")) {
			Mode = parent.getStringExtra("name");
		}

		// 쓰레드 호출해서 파싱
		fnProgressShow();
		
	}

	/**
	 * Shows an indeterminate, non-cancelable spinner and runs the download and parse on a new
	 * thread; each call, Refresh included, resets the tables and flags and parses again from
	 * scratch.
	 */
	public void fnProgressShow() {
		
		z_objProgress = ProgressDialog.show(MenuMenuActivity.this,
				"Please wait...", "읽어 오는중...", true);

		new Thread() {
			public void run() {

				int i = 0;
				
				
				// Every cell starts as "", because the handler calls equals on each cell and would
				// throw on a null from a slot the page never filled; an empty cell is then skipped
				// when rows are built.
				for ( i=0; i< 8; i++)
				{
					dining1[i][0] = "";
					dining1[i][1] = "";
				}
				
				for ( i=0; i< 8; i++)
				{
					dining2[i][0] = "";
					dining2[i][1] = "";
				}
				
				for ( i=0; i< 6; i++)
				{
					dining3[i][0] = "";
					dining3[i][1] = "";
				}
				
				for ( i=0; i< 6; i++)
				{
					dining4[i][0] = "";
					dining4[i][1] = "";
				}
				
				for ( i=0; i< 5; i++)
				{
					checknum[i] = "";
				}
				
				// Cleared so a refresh decides split labels from the new page only, not from flags
				// set by an earlier load.
				for ( i=0; i< 5; i++)
				{
					checkTwo[i] = false;
				}
				
				
				try {
					// A new list, so a refresh replaces the rows instead of appending to them, and
					// the adapter on screen keeps its rows until the handler sets one for this list.
					// checknum is refilled from index 0 in the same order.
					orders = new ArrayList<MenuLineType>();

					current_dining = 0;

					try {

						url = new URL(
								"http://dgucoop.dongguk.ac.kr/dining/menu.php");
						
						HttpURLConnection conn = 
		                     (HttpURLConnection) url.openConnection();
						//============ euc-kr 타입을 읽기 위하여 재정의
						InputStream inputStream    = conn.getInputStream();
						InputStreamReader oInputStreamReader  = 
								new InputStreamReader(inputStream,"euc-kr");
						BufferedReader br = new BufferedReader(oInputStreamReader);


						String buf;

						// Reads until the fifth header line is matched or the stream ends; lines
						// that fit neither test below are only logged.
						while (current_dining != 5) {
							buf = br.readLine();
							if (buf == null) {
								break;
							}
							Log.d("!!",buf);
							
							// 100자가 넘는 데이터는 태그 파싱
							if (buf.length() > 100) {
								StringTokenizer token = new StringTokenizer(buf,"<>");
								
								// A long line with fewer than two tokens makes nextToken throw
								// NoSuchElementException, which only the outer catch handles: the
								// dialog closes and no rows are posted.
								token.nextToken();
								String temp = token.nextToken();
								if (temp.equals("td valign=\"bottom\" style=\"padding:0 0 3px 0;\"")) {
									current_dining++;
									current = 0;
								}
							}
							
							// 사이에 데이터는 내부 파싱
							else if (buf.length() == 58) {
								if (buf
										.substring(9, 57)
										.equals(
												"table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"")) {

									br.readLine();
									
									buf = br.readLine();
									StringTokenizer token = new StringTokenizer(buf,"<>");
									
									token.nextToken();
									token.nextToken();
									
									String temp = token.nextToken();
									// "/td" as the third token means the cell closes with no text,
									// so both columns get "no" (skipped when rows are built),
									// current still advances, and continue skips the price lines.
									if (temp.equals("/td")) {
										switch (current_dining) {
										case 1:
											dining1[current][0] = "no";
											dining1[current][1] = "no";
											break;
										case 2:
											dining2[current][0] 	= "no";
											dining2[current][1]  	= "no";
											break;
										case 3:
											dining3[current][0] 	= "no";
											dining3[current][1]  	= "no";
											break;
										case 4:
											dining4[current][0] 	= "no";
											dining4[current][1]  	= "no";
											break;
									}
									current++;
										continue;
									}
									
									// 업데이트
									switch (current_dining) {
									case 1:
										dining1[current][0] = temp;
										break;
									case 2:
										dining2[current][0] = temp;
										break;
									case 3:
										dining3[current][0] = temp;
										break;
									case 4:
										dining4[current][0] = temp;
										break;
									}
									
									// Two lines are skipped before the price line; more slots than
									// a table has rows would throw ArrayIndexOutOfBoundsException,
									// which also ends in the outer catch.
									br.readLine();
									br.readLine();
									
									buf = br.readLine();
									// ')' is added as a delimiter, so the third token is the price
									// text up to the closing parenthesis; appending "원)" restores
									// the cut-off tail, e.g. a token "(3,000" is stored as
									// "(3,000원)".
									StringTokenizer token1 = new StringTokenizer(buf,"<>)");
									
									token1.nextToken();
									token1.nextToken();
									
									temp = token1.nextToken();
									temp = temp + "원)";
									
									// 업데이트
									switch (current_dining) {
									case 1:
										dining1[current++][1] = temp;
										break;
									case 2:
										dining2[current++][1] = temp;
										break;
									case 3:
										dining3[current++][1] = temp;
										break;
									case 4:
										dining4[current++][1] = temp;
										break;

									}
									
								}

							}

							
						}
						br.close();

					} catch (MalformedURLException mue) {
						// Toasts are posted to the UI thread, since this runs on the worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(MenuMenuActivity.this, "MalformedURLException", Toast.LENGTH_SHORT).show();
							}
						});
						mue.printStackTrace();
					} catch (IOException ioe) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(MenuMenuActivity.this, "IO 에러", Toast.LENGTH_SHORT).show();
							}
						});
						ioe.printStackTrace();
					}

					// Reached after a normal end of input and after the two caught errors alike:
					// the dialog closes and the handler is told to build rows from the tables as
					// they stand.
					z_objProgress.dismiss();
					Message message = new Message();
					message.what = PROGRESS_MEG_LOAD_SUCCESS;
					myGUIUpdateHandler.sendMessage(message);

				} catch (Exception e) {
					z_objProgress.dismiss();
				}

			}
		}.start();

	}

	// 파싱이 끝나면 식당별 메뉴를 목록에 표시
	Handler myGUIUpdateHandler = new Handler() {

		// The handler is created with the activity on the main thread, so this code runs there and
		// can set the list adapter.
		public void handleMessage(Message msg) {
			int i,j;
			switch (msg.what) {
			case PROGRESS_MEG_LOAD_SUCCESS:

				// Only the second half is scanned: rows 4 to 7 of the 8-row tables and rows 3 to 5
				// of the 6-row tables; one real item, not "" and not "no", sets that table's flag.
				for ( i=4; i< 8; i++)
				{
					if (!dining1[i][0].equals("") && !dining1[i][0].equals("no"))
					{
						checkTwo[0] = true;
						break;
					}
				}
				
				for ( i=4; i< 8; i++)
				{
					if (!dining2[i][0].equals("") && !dining2[i][0].equals("no"))
					{
						checkTwo[1] = true;
						break;
					}
				}
				
				for ( i=3; i< 6; i++)
				{
					if (!dining3[i][0].equals("") && !dining3[i][0].equals("no"))
					{
						checkTwo[2] = true;
						break;
					}
				}
				
				for ( i=3; i< 6; i++)
				{
					if (!dining4[i][0].equals("") && !dining4[i][0].equals("no"))
					{
						checkTwo[3] = true;
						break;
					}
				}
				
				// With the flag set, rows get one tag for the first half and another for the
				// second half; without it, every filled row gets the plain hall tag. Row order is
				// index order either way, e.g. items in rows 0, 1 and 5 of dining1 give three
				// rows, the third with the second-half tag.
				if (Mode.equals("상록원"))
				{
					j=0;
					if (checkTwo[0])
					{
						for (i=0; i < 4; i++)
						{
							if (!dining1[i][0].equals("") && !dining1[i][0].equals("no")) {
								orders.add(new MenuLineType("[상록원-중식] " + dining1[i][0],
										dining1[i][1]));
								checknum[j++] = "상록원";
							}
						}
						
						for (i=4; i < 8; i++)
						{
							if (!dining1[i][0].equals("") && !dining1[i][0].equals("no")) {
								orders.add(new MenuLineType("[상록원-석식] " + dining1[i][0],
										dining1[i][1]));
								checknum[j++] = "상록원";
							}
						}
						
					}
					else
					{
						for (i=0; i < 8; i++)
						{
							if (!dining1[i][0].equals("") && !dining1[i][0].equals("no")) {
								orders.add(new MenuLineType("[상록원] " + dining1[i][0],
										dining1[i][1]));
								checknum[j++] = "상록원";
							}
						}
					}

					
				}
				else if (Mode.equals("그루터기"))
				{
					j=0;
					if (checkTwo[1])
					{
						for (i=0; i < 4; i++)
						{
							if (!dining2[i][0].equals("") && !dining2[i][0].equals("no")) {
								orders.add(new MenuLineType("[그루터기-중식] " + dining2[i][0],
										dining2[i][1]));
								checknum[j++] = "그루터기";
							}
						}
						
						for (i=4; i < 8; i++)
						{
							if (!dining2[i][0].equals("") && !dining2[i][0].equals("no")) {
								orders.add(new MenuLineType("[그루터기-석식] " + dining2[i][0],
										dining2[i][1]));
								checknum[j++] = "그루터기";
							}
						}
					}
					else
					{
						for (i=0; i < 8; i++)
						{
							if (!dining2[i][0].equals("") && !dining2[i][0].equals("no")) {
								orders.add(new MenuLineType("[그루터기] " + dining2[i][0],
										dining2[i][1]));
								checknum[j++] = "그루터기";
							}
						}
					}

					
				}
				else if (Mode.equals("아리수"))
				{
					j=0;
					if (checkTwo[2])
					{
						for (i=0; i < 3; i++)
						{
							if (!dining3[i][0].equals("") && !dining3[i][0].equals("no")) {
								orders.add(new MenuLineType("[아리수-중식] " + dining3[i][0],
										dining3[i][1]));
								checknum[j++] = "아리수";
							}
						}
						
						for (i=3; i < 6; i++)
						{
							if (!dining3[i][0].equals("") && !dining3[i][0].equals("no")) {
								orders.add(new MenuLineType("[아리수-석식] " + dining3[i][0],
										dining3[i][1]));
								checknum[j++] = "아리수";
							}
						}
					}
					else
					{
						for (i=0; i < 6; i++)
						{
							if (!dining3[i][0].equals("") && !dining3[i][0].equals("no")) {
								orders.add(new MenuLineType("[아리수] " + dining3[i][0],
										dining3[i][1]));
								checknum[j++] = "아리수";
							}
						}
					}

					
				}
				else if (Mode.equals("하늘아래"))
				{
					j=0;
					if (checkTwo[3])
					{
						for (i=0; i < 3; i++)
						{
							if (!dining4[i][0].equals("") && !dining4[i][0].equals("no")) {
								orders.add(new MenuLineType("[하늘아래-중식] " + dining4[i][0],
										dining4[i][1]));
								checknum[j++] = "하늘아래";
							}
						}
						
						for (i=3; i < 6; i++)
						{
							if (!dining4[i][0].equals("") && !dining4[i][0].equals("no")) {
								orders.add(new MenuLineType("[하늘아래-석식] " + dining4[i][0],
										dining4[i][1]));
								checknum[j++] = "하늘아래";
							}
						}
					}
					else
					{
						for (i=0; i < 6; i++)
						{
							if (!dining4[i][0].equals("") && !dining4[i][0].equals("no")) {
								orders.add(new MenuLineType("[하늘아래] " + dining4[i][0],
										dining4[i][1]));
								checknum[j++] = "하늘아래";
							}
						}
					}

					
				}
				else
				{
					// The all-halls branch keeps one counter j across the four tables, so checknum
					// stays aligned with orders after rows from several halls are appended in
					// table order.
					j=0;
					
					if (checkTwo[0])
					{
						for (i=0; i < 4; i++)
						{
							if (!dining1[i][0].equals("") && !dining1[i][0].equals("no")) {
								orders.add(new MenuLineType("[상록원-중식] " + dining1[i][0],
										dining1[i][1]));
								checknum[j++] = "상록원";
							}
						}
						
						for (i=4; i < 8; i++)
						{
							if (!dining1[i][0].equals("") && !dining1[i][0].equals("no")) {
								orders.add(new MenuLineType("[상록원-석식] " + dining1[i][0],
										dining1[i][1]));
								checknum[j++] = "상록원";
							}
						}
						
					}
					else
					{
						for (i=0; i < 8; i++)
						{
							if (!dining1[i][0].equals("") && !dining1[i][0].equals("no")) {
								orders.add(new MenuLineType("[상록원] " + dining1[i][0],
										dining1[i][1]));
								checknum[j++] = "상록원";
							}
						}
					}

					if (checkTwo[1])
					{
						for (i=0; i < 4; i++)
						{
							if (!dining2[i][0].equals("") && !dining2[i][0].equals("no")) {
								orders.add(new MenuLineType("[그루터기-중식] " + dining2[i][0],
										dining2[i][1]));
								checknum[j++] = "그루터기";
							}
						}
						
						for (i=4; i < 8; i++)
						{
							if (!dining2[i][0].equals("") && !dining2[i][0].equals("no")) {
								orders.add(new MenuLineType("[그루터기-석식] " + dining2[i][0],
										dining2[i][1]));
								checknum[j++] = "그루터기";
							}
						}
					}
					else
					{
						for (i=0; i < 8; i++)
						{
							if (!dining2[i][0].equals("") && !dining2[i][0].equals("no")) {
								orders.add(new MenuLineType("[그루터기] " + dining2[i][0],
										dining2[i][1]));
								checknum[j++] = "그루터기";
							}
						}
					}

					if (checkTwo[2])
					{
						for (i=0; i < 3; i++)
						{
							if (!dining3[i][0].equals("") && !dining3[i][0].equals("no")) {
								orders.add(new MenuLineType("[아리수-중식] " + dining3[i][0],
										dining3[i][1]));
								checknum[j++] = "아리수";
							}
						}
						
						for (i=3; i < 6; i++)
						{
							if (!dining3[i][0].equals("") && !dining3[i][0].equals("no")) {
								orders.add(new MenuLineType("[아리수-석식] " + dining3[i][0],
										dining3[i][1]));
								checknum[j++] = "아리수";
							}
						}
					}
					else
					{
						for (i=0; i < 6; i++)
						{
							if (!dining3[i][0].equals("") && !dining3[i][0].equals("no")) {
								orders.add(new MenuLineType("[아리수] " + dining3[i][0],
										dining3[i][1]));
								checknum[j++] = "아리수";
							}
						}
					}

					if (checkTwo[3])
					{
						for (i=0; i < 3; i++)
						{
							if (!dining4[i][0].equals("") && !dining4[i][0].equals("no")) {
								orders.add(new MenuLineType("[하늘아래-중식] " + dining4[i][0],
										dining4[i][1]));
								checknum[j++] = "하늘아래";
							}
						}
						
						for (i=3; i < 6; i++)
						{
							if (!dining4[i][0].equals("") && !dining4[i][0].equals("no")) {
								orders.add(new MenuLineType("[하늘아래-석식] " + dining4[i][0],
										dining4[i][1]));
								checknum[j++] = "하늘아래";
							}
						}
					}
					else
					{
						for (i=0; i < 6; i++)
						{
							if (!dining4[i][0].equals("") && !dining4[i][0].equals("no")) {
								orders.add(new MenuLineType("[하늘아래] " + dining4[i][0],
										dining4[i][1]));
								checknum[j++] = "하늘아래";
							}
						}
					}
					
					
				}
				// A new adapter is made over the orders list built for this load; setListAdapter
				// replaces whatever rows were shown before.
				MenuLineAdapter l_adapter = new MenuLineAdapter(
						MenuMenuActivity.this, R.layout.row, orders);
				setListAdapter(l_adapter);
				
				break;

			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Builds each list row from the row layout, reusing convertView when the list passes one, and
	 * fills the top and bottom text views from the row's MenuLineType.
	 */
	private class MenuLineAdapter extends ArrayAdapter<MenuLineType> {

		private ArrayList<MenuLineType> items;

		public MenuLineAdapter(Context context, int textViewResourceId,
				ArrayList<MenuLineType> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row, null); // row.xml호출
			}

			MenuLineType p = items.get(position);

			// Either text view is skipped if the inflated layout lacks its id.
			if (p != null) {
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView bt = (TextView) v.findViewById(R.id.bottomtext);
				if (tt != null) {
					tt.setText(p.getContent());
				}
				if (bt != null) {
					bt.setText(p.getState());
				}

			}
			return v;
		}
	}
	
	/**
	 * Adds a single "Refresh" item with id Menu.FIRST.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
			menu.add(0,Menu.FIRST,0, "Refresh").setIcon(
				android.R.drawable.ic_menu_help);
		return true;
	}
	
	/**
	 * The item id is not checked, so any selected option item reloads the page and the list.
	 */
	public boolean onOptionsItemSelected (MenuItem item) {
		fnProgressShow();
		return true;
		
	}
	
	/**
	 * Sends the hall label stored at the tapped position with the custom action; when no installed
	 * activity handles that action, startActivity throws and the catch offers to open an app
	 * market page instead.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			Intent myIntent = new Intent("dgu.guide.action.ViewDetailInfo");
			myIntent.putExtra("name", checknum[position]);
			startActivity(myIntent);
		}

		catch (Exception ex) {
			new AlertDialog.Builder(MenuMenuActivity.this).setTitle("확인")
					.setMessage("동국대 증강현실 어플을 다운로드 하시겠습니까?")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									Intent intent_iobi = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://market.android.com/details?id=dgu.guide"));

									startActivity(intent_iobi);
								}
							}).setNegativeButton(
							android.R.string.cancel, null).setCancelable(
							true).create().show();
		}
	}
}
