/*
 * Shows the profile fields of the user passed under "data" as a key/value grid, parsed from the
 * JSON array in that user's extra string. The add-profile button appears only when that user is
 * the logged-in user, and it opens ProfileActivity with the raw extra string.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.entity.Profile;
import com.solnelix.android.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentProfile extends BaseFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final User user = (User) getArguments().getSerializable("data");
		final String extra = user.getExtra();
		View v = inflater.inflate(R.layout.fragment_profile, container, false);
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		// A null extra or a null parse leaves datas empty, so the grid shows no rows.
		if (extra != null) {
			List<Profile> list = JSON.parseArray(extra, Profile.class);
			if (list != null) {
				for (Profile profile : list) {
					Map<String, String> map = new HashMap<String, String>();
					// The keys "key" and "value" must match the from-array given to SimpleAdapter
					// below.
					map.put("key", profile.getKey());
					map.put("value", profile.getValue());
					datas.add(map);
				}
			}
		}
		GridView panel = (GridView) v.findViewById(R.id.panel);
		panel.setAdapter(new SimpleAdapter(getActivity(), datas,
				R.layout.item_profile, new String[] { "key", "value" },
				new int[] { R.id.key, R.id.value }));
		View button = v.findViewById(R.id.addProfile);
		// Compares the configured user's id with the shown user's id.
		if (!Config.getAppConfig(getActivity()).getUser().getId().equals(user.getId())) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				intent.putExtra("data", extra);
				// Started through the activity, so the result for request code 1 goes to the
				// activity's onActivityResult and not to this fragment.
				getActivity().startActivityForResult(intent, 1);
			}
		});
		return v;
	}
}
