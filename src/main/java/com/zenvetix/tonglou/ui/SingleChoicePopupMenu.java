/*
 * Wraps an AlertDialog showing a list of radio choices with confirm and cancel buttons; the tapped
 * choice is remembered and handed to the confirm callback only when the confirm button is pressed.
 */
package com.zenvetix.tonglou.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class SingleChoicePopupMenu
{
	private AlertDialog dialog;
	/**
	 * Starts at selectIndex and follows each tap, so confirming without a tap reports the initial
	 * index.
	 */
	private int selectedIndex;
	
	public SingleChoicePopupMenu(Context context, String popupTitle, List<String> itemTitles, String confirmTitle, String cancelTitle, 
			int selectIndex, final DialogInterface.OnClickListener onConfirmListener)
	{
		selectedIndex = selectIndex;
		
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 if(popupTitle != null)
			 builder.setTitle(popupTitle);
		 
		 String[] itemTitlesStrings = new String[itemTitles.size()]; 
		 itemTitles.toArray(itemTitlesStrings);
		 
		    builder.setSingleChoiceItems(itemTitlesStrings, selectIndex, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				selectedIndex = which;
			}
		})
		    .setPositiveButton(confirmTitle, new DialogInterface.OnClickListener() 
		    {
		        public void onClick(DialogInterface dialog, int whichButton) 
		        {
		        	// The chosen item index goes in the which argument in place of the button id.
		        	if(onConfirmListener != null)
		        		onConfirmListener.onClick(dialog, selectedIndex);
		        }
		    })
		    .setNegativeButton(cancelTitle, null);
		    
		    dialog = builder.create();
		    dialog.setCanceledOnTouchOutside(true);
	}
	
	public void show()
	{
		if(dialog != null)
			dialog.show();
	}
	
	public void dismiss()
	{
		if(dialog != null)
		    dialog.dismiss();
	}
	
}
