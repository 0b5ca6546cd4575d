/*
 * Starts the local server on the stubs folder's own files, resolves the launcher activity through
 * Robolectric's package manager, runs it through its full start-up and prints its title and each
 * row as Stub.rows joins them.
 */
package com.selnevik.dongguk.library;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, with Robolectric as the app's host: starts the activity that the manifest marks
 * MAIN/LAUNCHER, as Android's launcher does, and prints the rows that its screen shows. The
 * replacement server of stubs/ runs on its own data meanwhile. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		Stub.start(Path.of("stubs"));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolution reads the manifest's intent filters, and setPackage keeps other packages'
		// launcher entries out of it.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		// The cast requires the launcher activity to be a ListActivity, because Stub.rows reads
		// its list adapter.
		ListActivity screen = (ListActivity) Robolectric.buildActivity(
			Class.forName(info.activityInfo.name).asSubclass(ListActivity.class), launcher).setup().get();
		System.out.println(screen.getTitle());
		for (String row : Stub.rows(screen))
		{
			System.out.println(row);
		}
	}
}
