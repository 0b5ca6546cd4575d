/*
 * Checks that the search word is not empty, then starts SearchMenuActivity. The word and the
 * checked radio button's id are passed as string extras; an empty word gets a toast and nothing is
 * started.
 */
package com.selnevik.dongguk.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

public class SearchInputActivity extends Activity
{
	@Override
  public void onCreate(Bundle savedInstanceState) 
	{ 
  	super.onCreate(savedInstanceState);
  	setContentView(R.layout.search_main);
  	
  	final EditText text1 = (EditText)findViewById(R.id.search_text);
  	final RadioGroup radio1 = (RadioGroup)findViewById(R.id.RadioGroup01);
  	Button submit = (Button)findViewById(R.id.Button01);
  	
  	submit.setOnClickListener(new View.OnClickListener() 
  	{
  	public void onClick(View v) 
  	{
  		// Only an exactly empty string is refused; a word of spaces is passed on.
  		if("".equals(text1.getText().toString())) 
  		{
  			Toast.makeText(SearchInputActivity.this, "검색 단어를 입력해 주세요!",Toast.LENGTH_SHORT).show();
  		}
  		else
  		{
  			Intent Search = new Intent(SearchInputActivity.this,SearchMenuActivity.class);
  			Search.putExtra("text", text1.getText().toString());
  			// Sends the checked button's resource id as a decimal string, not its label.
  			// RadioGroup returns -1 when no button is checked, so the receiver gets "-1".
  			Search.putExtra("radio", String.valueOf(radio1.getCheckedRadioButtonId()));
  			startActivity(Search);
  		}
  	}
  	});
  }
}
