/*
 * Runs a library catalogue search for the text and search mode passed in the starting intent,
 * scrapes title, author, publisher and year from the returned EUC-KR HTML on a worker thread, and
 * lists the results. The worker fills the shared arrays state and state2 and the counter
 * current_lib, then posts messages to myGUIUpdateHandler. On the UI thread, that handler updates
 * the progress dialog and, on completion, builds the list adapter. Tapping a row opens
 * SearchMapActivity with the number stored in state at that position.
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class SearchMenuActivity extends ListActivity {
	private Intent parent = null;
	String text;
	String radio;
	protected static final int PROGRESS_MEG_LOAD_FAIL = -1;
	protected static final int PROGRESS_MEG_LOAD_SUCCESS = 1;
	protected static final int PROGRESS_MEG_UPDATE = 2;
	private ProgressDialog z_objProgress = null;	
	/**
	 * Control numbers taken from checkbox lines, indexed by the value of current_lib when each
	 * such line is read; read by onListItemClick.
	 */
	String[] state = new String[1000];
	/**
	 * Set when a checkbox line arrives after 1000 records are stored; it stops the read loop.
	 */
	boolean ManySearched = false;
	ArrayList<SearchLineType> orders = new ArrayList<SearchLineType>();
	/**
	 * One row per record: [0] title, [1] author, [2] publisher, [3] year; current_lib counts
	 * completed rows and is capped at 1000.
	 */
	String[][] state2 = new String[1000][4];	
	String encodetext = null;
    int current_lib = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_main);

		parent = getIntent();
		text = parent.getStringExtra("text");
		// radio carries a radio button id as a string, compared against R.id values when the URL
		// is built.
		radio = parent.getStringExtra("radio");
		
		fnProgressShow();
	}
	
	/**
	 * Shows a modal indeterminate progress dialog, then starts the thread that downloads and
	 * parses; that thread dismisses the dialog, and the handler updates its text.
	 */
	public void fnProgressShow() {
        z_objProgress = 
        	ProgressDialog.show(SearchMenuActivity.this,"Please wait...","읽어 오는중...",true);  	
        Thread thrd = new Thread()
		{
        	public void run() {
        		// 파라미터 앞쪽에 한글이 들어있다면 URLEncoding을 해야 합니다.
        		try{
        		try {
    				// The query text is percent-encoded as EUC-KR to match the server, so Korean
    				// characters become multi-byte escapes and a space becomes "+".
    				encodetext = URLEncoder.encode(text,"euc-kr");
    			}catch (UnsupportedEncodingException e1) {
    				e1.printStackTrace();
    			}	       		
	        	URL url = null;
	        	Message message = new Message();
            try {
            	// RadioButton01 builds a query with searchType FRNT and RadioButton02 one with
            	// EXCT; both ask for up to 1000 results on one page.
            	if(radio.equals(String.valueOf(R.id.RadioButton01))){
                url = new URL("http://lib.dongguk.edu/jsp/search/briefresult/BriefResultListController.jsp?act=BriefResultListAction&menuid=310000000232&serialno=000000000054&model=BriefResultListModel&method=1&websysdiv=TOT&selectedNo=&searchType=FRNT&sysDivKey=TOT&narrowQuery=&isMyQuery=&statistics=A&isFromAdvanced=Y&countPerPage=1000&maxRetrievedCount=1000&queryString=((["+encodetext+",TOT,1,1,1]))and(NOT[1,TOT,3,25,3])&displayQuery="+encodetext);
            	}
            	else if(radio.equals(String.valueOf(R.id.RadioButton02))){
                url = new URL("http://lib.dongguk.edu/jsp/search/briefresult/BriefResultListController.jsp?act=BriefResultListAction&menuid=310000000232&serialno=000000000054&model=BriefResultListModel&method=1&websysdiv=TOT&selectedNo=&searchType=EXCT&sysDivKey=TOT&narrowQuery=&isMyQuery=&statistics=A&isFromAdvanced=Y&countPerPage=1000&maxRetrievedCount=1000&queryString=(["+encodetext+",TOT,1,1,3])and(NOT[1,TOT,3,25,3])&displayQuery="+encodetext);
            	}
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                
                InputStream is = conn.getInputStream();
                
                // The response is decoded as EUC-KR, the same charset used for the query.
                InputStreamReader isr = new InputStreamReader(is, "euc-kr");
				
                BufferedReader br = new BufferedReader(isr);
                String buf;
                String TempToken;
				String TempString = null;
                int jTemp = 0;
                // The first 637 lines of the response are discarded unread before record parsing
                // begins.
                for (int i = 0; i < 637; i++) br.readLine();
     	           	        
                	// Reading stops at end of stream, once 1000 records are stored, or once
                	// ManySearched is set.
                	while ((buf = br.readLine()) != null && (current_lib<1000 && ManySearched == false)) {

                	// Splitting on < > and & separates tags and entities into their own tokens, so
                	// a line holding only text yields one token.
                	StringTokenizer token = new StringTokenizer(buf, "<>&");
                	int tempi = token.countTokens();

                	// 제목 다음 줄은 출판사, 그 다음 줄은 발행년
                	if (tempi > 0) {
            		        // jTemp tracks progress through a record: 0 waits for a title, 1 takes
            		        // the next nonempty line as publisher, and 2 takes the next as year
            		        // and completes the record.
            		        if (jTemp == 1) {
        					state2[current_lib][2] = token.nextToken();		// 출판사
        					jTemp++;
        					continue;
        				}
        				else if(jTemp == 2){
            				state2[current_lib][3] = token.nextToken();		// 발행년
            				jTemp = 0;
            				current_lib++;            		
                        	// A completed record whose author starts with "input type=checkbox" is
                        	// dropped by undoing the increment, so the next record overwrites that
                        	// row; otherwise an update message refreshes the count in the dialog.
                        	if(state2[current_lib-1][1].length() >= 19
                        			&& state2[current_lib-1][1].substring(0,19).equals("input type=checkbox")){
                        		current_lib--;
                        	}
                        	else{
                        		myGUIUpdateHandler.sendMessage(Message.obtain(myGUIUpdateHandler, PROGRESS_MEG_UPDATE));
                        	}
                        	continue;
                		}
                	}

                    // i only advances in the multi-token branch; the single-token branch always
                    // breaks, so the loop ends either way.
                    for (int i = 0; i < tempi;) {                      
                    		if (i + 1 < tempi) {
                       		TempToken = token.nextToken();
                       		i++;
                    		// Only the token right after a FONT COLOR='#000066' tag is a title
                    		// candidate.
                    		if (!TempToken.equals("FONT COLOR='#000066'"))
                    			continue;
                    		TempString = token.nextToken();
                    		i++;
							// Text shorter than 5 characters cannot be compared with the
							// 5-character prefixes below, so it is skipped.
							if(TempString.length() < 5)
								continue;
            				String ShortTemp = TempString.substring(0, 5);
            				// Text starting with either of these prefixes is not taken as a title;
            				// the loop breaks without storing anything.
            				if(!ShortTemp.equals("중앙도서관") && !ShortTemp.equals("법학도서관")){
                				state2[current_lib][0] = TempString;
                				// 저자 앞의 토큰 다섯 개는 건너뜀
                				token.nextToken();
                				token.nextToken();
                				token.nextToken();
                				token.nextToken();
                				token.nextToken();
                				state2[current_lib][1] = token.nextToken();
                				jTemp++;
            				}
            				break;
                    		}
                    		else {
                    			// A single-token line is checked for the checkbox input that
                    			// carries a record's control number.
                    			if (tempi == 1) {
                    			String next_temp = token.nextToken();
                    			String short_next_temp = "";
                    			// The prefix is only tested when the token has at least 76
                    			// characters, which also keeps substring(63,75) in range; shorter
                    			// tokens compare as "" and are ignored.
                    			if(next_temp.length() >= 76)
                    				short_next_temp = next_temp.substring(0, 41);
                    			if(short_next_temp.equals("input type=checkbox name=controlNo style=")){
                    				// At 1000 stored records, a further checkbox sets ManySearched
                    				// and ends the read instead of writing past the array.
                    				if(current_lib<1000)
                    					state[current_lib] = next_temp.substring(63,75);
                    				else
                    					ManySearched = true;
                    			}
                    			}
                    			break;
							} 
                    }//tempi      	
                    if(current_lib>=1000 || ManySearched == true)
                    	break;
                    else if(buf == null)
                    	break;
                }
                br.close();
            	
                } catch (MalformedURLException e) {
        	   // Toasts are posted to the UI thread, since this runs on the worker thread.
        	   runOnUiThread(new Runnable() {
        		   public void run() {
        			   Toast.makeText(SearchMenuActivity.this, "MalformedURLException",
        					   Toast.LENGTH_SHORT).show();
        		   }
        	   });
        	   e.printStackTrace();
        	  } catch (IOException e) {
        	   runOnUiThread(new Runnable() {
        		   public void run() {
        			   Toast.makeText(SearchMenuActivity.this, "IO 에러", Toast.LENGTH_SHORT)
        			      .show();
        		   }
        	   });
        	   e.printStackTrace();
        	  }
                // After a MalformedURLException or IOException, which only show a toast, the
                // dialog is still dismissed and the success message sent, so the list is built
                // from whatever rows were parsed, possibly none.
                z_objProgress.dismiss();
              	message.what = PROGRESS_MEG_LOAD_SUCCESS;
        	    myGUIUpdateHandler.sendMessage(message);
        		}catch(Exception e){
	        	     z_objProgress.dismiss();    
	        	}
        	}
		};
		thrd.start();
	}

	/**
	 * Created as a field on the UI thread, so its messages run there and can touch views the
	 * worker thread cannot.
	 */
	Handler myGUIUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_MEG_UPDATE:
				 // Shows current_lib as read when the message is handled, which may be ahead of
				 // the count at sending time.
				 z_objProgress.setMessage("읽어 오는중... [" + current_lib + "]");
				 break;
			case PROGRESS_MEG_LOAD_SUCCESS:
				for(int i = 0; i< current_lib; i++){
					if(!state2[i][1].equals(" ") || !state2[i][1].equals("") || state2[i][1] != null ||
						 !state2[i][2].equals(" ") || state2[i][2] != null ||
						 !state2[i][3].equals(" ") || !state2[i][3].equals("") || state2[i][3] != null){
				 // Each row becomes a list item: the title on top and a summary of author,
				 // publisher and year below.
				 orders.add(new SearchLineType(state2[i][0], "저자 : " + state2[i][1] + ", 출판사 : "+ state2[i][2]+ ", 발행년 : "+ state2[i][3]));
					}
				}
					
				// A new adapter over orders is made each time this message is handled.
				SearchLineAdapter l_adapter = new SearchLineAdapter(
						SearchMenuActivity.this, R.layout.row, orders);

				setListAdapter(l_adapter);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent InputForm = new Intent(SearchMenuActivity.this,
				SearchMapActivity.class);
		 // Looks up the control number by list position in state, which was filled by record
		 // counter rather than by list position.
		 InputForm.putExtra("number", state[position]);
		 startActivity(InputForm);

	}

	/**
	 * Binds each SearchLineType to the row layout, with getContent in toptext and getState in
	 * bottomtext.
	 */
	private class SearchLineAdapter extends ArrayAdapter<SearchLineType> {

		private ArrayList<SearchLineType> items;

		public SearchLineAdapter(Context context, int textViewResourceId,
				ArrayList<SearchLineType> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses the recycled row view when one is given and inflates a new one only
			// otherwise.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row, null);
			}
			SearchLineType p = items.get(position);
			if (p != null) {
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView bt = (TextView) v.findViewById(R.id.bottomtext);
				// If the layout lacks either TextView, that field is skipped rather than failing.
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
}
