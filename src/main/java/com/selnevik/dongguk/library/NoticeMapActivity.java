/*
 * Reuses SeatMapActivity's WebView screen and changes only its address: the board's view URL with
 * the "number" extra appended, so a missing extra appends "null".
 */
package com.selnevik.dongguk.library;

/**
 * Shows one notice: the board's view page for the post number that NoticeMenuActivity passes as
 * the "number" extra, on the same board as its list.
 */
public class NoticeMapActivity extends SeatMapActivity
{
	@Override
	protected String getPageUrl()
	{
		return "http://lib.dongguk.edu/jsp/homepage/bbs/GBUserController.jsp?act=GBViewAction&bbsTypeId=5&bbsId=4&menuid=310000000286&guestBookId="
			+ getIntent().getStringExtra("number");
	}
}
