/*
 * Builds the screen in code: a status line showing the stored points, above a list of offers.
 * onCreate registers this activity for download and install events and starts loading the "all"
 * list, which arrives in the AppSummaryDataInterface callbacks. onDestroy unregisters it. Download
 * and install callbacks only rewrite the status text, whatever ad id they carry.
 */
package com.quariro.mead.os;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quariro.mead.os.df.AppSummaryDataInterface;
import com.quariro.mead.os.df.AppSummaryObject;
import com.quariro.mead.os.df.AppSummaryObjectList;
import com.quariro.mead.os.df.DiyAppNotify;
import com.quariro.mead.os.df.DiyOfferWallManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The offer wall: the points balance, then the offers of the "all" wall; tapping one opens the
 * app or downloads it, and the status line follows the download and install.
 */
public class OffersWallActivity extends Activity implements AppSummaryDataInterface, DiyAppNotify {

	/**
	 * Kept parallel to the adapter's rows, so list position i is offers.get(i).
	 */
	private final List<AppSummaryObject> offers = new ArrayList<AppSummaryObject>();
	private DiyOfferWallManager manager;
	private ArrayAdapter<String> adapter;
	private TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = DiyOfferWallManager.getInstance(this);

		status = new TextView(this);
		status.setText("Points: " + PointsManager.getInstance(this).queryPoints());
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				manager.openOrDownloadApp(offers.get(position));
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(status);
		layout.addView(list);
		setContentView(layout);

		manager.registerListener(this);
		// The activity itself is passed as the data listener, so the result comes back through the
		// onLoadAppSumData methods below.
		manager.loadOfferWallAdList(DiyOfferWallManager.REQUEST_ALL, true, this);
	}

	@Override
	protected void onDestroy() {
		manager.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onLoadAppSumDataSuccess(Context context, AppSummaryObjectList list) {
		// Both lists are cleared and refilled in the same loop so their indexes stay aligned. For
		// example, a reload with 3 offers maps rows 0 to 2 to offers 0 to 2.
		offers.clear();
		adapter.clear();
		for (int i = 0; i < list.size(); i++) {
			AppSummaryObject offer = list.get(i);
			offers.add(offer);
			adapter.add(offer.getAppName() + "  +" + offer.getPoints() + " " + offer.getPointsUnit());
		}
	}

	@Override
	public void onLoadAppSumDataFailed() {
		// On failure the earlier offers stay listed, and only the status line, which showed the
		// points, changes.
		status.setText("No offers now");
	}

	@Override
	public void onLoadAppSumDataFailedWithErrorCode(int errorCode) {
		status.setText("No offers now (" + errorCode + ")");
	}

	@Override
	public void onDownloadStart(int adId) {
		status.setText("Downloading");
	}

	@Override
	public void onDownloadProgressUpdate(int adId, long downloadSize, long totalSize, int percent, long downloadSpeed) {
		status.setText("Downloading " + percent + "%");
	}

	@Override
	public void onDownloadSuccess(int adId) {
		status.setText("Downloaded");
	}

	@Override
	public void onDownloadFailed(int adId) {
		status.setText("Download failed");
	}

	@Override
	public void onInstallSuccess(int adId) {
		status.setText("Installed");
	}
}
