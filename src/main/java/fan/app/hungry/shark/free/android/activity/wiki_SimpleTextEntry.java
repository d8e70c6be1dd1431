/*
 * Collects one line of text for the calling activity and returns it trimmed under the "Entry"
 * extra. onCreate reads the prompt, prefill text, input type and suggestion flag from saved state,
 * or from the launch extras when there is none. onSaveInstanceState writes the same four keys back
 * so they survive rotation. OK returns RESULT_OK only when the trimmed text is non-empty,
 * otherwise the field shakes; Cancel returns RESULT_CANCELED.
 */
package fan.app.hungry.shark.free.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import fan.app.hungry.shark.free.android.adapter.SuggestionAdapter;
import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.R;

public class wiki_SimpleTextEntry
extends _wiki_BonfireActivity
implements View.OnClickListener {

	AutoCompleteTextView inputField;
	Button okButton, cancelButton;

	// -------- State variables to save
	String instructions = null, prefill = null;
	int inputType = -98;
	int special = -98;

	// ---- Finish with result (if user clicked "ok" or "cancel")
	private void finishWithResult(int resultCode) {
		// The trimmed text is attached on cancel too, so callers must check the result code rather
		// than the entry.
		String v = inputField.getText().toString().trim();		
		Bundle bundle = new Bundle();
		bundle.putString("Entry", v);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(resultCode, mIntent);		
		finish();
	}	
	@Override
	final String getTitleText() {
	    return null;
	}
	@Override
	final boolean needsSync() {
	    return false;
	}
	@Override
	final boolean shouldRunServices() {
	    return false;
	}
	@Override
	public final int getLayoutResId() {
	    return 0;
	}
	@Override
	final View[] getTrackedViews() {
	    return new View[] { cancelButton, okButton };
	}
	@Override
	public void onClick(View v) {
		if(v==cancelButton) {
			finishWithResult(RESULT_CANCELED);
		}
		if(v==okButton) {
			String oldValue = inputField.getText().toString();
			// Input of only spaces trims to an empty string and is rejected like an empty field.
			if(oldValue!=null) oldValue = oldValue.trim();
			if(oldValue==null || oldValue.length()==0) {
				Animation a = AnimationUtils.loadAnimation(this, R.anim.shake);
				inputField.startAnimation(a);
			} else {
				finishWithResult(RESULT_OK);
			}
		}
	}
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_text_entry);

		inputField = (AutoCompleteTextView) findViewById(R.id.entry_field);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		okButton = (Button) findViewById(R.id.ok_button);

		// Without saved state the launch extras are read under the same keys, so a missing
		// InputType or Special reads as 0 through Bundle.getInt rather than keeping the -98
		// default.
		if(savedInstanceState==null) {			
			Bundle bundle = getIntent().getExtras();
			savedInstanceState = bundle;
		}
		if (savedInstanceState != null) {
			instructions = savedInstanceState.getString("Instructions");
			prefill = savedInstanceState.getString("Prefill");
			inputType = savedInstanceState.getInt("InputType");
			special = savedInstanceState.getInt("Special");
		}
		// Instructions doubles as the window title, so the prompt appears in the title rather than
		// in the layout.
		setTitle(instructions);
		inputField.setInputType(inputType);
		if(prefill!=null) {
			inputField.setText(prefill);
		}
		// Special equal to 1 turns on the suggestion drop-down; -1 is the MATCH_PARENT layout
		// value for its width.
		if(special == 1) {
			inputField.setDropDownWidth(-1);
			SuggestionAdapter sugAdapter = new SuggestionAdapter(
					this, R.layout.suggestion_item);
			inputField.setAdapter(sugAdapter);
		}

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same application-wide dialog.
		return wikiApplication.createDialog(this);
	}

	// ---- Handle screen rotation
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Instructions" , instructions);
		outState.putString("Prefill" , prefill);
		outState.putInt("InputType", inputType);
		outState.putInt("Special", special);
	}
}
