// Stand-in for the analytics vendor's feedback service, which can't be had: what the user
// sends is kept on the device only and nothing leaves it.
package com.veltanor.stubs.feedback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.veltanor.channellock.R;

/**
 * The feedback screen: a text box, a send button and the list of what was sent.
 */
public class FeedbackFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.umeng_fb_activity_conversation, container, false);
		final FeedbackStore store = FeedbackStore.getInstance(getActivity());
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, store.getMessages());
		((ListView) view.findViewById(R.id.umeng_fb_reply_list)).setAdapter(adapter);

		final EditText content = (EditText) view.findViewById(R.id.umeng_fb_reply_content);
		view.findViewById(R.id.umeng_fb_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = content.getText().toString().trim();
				if (text.length() > 0) {
					store.send(text);
					adapter.notifyDataSetChanged();
					content.setText("");
				}
			}
		});
		return view;
	}
}
