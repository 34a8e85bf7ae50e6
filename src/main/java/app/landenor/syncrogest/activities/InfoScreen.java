/*
 * Full-screen activity that hosts the Info fragment, built with false, in content_frame and closes
 * when the close icon is tapped. It calls sendScreen each time it resumes.
 */
package app.landenor.syncrogest.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.lists.Info;

public class InfoScreen extends ParentUnlogged{

	ImageView close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_screen);
		//gestione intents di uscita
		close = (ImageView) findViewById(R.id.close);

		// Only on a fresh start: after recreation the FragmentManager restores the fragment
		// already added, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Info info = Info.newInstance(false);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.content_frame, info);
			ft.commit();
		}

		//impostazione listeners button
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendScreen();
	}
}
