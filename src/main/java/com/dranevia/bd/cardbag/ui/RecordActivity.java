/*
 * Screen that loads records once through RecordLoader.loadRecords, shows them in a ListView
 * through RecordAdapter, and finishes when the navigation text is tapped.
 */
package com.dranevia.bd.cardbag.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevia.bd.R;
import com.dranevia.bd.cardbag.nfc.RecordLoader;

import java.util.ArrayList;

public class RecordActivity extends Activity implements View.OnClickListener {
	private TextView navigationView;
	private ListView recordList;
	private RecordAdapter adapter;
	private ArrayList records = null;

	@Override
	public void onClick(View v) {
		// The activity is its own click listener. Only the navigation view is registered, and
		// other ids do nothing.
		switch (v.getId()) {
		case R.id.navigationTv:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_activity);

		recordList = this.findViewById(R.id.list_record);
		navigationView = this.findViewById(R.id.navigationTv);
		
		// Loaded synchronously on each creation, and not refreshed afterwards by this class.
		records = RecordLoader.loadRecords();
		adapter = new RecordAdapter(this, this, records);
		recordList.setAdapter(adapter);

		navigationView.setOnClickListener(this);
	}

}
