/*
 * Shows three radio buttons that each pick one of three fixed addresses kept under
 * Constants.LOGINSEL through SpUtils. On opening, it checks the button that matches the saved
 * value. Checking any button then saves that button's address and closes the activity.
 */
package com.android.fenlerix.jhoa.dialog;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.SpUtils;
import com.fenlerix.jhoa.mobile.R;

public class SelectVPNDialog extends BaseActivity{
	
	RadioButton radioBut1;
	RadioButton radioBut2;
	RadioButton radioBut3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_selectvpn);
		
		try {
			// A tap outside the dialog closes it without writing any value, so the saved choice
			// stays as it was.
			setFinishOnTouchOutside(true);
			InitView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The buttons are checked before any listener is attached, so setting the start state does not
	 * save a value or close the activity.
	 */
	private void InitView() throws Exception
	{
		radioBut1 = (RadioButton) this.findViewById(R.id.radiobutton1);
		radioBut2 = (RadioButton) this.findViewById(R.id.radiobutton2);
		radioBut3 = (RadioButton) this.findViewById(R.id.radiobutton3);

		// The first address is the default when nothing has been saved yet
		if (!SpUtils.getString(getApplicationContext(),Constants.LOGINSEL,"").equals("")&&!SpUtils.getString(getApplicationContext(),Constants.LOGINSEL,"").equals("203.0.113.1"))
		{
			// A saved value that is not empty but matches none of the three addresses leaves every
			// button unchecked.
			if (SpUtils.getString(getApplicationContext(),Constants.LOGINSEL,"").equals("203.0.113.2"))
			{
				radioBut2.setChecked(true);
			}
			else if (SpUtils.getString(getApplicationContext(),Constants.LOGINSEL,"").equals("203.0.113.3"))
			{
				radioBut3.setChecked(true);
			}
		}
		else
		{
			radioBut1.setChecked(true);
		}
		
		// Each listener acts only when its button becomes checked. The radio group also unchecks
		// the other button, which fires that button's listener with false, and the isChecked test
		// ignores it.
		radioBut1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					SpUtils.setString(getApplicationContext(), Constants.LOGINSEL, "203.0.113.1");
					SelectVPNDialog.this.finish();
				}
			}
		});
		radioBut2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					SpUtils.setString(getApplicationContext(), Constants.LOGINSEL, "203.0.113.2");
					SelectVPNDialog.this.finish();
				}
			}
		});
		radioBut3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					SpUtils.setString(getApplicationContext(), Constants.LOGINSEL, "203.0.113.3");
					SelectVPNDialog.this.finish();
				}
			}
		});
	}

}
