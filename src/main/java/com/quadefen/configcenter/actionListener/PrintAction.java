package com.quadefen.configcenter.actionListener;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledTextPrintOptions;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;

/**
 * Prints the script on the printer picked in the print dialog (or to a file, as the dialog offers).
 */
public class PrintAction extends AbstractActionListener {
	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
		PrintDialog dialog = new PrintDialog(shell, SWT.NONE);
		PrinterData data = dialog.open();
		if (data == null) {
			return;
		}
		Printer printer = new Printer(data);
		StyledTextPrintOptions options = new StyledTextPrintOptions();
		options.jobName = shell.getText();
		sourceViewer.getTextWidget().print(printer, options).run();
		printer.dispose();
	}
}
