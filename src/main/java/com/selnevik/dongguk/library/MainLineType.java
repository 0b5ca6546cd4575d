/*
 * Mutable pair of strings for one main-menu row: MainLineAdapter shows Content as the top text and
 * State as the bottom text.
 */
package com.selnevik.dongguk.library;

public class MainLineType
{
	private String Content;
	private String State;
    
	public MainLineType(String _Content,String _State)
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
