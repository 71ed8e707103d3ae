package com.dormevio.zhiyue.android.utils;

import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner of the clips one may post to: first the prompt (no clip), then the app's clips that
 * the callback keeps.
 */
public class ClipSpinner {

	public interface ClipCallback {
		/**
		 * True leaves the clip out.
		 */
		boolean filter(ClipMeta clip);
	}

	final Spinner spinner;
	final List<String> ids = new ArrayList<String>();
	final List<String> names = new ArrayList<String>();

	public ClipSpinner(Spinner spinner, List<ClipMeta> clips, ClipCallback callback) {
		this.spinner = spinner;
		// Position 0 holds the prompt, so ids and names stay aligned with the spinner's positions.
		ids.add("");
		names.add(spinner.getContext().getString(R.string.tougao_clip_prompt));
		// A null clip list leaves only the prompt.
		if (clips != null) {
			for (ClipMeta clip : clips) {
				if (!callback.filter(clip)) {
					ids.add(clip.getId());
					names.add(clip.getName());
				}
			}
		}
	}

	public void setAdapter(SpinnerAdapter adapter) {
		spinner.setAdapter(adapter);
	}

	/**
	 * The names shown: the prompt, then the clips.
	 */
	public String[] getClipArray() {
		// Uses the same order as ids, so a position maps to the same clip in both lists.
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Selects the clip; an unknown one leaves the selection.
	 */
	public void setClipPos(String clipId) {
		int position = ids.indexOf(clipId);
		if (clipId != null && position >= 0) {
			spinner.setSelection(position);
		}
	}

	public void setClickable(boolean clickable) {
		spinner.setClickable(clickable);
	}

	/**
	 * The selected clip's id; "" for the prompt.
	 */
	public String getClipId() {
		// No selection gives -1, which is read as the prompt.
		return ids.get(Math.max(0, spinner.getSelectedItemPosition()));
	}
}
