/*
 * Mutable pair of strings, Content and State, for one search-result row, with plain getters and
 * setters that accept any value including null.
 */
package com.selnevik.dongguk.library;

public class SearchLineType
{
	private String Content;
	private String State;
    
	public SearchLineType(String _Content,String _State)
	{
		Content=_Content;
		State=_State;
	}

	public String getContent() 
	{
		return Content;
	}
	public String getState() 
	{
		return State;
	}

	public void setContent(String _Content) 
	{
		Content = _Content;
	}
	public void setState(String _State) 
	{
		State = _State;
	}

}
