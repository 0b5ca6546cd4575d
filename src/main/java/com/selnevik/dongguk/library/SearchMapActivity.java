/*
 * Reuses SeatMapActivity's WebView screen and changes only its address: the record page URL ending
 * in the "number" extra, so a missing extra appends "null".
 */
package com.selnevik.dongguk.library;

/**
 * Shows one catalogue record: the library site's record page for the control number that
 * SearchMenuActivity passes as the "number" extra.
 */
public class SearchMapActivity extends SeatMapActivity
{
	@Override
	protected String getPageUrl()
	{
		return "http://lib.dongguk.edu/jsp/search/detail/DetailResultController.jsp?act=DetailResultAction&menuid=310000000232&controlNo="
			+ getIntent().getStringExtra("number");
	}
}
