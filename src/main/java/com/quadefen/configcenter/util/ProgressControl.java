/*
 * Walks a table's rows and, for each checked row, asks the user in a localized yes/no dialog
 * whether to operate on the value in its fifth column.
 */
package com.quadefen.configcenter.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ProgressControl {
	
	public void getProgress(Shell shell, ProgressBar bar, Button button, Table table){
		String info = "";
		for (int tmp = 0; tmp < table.getItemCount(); tmp++) {
			if(table.getItems()[tmp].getChecked()){
				info = info + "model: " + table.getItems()[tmp].getText(4) + "\n";
				// Yes prints that value and disables the button; no moves on to the next checked
				// row.
				if(MessageDialog.openQuestion(shell,
						I18N.getMessageByKeyword("message"), I18N.getMessageByKeyword("issuer")+
						table.getItems()[tmp].getText(4)+" "+I18N.getMessageByKeyword("operate")+"?")){
					System.out.println(table.getItems()[tmp].getText(4));
					
					button.setEnabled(false);
				}
			}
		}
		
	}
}
