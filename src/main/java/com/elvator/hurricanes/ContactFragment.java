/*
 * Builds one button as the whole view; a tap starts an ACTION_SENDTO mailto intent for getAddress,
 * with getLabel as the text. UlocalFragment overrides only these two hooks to reuse the button.
 */
package com.elvator.hurricanes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Contact Us: one button that writes an email to the newsroom.
 */
public class ContactFragment extends Fragment {

	protected String getLabel() {
		return "Write to the newsroom";
	}

	protected String getAddress() {
		// The cast requires a hosting MainActivity. The address is read inside onClick, so it
		// reflects the data at tap time.
		return ((MainActivity) getActivity()).data.newsContactAddress;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button button = new Button(getActivity());
		button.setText(getLabel());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getAddress())), 0);
			}
		});
		return button;
	}
}
