/*
 * Watches text edits and runs the supplied callback only when the text really changes, keeping the
 * latest text for subclasses to read through getText.
 */
package de.dorrotix.dictanet_1.activities.contact_activity.fragments;

import android.text.Editable;
import android.text.TextWatcher;

public class FieldsValidator implements TextWatcher
{

	private Runnable	mActionOnChange;
	private String		actText = "";

	public FieldsValidator(final Runnable actionOnChange)
	{
		this.mActionOnChange = actionOnChange;
	}

	protected String getText()
	{
		return this.actText;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
	{
		this.actText = s.toString();
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
	{
		// The text captured before the edit is compared with the new text, so an edit that leaves
		// the content the same runs no callback.
		if(!this.actText.equals(s.toString()))
		{
			this.actText = s.toString();
			this.mActionOnChange.run();
		}
	}

	@Override
	public void afterTextChanged(final Editable s)
	{

	}

}
