/*
 * One notice row: Content holds the text parsed from the board page and State the author, date and
 * view-count line shown beneath it.
 */
package com.selnevik.dongguk.library;

public class NoticeLineType
{
	private String Content;
	private String State;
    
	public NoticeLineType(String _Content,String _State)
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
