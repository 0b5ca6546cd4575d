/*
 * Downloads a library notice-board page on a worker thread while a progress dialog is shown. The
 * page is decoded as EUC-KR and scanned line by line with a small state machine that fills two
 * fixed ten-row tables: state for numbers and state2 for strings. When the download ends, the
 * thread dismisses the dialog and posts PROGRESS_MEG_LOAD_SUCCESS to myGUIUpdateHandler. On the UI
 * thread, the handler turns rows 0–9 into NoticeLineType entries and sets the list adapter.
 * Tapping a row starts NoticeMapActivity with that row's state[row][0] as the "number" extra.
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

public class NoticeMenuActivity extends ListActivity
{
	/**
	 * Per row, [0] is the first list_hor cell (sent on click as "number") and [1] the fourth cell
	 * (shown as the view count).
	 */
	private int[][] state = new int[10][2];
	/**
	 * handleMessage acts only on LOAD_SUCCESS.
	 */
	protected static final int PROGRESS_MEG_LOAD_SUCCESS = 1;
	protected static final int PROGRESS_MEG_LOAD_FAIL = -1;
	/**
	 * Kept in a field so the worker thread can dismiss it.
	 */
	private ProgressDialog z_objProgress = null;
	/**
	 * Backing list of the notice adapter. Each success message appends ten entries to it.
	 */
	ArrayList<NoticeLineType> orders = new ArrayList<NoticeLineType>();

	/**
	 * Per row, [0] is the second list_hor cell (author), [1] the third (date) and [2] the text
	 * taken from the sixth line after the first cell.
	 */
	String[][] state2 = new String[10][3];
	public void onCreate(Bundle savedInstanceState) 
	{ 
  	super.onCreate(savedInstanceState);
  	setContentView(R.layout.notice_main);
  	
  	// The download starts as soon as the layout is set, so each new instance fetches the page
  	// again.
  	fnProgressShow();
	}
	
	/**
	 * Index of the row being filled, shared by both tables. It advances after a row's fourth cell
	 * and must stay below 10.
	 */
	int current_lib = 0;
	/**
	 * Assigned on the worker thread.
	 */
	URL url = null;

	public void fnProgressShow()
	{
		// The dialog is shown before the thread starts, so the thread's dismiss cannot come before
		// it.
		z_objProgress = ProgressDialog.show(NoticeMenuActivity.this, "Please wait...", "읽어 오는중...", true);
		new Thread()
		{
			public void run()
			{
				try
				{
					try
					{
						url = new URL("http://lib.dongguk.edu/jsp/homepage/bbs/GBUserController.jsp?act=GBListAction&model=GuestBookListModel&method=getList&bbsTypeId=5&bbsId=4&menuid=310000000286");
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						// checkcount counts the number cells read for the current row (0–2),
						// checkcount2 the string cells (0–2), and contentcheck counts lines toward
						// the text line.
						int checkcount = 0;
						int checkcount2 = 0;
						int contentcheck = 0;
	
						InputStream is = conn.getInputStream();
						// The page bytes are decoded as EUC-KR.
						InputStreamReader isr = new InputStreamReader(is,"euc-kr");
						BufferedReader br = new BufferedReader(isr);
						String buf = "";
						
						while((buf = br.readLine()) != null)
						{
							// Splitting on '<' and '>' makes the inside of each tag and each
							// cell's text separate tokens. For example, "<td
							// class='list_hor'>123</td>" yields "td  class='list_hor'", "123" and
							// "/td", so total is 3.
							StringTokenizer token = new StringTokenizer(buf, "<>");
		        	
							// Lines are counted only between a row's number cell and its author
							// cell, once counting has been started.
							if(checkcount == 1 && checkcount2 == 0)
							{
								if(contentcheck >= 1) 
									contentcheck += 1;
							}
		        	
							// The number-cell line sets contentcheck to 1, and the following lines
							// raise it to 2 through 7, so the sixth line after that cell is taken
							// as the text.
							if(contentcheck == 7) 
							{
								// Drops the first 11 characters of the line. A shorter line throws
								// StringIndexOutOfBoundsException. &#40; and &#41; are HTML
								// entities for '(' and ')'.
								state2[current_lib][2]  = buf.substring(11,buf.length());
								state2[current_lib][2] = state2[current_lib][2].replace("&#40;","(");
								state2[current_lib][2] = state2[current_lib][2].replace("&#41;",")");
								contentcheck = 0;
							}
														
							// On an empty line total is 0, so the first pass reaches the else
							// branch and breaks.
							int count = 0, total=token.countTokens();
		        	
							do
							{
								count ++;
								// The last token is never compared. A tag match needs the
								// following token as its value anyway.
								if(count < total) // 문서 내용 가져오기
								{
									// The match is exact, including the two spaces. The comparison
									// consumes a token, and a match then consumes the value token
									// with nextToken.
									if(token.nextToken().equals("td  class='list_hor'"))
									{
										// An int cell is read when the row is empty (the number)
										// or once author and date are read (the view count). Any
										// other list_hor cell is a string.
										if((checkcount == 0 && checkcount2 == 0) || (checkcount == 1 && checkcount2 == 2))
										{
											// A non-numeric cell throws NumberFormatException,
											// which reaches the outer catch.
											state[current_lib][checkcount] = Integer.parseInt(token.nextToken());
											checkcount ++ ;
											// After the view count the row is complete: the
											// counters reset, the next row begins and the rest of
											// this line is skipped.
											if(checkcount == 2  && checkcount2 == 2)
											{
												checkcount = 0;
												checkcount2 = 0;
												current_lib++;
												break;
											}
											else
											{
												// continue jumps to the while condition, so the
												// remaining tokens of this line are still scanned.
												contentcheck = 1;
												continue;
											}
										}
										else
										{
											// Author then date are stored in order by checkcount2.
											state2[current_lib][checkcount2] = token.nextToken();
											checkcount2 ++ ;
										}
									}
								}
								else
								{
									// buf is non-null here because of the outer while condition,
									// so reaching the last token ends the scan of this line.
									if(buf != null)
									{
										break;
									}
								}
							}while(count < total);
						}
						br.close();
					}
					catch (MalformedURLException e)
					{
						// Toasts are posted to the UI thread, since this runs on the worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(NoticeMenuActivity.this,"MalformedURLException",Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
					catch (IOException e)
					{
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(NoticeMenuActivity.this,"IO 에러",Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
					// This runs after a normal end and after a caught MalformedURLException or
					// IOException. Rows left unfilled then show the text "null" and a view count
					// of 0.
					z_objProgress.dismiss();
					Message message = new Message();
					message.what = PROGRESS_MEG_LOAD_SUCCESS;
					// The handler was created during activity construction on the main thread, so
					// handleMessage and its list updates run there.
					myGUIUpdateHandler.sendMessage(message); //Message 객체 전송
				}
				catch(Exception e)
				{
      		// Other exceptions, such as a parse error or an eleventh row indexing state[10], only
      		// dismiss the dialog; no message is sent and the list stays unset.
      		z_objProgress.dismiss();
      	}
			}
		}.start();
	}

/* 화면 업데이트 핸들러 */
	Handler myGUIUpdateHandler = new Handler()
	{
		// Always reads the fixed rows 0–9, however many rows were parsed, and sets a new adapter
		// over orders.
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case PROGRESS_MEG_LOAD_SUCCESS:					
					// Top text is state2[i][2]; the bottom line joins author, date and view count,
					// for example "작성자 : A, 작성일 : B, 조회수 : 12".
					orders.add(new NoticeLineType(state2[0][2],"작성자 : " + state2[0][0] + ", 작성일 : " + state2[0][1] + ", 조회수 : " + state[0][1]));
					orders.add(new NoticeLineType(state2[1][2],"작성자 : " + state2[1][0] + ", 작성일 : " + state2[1][1] + ", 조회수 : " + state[1][1]));
					orders.add(new NoticeLineType(state2[2][2],"작성자 : " + state2[2][0] + ", 작성일 : " + state2[2][1] + ", 조회수 : " + state[2][1]));
					orders.add(new NoticeLineType(state2[3][2],"작성자 : " + state2[3][0] + ", 작성일 : " + state2[3][1] + ", 조회수 : " + state[3][1]));
					orders.add(new NoticeLineType(state2[4][2],"작성자 : " + state2[4][0] + ", 작성일 : " + state2[4][1] + ", 조회수 : " + state[4][1]));
					orders.add(new NoticeLineType(state2[5][2],"작성자 : " + state2[5][0] + ", 작성일 : " + state2[5][1] + ", 조회수 : " + state[5][1]));
					orders.add(new NoticeLineType(state2[6][2],"작성자 : " + state2[6][0] + ", 작성일 : " + state2[6][1] + ", 조회수 : " + state[6][1]));
					orders.add(new NoticeLineType(state2[7][2],"작성자 : " + state2[7][0] + ", 작성일 : " + state2[7][1] + ", 조회수 : " + state[7][1]));
					orders.add(new NoticeLineType(state2[8][2],"작성자 : " + state2[8][0] + ", 작성일 : " + state2[8][1] + ", 조회수 : " + state[8][1]));
					orders.add(new NoticeLineType(state2[9][2],"작성자 : " + state2[9][0] + ", 작성일 : " + state2[9][1] + ", 조회수 : " + state[9][1]));
					NoticeLineAdapter l_adapter = new NoticeLineAdapter(NoticeMenuActivity.this, R.layout.row , orders);
					setListAdapter(l_adapter);
         break; 
			} // switch(msg.what)
			super.handleMessage(msg);
		}
	}; 
	
	/**
	 * Renders one NoticeLineType per row in the same way as the main menu: Content goes to toptext
	 * and State to bottomtext.
	 */
	private class NoticeLineAdapter extends ArrayAdapter<NoticeLineType> 
	{
		private ArrayList<NoticeLineType> items;

		public NoticeLineAdapter(Context context, int textViewResourceId,ArrayList<NoticeLineType> items) 
		{
		  super(context, textViewResourceId, items);
		  this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
		  // A recycled row view is reused; a new row is inflated only when convertView is null.
		  View v = convertView;
		  if (v == null) 
		  {
		    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.row, null);
		  }
		  NoticeLineType p = items.get(position);
		  if (p != null) 
		  {
		    TextView tt = (TextView) v.findViewById(R.id.toptext);
		    TextView bt = (TextView) v.findViewById(R.id.bottomtext);
		    if (tt != null)  tt.setText(p.getContent());
		    if (bt != null) bt.setText(p.getState());
		  }
		  return v;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Positions 0–9 put state[position][0] as a string "number" extra. Any other position
		// starts the activity without the extra.
		Intent InputForm = new Intent(this, NoticeMapActivity.class);

		switch( position )
		{
			case 0:
			{
				InputForm.putExtra("number",String.valueOf(state[0][0]));	
				break;
			}
			case 1:
			{
				InputForm.putExtra("number",String.valueOf(state[1][0]));	
				break;
			}
			case 2:
			{
				InputForm.putExtra("number",String.valueOf(state[2][0]));	
				break;
			}
			case 3:
			{
				InputForm.putExtra("number",String.valueOf(state[3][0]));	
				break;
			}
			case 4:
			{
				InputForm.putExtra("number",String.valueOf(state[4][0]));	
				break;
			}
			case 5:
			{
				InputForm.putExtra("number",String.valueOf(state[5][0]));	
				break;
			}
			case 6:
			{
				InputForm.putExtra("number",String.valueOf(state[6][0]));	
				break;
			}
			case 7:
			{
				InputForm.putExtra("number",String.valueOf(state[7][0]));	
				break;
			}
			case 8:
			{
				InputForm.putExtra("number",String.valueOf(state[8][0]));	
				break;
			}
			case 9:
			{
				InputForm.putExtra("number",String.valueOf(state[9][0]));	
				break;
			}
		}
		startActivity(InputForm);
	}
}
