package com.elvator.hurricanes;

/**
 * u Local: one button that emails pictures to u Local.
 */
public class UlocalFragment extends ContactFragment {

	@Override
	protected String getLabel() {
		return "Send your pictures to u Local";
	}

	@Override
	protected String getAddress() {
		return ((MainActivity) getActivity()).data.ulocalAddress;
	}
}
