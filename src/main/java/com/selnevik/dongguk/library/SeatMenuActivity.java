/*
 * Shows seat occupancy for library reading rooms as a list. onCreate reads an optional "name"
 * extra into Mode and calls fnProgressShow. fnProgressShow shows a progress dialog and, on a
 * worker thread, downloads two pages, pulls pairs of numbers from them into state, and sends
 * PROGRESS_MEG_LOAD_SUCCESS to myGUIUpdateHandler. The handler builds SeatLineType rows from the
 * state rows that Mode selects and sets a new SeatLineAdapter. Tapping a row opens SeatMapActivity
 * with an asset page picked by Mode and position, and the Refresh menu reruns the whole load.
 */
package com.selnevik.dongguk.library;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class SeatMenuActivity extends ListActivity {
	
	private ProgressDialog z_objProgress = null;
	
	private Intent parent = null;
	
	/**
	 * Stays empty when the starting intent has no "name" extra. Any value the handler does not
	 * match, the empty string included, selects the seven-row list.
	 */
	String Mode = "";
	
	// 좌석 현황을 표시하는 Activity 이다.
	protected static final int PROGRESS_MEG_LOAD_SUCCESS = 1;
	protected static final int PROGRESS_MEG_LOAD_FAIL = -1;
	
	ArrayList<SeatLineType> orders = new ArrayList<SeatLineType>();

	int[][] state = new int[7][2];		// dim : current_lib, state(0:all 1:used)

	/**
	 * Index of the next state row to fill. It carries over from the first page into the second, so
	 * the second page's rows start after however many pairs the first page produced.
	 */
	int current_lib = 0;
	
	URL url = null;	
    
	// 처음 실행 시 호출된다.
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seat_main);
        this.parent = getIntent();
        if(this.parent.hasExtra("name"))
        {
        	Mode =  this.parent.getStringExtra("name");
        }
        // The load runs once on creation and again on each Refresh.
        fnProgressShow();
	}
	
	// 열람실 좌석 현황을 읽어오는 함수
	public void fnProgressShow()
	{
		z_objProgress = ProgressDialog.show(this, "Please wait...", "읽어 오는중...", true);
    	
		// Network work runs off the main thread, and results reach the list only through
		// myGUIUpdateHandler.
		new Thread() {
	
			@Override
			public void run() {		// 좌석 현황을 읽어오는 Thread 함수 이다.
				try{
					// Zeroed again on each load, so a room whose numbers are not found shows 0
					// total and 0 used.
					state = new int[7][2];		// dim : current_lib, state(0:all 1:used)
					current_lib = 0;
					// 받아 온 좌석 수 저장해 두는 부분
					// A new list, so the adapter on screen keeps its rows until the handler sets
					// one for this list.
					orders = new ArrayList<SeatLineType>();
					
					// 중앙 도서관
					try{
						url = new URL("http://203.0.113.1/domian5.asp");
						HttpURLConnection http = (HttpURLConnection)url.openConnection();
						InputStream in = http.getInputStream();
						InputStreamReader isr = new InputStreamReader(in);
						BufferedReader br = new BufferedReader(isr);
						while(true) {
							String buf = br.readLine();
							// 읽어 온 문장중 숫자 추출
							if(buf == null)
								break;
							// Splitting on '<' and ';' leaves each count as the token right after
							// the "FONT SIZE=-1>&nbsp" marker token.
							StringTokenizer token = new StringTokenizer(buf, "<;");
							// Counts markers on this line only. A line with a single marker stores
							// a value in state[current_lib][0] without advancing, and the next
							// line's first marker overwrites it.
							int checkcount = 0;
							
							// Example: a line holding "...<FONT SIZE=-1>&nbsp;120<...<FONT
							// SIZE=-1>&nbsp;85<..." yields the tokens "FONT SIZE=-1>&nbsp", "120",
							// ..., "FONT SIZE=-1>&nbsp", "85", so the current row becomes {120,
							// 85}.
							for(int count = 0, total = token.countTokens(); count < total; count++)
							{
								String cnt = token.nextToken();
								if(cnt.equals("FONT SIZE=-1>&nbsp"))
								{
									// Consumes the token after the marker, and the count++ below
									// keeps the loop bound in step with that extra nextToken. A
									// non-numeric token, a marker at the end of the line, or more
									// than seven pairs throws out to the outer catch. That catch
									// dismisses the dialog without sending the message, so the
									// list is not rebuilt.
									state[current_lib][checkcount++] = Integer.parseInt(token.nextToken());
									count++;
								}
								// 총 좌석 수와 사용한 좌석 수 두개의 값만 필요하다.
				              	 if(checkcount >= 2)		// 전체 좌석과 사용한 좌석을 저장
				            		 {
				            		 	// Only the first two values on a line are kept. The break
				            		 	// skips the rest of that line, so one line fills at most
				            		 	// one room.
				            		 	current_lib++;
				            		 	break;
				            		 }
							}
							
							if(buf == null) 
								break;
						}
						br.close();
					} catch (MalformedURLException e) {
						// Toasts are posted to the main thread. After either failure the second
						// page is still read, starting at whatever current_lib reached.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SeatMenuActivity.this, "MalformedURLException", Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					} catch (IOException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SeatMenuActivity.this, "IO 에러", Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
					
					//bk1, 2 열람실
					try{
						url = new URL("http://203.0.113.2/domian.asp");
						HttpURLConnection http = (HttpURLConnection)url.openConnection();
						InputStream in = http.getInputStream();
						InputStreamReader isr = new InputStreamReader(in);
						BufferedReader br = new BufferedReader(isr);
						// Dropped unparsed, so a marker on this page's first line is never
						// counted.
						br.readLine();	// 한라인 읽고 버린다.
						
						while(true) {
							String buf = br.readLine();
							// 읽어 온 문장중 숫자 추출
							if(buf == null)
								break;
							StringTokenizer token = new StringTokenizer(buf, "<;");
							int checkcount = 0;
							
							for(int count = 0, total = token.countTokens(); count < total; count++)
							{
								String cnt = token.nextToken();
								if(cnt.equals("FONT SIZE=-1>&nbsp"))
								{
									state[current_lib][checkcount++] = Integer.parseInt(token.nextToken());
									count++;
								}
								// 총 좌석 수와 사용한 좌석 수 두개의 값만 필요하다.
				              	 if(checkcount >= 2)		// 전체 좌석과 사용한 좌석을 저장
				            		 {
				            		 	current_lib++;
				            		 	break;
				            		 }
							}
							
							if(buf == null) 
								break;
						}
						br.close();
					} catch (MalformedURLException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SeatMenuActivity.this, "MalformedURLException", Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					} catch (IOException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SeatMenuActivity.this, "IO 에러", Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
					// Reached after both pages whether or not they loaded, so the handler builds
					// rows from whatever state holds, zeros included.
					z_objProgress.dismiss();
					
					// send Message
					Message message = new Message();
					message.what = PROGRESS_MEG_LOAD_SUCCESS;
					// The handler is created with the activity on the main thread, so
					// handleMessage runs there and may change the list.
					myGUIUpdateHandler.sendMessage(message);
				}catch (Exception e){
					z_objProgress.dismiss();
				}					
			}
		}.start();
		
	}
	
	// Thread 에서 작업이 끝난 뒤 발생하는 함수 이다. UI 변경을 위해 사용한다.
	Handler myGUIUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_MEG_LOAD_SUCCESS:
				// Each row shows total, used, and total minus used. With state[0] = {120, 85}, the
				// first row reads "전체 좌석 : 120, 사용 좌석 : 85, 남은 좌석 : 35".
				if(Mode.equals("중앙도서관"))
				{
					// This list skips state rows 4 and 5, so its positions 0 to 4 map to rows 0,
					// 1, 2, 3 and 6, and onListItemClick's first branch relies on that order.
					orders.add(new SeatLineType("1 열람실 A", "전체 좌석 : " + state[0][0] + ", 사용 좌석 : " + state[0][1] + ", 남은 좌석 : " + (state[0][0] - state[0][1])));
					orders.add(new SeatLineType("1 열람실 B", "전체 좌석 : " + state[1][0] + ", 사용 좌석 : " + state[1][1] + ", 남은 좌석 : " + (state[1][0] - state[1][1])));
					orders.add(new SeatLineType("2 열람실 A", "전체 좌석 : " + state[2][0] + ", 사용 좌석 : " + state[2][1] + ", 남은 좌석 : " + (state[2][0] - state[2][1])));
					orders.add(new SeatLineType("2 열람실 B", "전체 좌석 : " + state[3][0] + ", 사용 좌석 : " + state[3][1] + ", 남은 좌석 : " + (state[3][0] - state[3][1])));
					orders.add(new SeatLineType("노트북 열람실", "전체 좌석 : " + state[6][0] + ", 사용 좌석 : " + state[6][1] + ", 남은 좌석 : " + (state[6][0] - state[6][1])));
				}
				else if(Mode.equals("별관"))
				{
					orders.add(new SeatLineType("별관 1 열람실", "전체 좌석 : " + state[5][0] + ", 사용 좌석 : " + state[5][1] + ", 남은 좌석 : " + (state[5][0] - state[5][1])));
				}
				else if(Mode.equals("1열람실A"))
				{
					orders.add(new SeatLineType("1 열람실 A", "전체 좌석 : " + state[0][0] + ", 사용 좌석 : " + state[0][1] + ", 남은 좌석 : " + (state[0][0] - state[0][1])));		
				}
				else if(Mode.equals("1열람실B"))
				{
					orders.add(new SeatLineType("1 열람실 B", "전체 좌석 : " + state[1][0] + ", 사용 좌석 : " + state[1][1] + ", 남은 좌석 : " + (state[1][0] - state[1][1])));	
				}
				else if(Mode.equals("2열람실A"))
				{
					orders.add(new SeatLineType("2 열람실 A", "전체 좌석 : " + state[2][0] + ", 사용 좌석 : " + state[2][1] + ", 남은 좌석 : " + (state[2][0] - state[2][1])));	
				}
				else if(Mode.equals("2열람실B"))
				{
					orders.add(new SeatLineType("2 열람실 B", "전체 좌석 : " + state[3][0] + ", 사용 좌석 : " + state[3][1] + ", 남은 좌석 : " + (state[3][0] - state[3][1])));	
				}
				else if(Mode.equals("만해관"))
				{
					orders.add(new SeatLineType("만해관", "전체 좌석 : " + state[4][0] + ", 사용 좌석 : " + state[4][1] + ", 남은 좌석 : " + (state[4][0] - state[4][1])));	
				}
				else if(Mode.equals("노트북열람실"))
				{
					orders.add(new SeatLineType("노트북 열람실", "전체 좌석 : " + state[6][0] + ", 사용 좌석 : " + state[6][1] + ", 남은 좌석 : " + (state[6][0] - state[6][1])));	
				}				
				else
				{
					// The fallback lists all seven rows in index order, matching the seven cases
					// in onListItemClick's last branch.
					orders.add(new SeatLineType("1 열람실 A", "전체 좌석 : " + state[0][0] + ", 사용 좌석 : " + state[0][1] + ", 남은 좌석 : " + (state[0][0] - state[0][1])));
					orders.add(new SeatLineType("1 열람실 B", "전체 좌석 : " + state[1][0] + ", 사용 좌석 : " + state[1][1] + ", 남은 좌석 : " + (state[1][0] - state[1][1])));
					orders.add(new SeatLineType("2 열람실 A", "전체 좌석 : " + state[2][0] + ", 사용 좌석 : " + state[2][1] + ", 남은 좌석 : " + (state[2][0] - state[2][1])));
					orders.add(new SeatLineType("2 열람실 B", "전체 좌석 : " + state[3][0] + ", 사용 좌석 : " + state[3][1] + ", 남은 좌석 : " + (state[3][0] - state[3][1])));
					orders.add(new SeatLineType("만해관", "전체 좌석 : " + state[4][0] + ", 사용 좌석 : " + state[4][1] + ", 남은 좌석 : " + (state[4][0] - state[4][1])));
					orders.add(new SeatLineType("별관 1 열람실", "전체 좌석 : " + state[5][0] + ", 사용 좌석 : " + state[5][1] + ", 남은 좌석 : " + (state[5][0] - state[5][1])));
					orders.add(new SeatLineType("노트북 열람실", "전체 좌석 : " + state[6][0] + ", 사용 좌석 : " + state[6][1] + ", 남은 좌석 : " + (state[6][0] - state[6][1])));		
				}
				// 정의한 Adapter를 ListAdapter에 적용
				SeatLineAdapter l_adapter = new SeatLineAdapter(SeatMenuActivity.this, R.layout.row, orders);
				setListAdapter(l_adapter);
				break;
			
			case PROGRESS_MEG_LOAD_FAIL:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// 정의한 Adapter
	private class SeatLineAdapter extends ArrayAdapter<SeatLineType> {
		/**
		 * The same list the handler filled; getView reads its rows by position.
		 */
		private ArrayList<SeatLineType> items;
		
		// 생성자이다.
		public SeatLineAdapter(Context context, int textViewResourceId,ArrayList<SeatLineType> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		// 한 행의 View 를 생성하는 함수 이다.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates a row layout only when the ListView has no recycled view to reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row, null);
			}
			SeatLineType p = items.get(position);
			if (p != null) {
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView bt = (TextView) v.findViewById(R.id.bottomtext);
				// getContent() fills the top text and getState() fills the bottom text. A view
				// missing from the row layout is simply skipped.
				if (tt != null) {
					tt.setText(p.getContent());
				}
				if(bt != null) {
					bt.setText(p.getState());
				}
			}
			return v;
		}
	}
	
	// 리스트의 각 항목을 클릭하였을 때 발생하는 이벤트이다.
	// 여기서 이벤트는 각 열람실의 이미지를 보여준다.
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The img_url extra names a local asset page. Each branch's positions follow the row order
		// the handler used for the same Mode, so a change to one needs the same change to the
		// other. A position with no case still starts SeatMapActivity, just without the extra.
		Intent InputForm = new Intent(this, SeatMapActivity.class);
		// 하나씩 해당 열람실에 따라서 부여해준다.
		if(Mode.equals("중앙도서관"))
		{
			switch(position)
			{
			case 0:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_1.html");
				break;
			case 1:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_2.html");
				break;
			case 2:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_3.html");
				break;
			case 3:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_4.html");
				break;
			case 4:
				// Position 4 in this list is the notebook room, state row 6, hence page 7.
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_7.html");
				break;				
			}
		}
		else if(Mode.equals("별관"))
		{
			switch(position)
			{
			case 0:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_6.html");
				break;
			}
		}
		else if(Mode.equals("1열람실A"))
		{
			switch(position)
			{
			case 0:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_1.html");
				break;
			}
		}
		else if(Mode.equals("1열람실B"))
		{
			switch(position)
			{
			case 0:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_2.html");
				break;
			}
		}
		else if(Mode.equals("2열람실A"))
		{
			switch(position)
			{
			case 0:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_3.html");
				break;
			}
		}
		else if(Mode.equals("2열람실B"))
		{
			switch(position)
			{
			case 0:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_4.html");
				break;
			}
		}
		else if(Mode.equals("만해관"))
		{
			switch(position)
			{
			case 0:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_5.html");
				break;
			}
		}
		else if(Mode.equals("노트북열람실"))
		{
			switch(position)
			{
			case 0:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_7.html");
				break;
			}
		}
		else
		{
			switch(position)
			{
			case 0:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_1.html");
				break;
			case 1:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_2.html");
				break;
			case 2:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_3.html");
				break;
			case 3:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_4.html");
				break;
			case 4:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_5.html");
				break;
			case 5:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_6.html");
				break;
			case 6:
				InputForm.putExtra("img_url", "file:///android_asset/inner_seat_7.html");
				break;					
			}	
		}
		// 현재 Activity와 지금 주어진 Activity 를 실행시킨다.
		// 클릭시 다른 화면으로 전이된다고 보면 된다.
        startActivity(InputForm);
    }
	
	// 옵션 메뉴를 생성한다.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The only item. onOptionsItemSelected does not check which item was chosen.
		menu.add(0, Menu.FIRST, 0, "Refresh").setIcon(android.R.drawable.ic_menu_help);
		return true;
	}
	
	// Menu 를 클릭하였을 때 호출되는 함수이다.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item reloads both pages and rebuilds the list from fresh state.
		fnProgressShow();
		return true;
	}
}
